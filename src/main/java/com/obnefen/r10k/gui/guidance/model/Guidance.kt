/*
 * Guidance is the root of the JSON document. Gson reads the project header fields and fills six
 * lists from their arrays: triggers, applications, advices, popups, snackbars and media. Entries
 * in these lists point to each other only through integer fields such as media_id and
 * children_advices, never through object references.
 */
package com.obnefen.r10k.gui.guidance.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Guidance {
    @Expose
    @SerializedName("project_name")
    var projectName: String? = null
        private set

    @Expose
    @SerializedName("project_header")
    var projectHeader: String? = null
        private set

    @Expose
    @SerializedName("project_icon_id")
    var projectIconId: Int = 0
        private set

    @Expose
    @SerializedName("project_version")
    var projectVersion: String? = null
        private set

    @Expose
    @SerializedName("unit_family")
    var unitFamily: Int = 0
        private set

    @Expose
    @SerializedName("unit_type")
    var unitType: Int = 0
        private set

    /**
     * Because unitVersion is declared Any?, Gson picks the runtime type from the JSON. A number
     * becomes a Double, so 3 reads back as 3.0, a string stays a String, and an object becomes a
     * map.
     */
    @Expose
    @SerializedName("unit_version")
    var unitVersion: Any? = null
        private set

    @Expose
    @SerializedName("language")
    var language: String? = null
        private set

    @Expose
    @SerializedName("init_popup_id")
    var initPopupId: Int = 0
        private set

    /**
     * Of the popup ids, only exitPopupId has a public setter, so it can be reassigned after
     * parsing.
     */
    @Expose
    @SerializedName("exit_popup_id")
    var exitPopupId: Int = 0

    @Expose
    @SerializedName("dont_know_popup_id")
    var dontKnowPopupId: Int = 0
        private set
    @Expose
    @SerializedName("triggers")
    val triggers: ArrayList<Trigger> = arrayListOf()
    @Expose
    @SerializedName("applications")
    val applications: ArrayList<Application> = arrayListOf()
    @Expose
    @SerializedName("advices")
    val advices: ArrayList<Advice> = arrayListOf()
    @Expose
    @SerializedName("popups")
    val popups: ArrayList<Popup> = arrayListOf()
    @Expose
    @SerializedName("snackbars")
    val snackbars: ArrayList<Snackbar> = arrayListOf()
    @Expose
    @SerializedName("media")
    val media: ArrayList<Media> = arrayListOf()
}
