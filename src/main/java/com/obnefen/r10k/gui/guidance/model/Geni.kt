/*
 * Geni maps one JSON object. Its nullable fields stay null when a key is missing, so absence stays
 * distinct from 0 or false.
 */
package com.obnefen.r10k.gui.guidance.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Geni {
    /**
     * The JSON key id maps to dataId and the key class maps to classId. Both stay -1 when their
     * key is absent.
     */
    @Expose
    @SerializedName("id")
    var dataId: Int = -1

    @Expose
    @SerializedName("class")
    var classId: Int = -1

    @Expose
    @SerializedName("name")
    var name: String? = null
        private set

    @Expose
    @SerializedName("bit_high")
    var bitHigh: Int? = null
        private set

    @Expose
    @SerializedName("bit_low")
    var bitLow: Int? = null
        private set


    /**
     * writeBool is a nullable Boolean, so it has three states: true, false, or null when the key
     * is missing.
     */
    @Expose
    @SerializedName("write_bool")
    var writeBool: Boolean? = null
        private set

    @Expose
    @SerializedName("unit")
    var unit: Int? = null
        private set

    @Expose
    @SerializedName("profile_type")
    var profileType: String? = null
        private set
}
