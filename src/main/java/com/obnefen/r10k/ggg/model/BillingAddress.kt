/*
 * Holds an invoice address as seven nullable strings, each mapped by Gson to the JSON key of the
 * same name; @Expose only matters when Gson is built to exclude fields without it.
 */
package com.obnefen.r10k.ggg.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * The invoice address of a paid warranty; ExtendedWarrantyWidget sends it as "billing_address".
 */
class BillingAddress {
    /**
     * A field left null is dropped from Gson's output unless serializeNulls is enabled.
     */
    @SerializedName("firstname")
    @Expose
    var firstname: String? = null

    @SerializedName("lastname")
    @Expose
    var lastname: String? = null

    @SerializedName("company")
    @Expose
    var company: String? = null

    @SerializedName("street")
    @Expose
    var street: String? = null

    @SerializedName("city")
    @Expose
    var city: String? = null

    @SerializedName("zipcode")
    @Expose
    var zipcode: String? = null

    @SerializedName("country")
    @Expose
    var country: String? = null
}
