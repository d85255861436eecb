/*
 * Gson model of the top-level JSON object, mapping its supportedProductFromGO2 array to a list.
 */
package com.obnefen.redirectapp

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ProductFromGo2 {

    @SerializedName("supportedProductFromGO2")
    @Expose
    var supportedProductFromGO2: List<SupportedProductFromGO2>? = null

}
