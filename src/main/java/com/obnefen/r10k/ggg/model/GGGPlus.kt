/*
 * Gson-mapped data holder for description entries, currency, price and duration; every field is
 * nullable and stays null when its JSON key is missing.
 */
package com.obnefen.r10k.ggg.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class GGGPlus {
    @SerializedName("description")
    @Expose
    var description: List<Description>? = null

    @SerializedName("currency")
    @Expose
    var currency: String? = null

    @SerializedName("price")
    @Expose
    var price: Double? = null

    @SerializedName("duration")
    @Expose
    var duration: Int? = null
}
