package com.obnefen.r10k.ggg.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * The description of a warranty option in one language; Gson leaves a field null when its key is
 * absent from the JSON.
 */
class Description {
    @SerializedName("language")
    @Expose
    var language: String? = null

    @SerializedName("value")
    @Expose
    var value: String? = null
}
