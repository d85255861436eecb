/*
 * Gson-annotated model of one supported device entry; each field maps its same-named JSON key and
 * stays null until set.
 */
package com.obnefen.redirectapp

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class SupportedProductFromGO2 {

    @SerializedName("unitFamily")
    @Expose
    var unitFamily: Int? = null

    @SerializedName("unitType")
    @Expose
    var unitType: Int? = null

    @SerializedName("unitVersion")
    @Expose
    var unitVersion: Int? = null

}
