/*
 * Popup maps one JSON popup with its text, an optional media id and its own buttons.
 */
package com.obnefen.r10k.gui.guidance.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Popup {
    /**
     * Here id has a public setter, unlike the ids of the other model types.
     */
    @Expose
    @SerializedName("id")
    var id: Int = 0

    @Expose
    @SerializedName("name")
    var name: String? = null
        private set

    @Expose
    @SerializedName("text")
    var text: String? = null
        private set

    @Expose
    @SerializedName("num_buttons")
    var numButtons: Int = 0
        private set

    /**
     * mediaId is nullable here, unlike Advice.mediaId, so a missing key gives null instead of 0.
     */
    @Expose
    @SerializedName("media_id")
    var mediaId: Int? = null
        private set

    @Expose
    @SerializedName("name_ontology")
    lateinit var nameOntology: String
    @Expose
    @SerializedName("buttons")
    val buttons: ArrayList<Button> = arrayListOf()
}
