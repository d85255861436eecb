/*
 * Trigger pairs a Geni with a relation string and a list of integer values, all read from JSON.
 */
package com.obnefen.r10k.gui.guidance.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Trigger {
    @Expose
    @SerializedName("values")
    var values: ArrayList<Int> = arrayListOf()

    /**
     * relation and geni are lateinit, so a trigger read without them throws on first access.
     */
    @Expose
    @SerializedName("relation")
    lateinit var relation: String

    @Expose
    @SerializedName("geni")
    lateinit var geni: Geni
}
