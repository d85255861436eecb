/*
 * Snackbar maps one JSON snackbar: name, color string, integer duration and media id. Gson fills
 * every field, and all of them are read-only to other code.
 */
package com.obnefen.r10k.gui.guidance.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Snackbar {
    @Expose
    @SerializedName("id")
    var id: Int = 0
        private set

    @Expose
    @SerializedName("name")
    var name: String? = null
        private set

    @Expose
    @SerializedName("color")
    var color: String? = null
        private set

    @Expose
    @SerializedName("duration")
    var duration: Int = 0
        private set

    @Expose
    @SerializedName("media_id")
    var mediaId: Int = 0
        private set

    /**
     * nameOntology is nullable here, not lateinit, so a missing key reads as null instead of
     * throwing.
     */
    @Expose
    @SerializedName("name_ontology")
    var nameOntology: String? = null
        private set
}
