/*
 * Advice is one JSON object read by Gson. Each property is bound to a snake_case key by
 * @SerializedName and marked @Expose, so a Gson built with excludeFieldsWithoutExposeAnnotation
 * still reads it. Gson fills properties with private setters by reflection, and other code can
 * only read them.
 */
package com.obnefen.r10k.gui.guidance.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Advice {
    @Expose
    @SerializedName("id")
    var id: Int = 0
        private set

    @Expose
    @SerializedName("name")
    var name: String? = null
        private set

    @Expose
    @SerializedName("main_text")
    var mainText: String? = null
        private set

    /**
     * Only snackbarBool, snackbarId and setpointBool have public setters, so they are the only
     * properties here that other code can change after parsing.
     */
    @Expose
    @SerializedName("snackbar_bool")
    var snackbarBool: Boolean = false

    @Expose
    @SerializedName("snackbar_id")
    var snackbarId: Int? = null

    @Expose
    @SerializedName("media_id")
    var mediaId: Int = 0
        private set

    @Expose
    @SerializedName("setpoint_geni")
    var setpointGeni: Geni? = null
        private set

    @Expose
    @SerializedName("setpoint_text")
    var setpointText: String? = null
        private set

    @Expose
    @SerializedName("setpoint_bool")
    var setpointBool: Boolean = false

    @Expose
    @SerializedName("setpoint_media_id")
    var setpointMediaId: Int = 0
        private set

    @Expose
    @SerializedName("small_text")
    var smallText: String? = null
        private set

    @Expose
    @SerializedName("num_buttons")
    var numButtons: Int = 0
        private set

    /**
     * This property is lateinit and has no default, so if the JSON lacks name_ontology, reading it
     * throws UninitializedPropertyAccessException.
     */
    @Expose
    @SerializedName("name_ontology")
    lateinit var nameOntology: String

    @Expose
    @SerializedName("setpoint_buttons")
    val setpointButtons: ArrayList<Button> = arrayListOf()

    @Expose
    @SerializedName("buttons")
    val buttons: ArrayList<Button> = arrayListOf()
}
