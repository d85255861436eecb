/*
 * Button maps one JSON button: its label, a delay, action strings, an optional target id and a
 * list of Geni entries.
 */
package com.obnefen.r10k.gui.guidance.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Button {
    @Expose
    @SerializedName("text")
    lateinit var text: String

    @Expose
    @SerializedName("action_delay")
    var actionDelay: Int = 0
        private set

    @Expose
    @SerializedName("name_ontology")
    lateinit var nameOntology: String

    @Expose
    @SerializedName("actions")
    val actions: ArrayList<String> = arrayListOf()

    /**
     * gotoId is nullable, so null means the goto_id key was absent or null, which is distinct from
     * an id of 0.
     */
    @Expose
    @SerializedName("goto_id")
    var gotoId: Int? = null


    @Expose
    @SerializedName("geni")
    val geni: ArrayList<Geni> = arrayListOf()
}
