package com.welrolix.sdkcore.model

import com.google.gson.Gson

/**
 * Collects nullable string tracking parameters under one track key.
 */
open class EventParams(@TrackParamsConstants.TrackKeys val trackKey: String) {

    var params: MutableMap<String, String?> = mutableMapOf()

    fun setAiAccountName(value: String?) {
        params["aiAccountName"] = value
    }

    fun getAiAccountName(): String? = params["aiAccountName"]

    fun setChatProvider(value: String?) {
        params["chatProvider"] = value
    }

    fun getChatProvider(): String? = params["chatProvider"]

    /**
     * Writes mobilePlatform into params as a side effect, so it stays in the map after any call.
     */
    override fun toString(): String {
        params["mobilePlatform"] = "Android"
        return Gson().toJson(params)
    }
}
