package com.welrolix.sdkcore.model

import com.google.gson.annotations.SerializedName
import com.welrolix.sdkcore.utils.NRError

/**
 * Turns the response's Error text into an NRError built with "tracking_error"; with no Error text
 * there is no error.
 */
internal class EventResponse {

    @SerializedName("Error")
    private val errorData: String? = null

    fun getError(): NRError? = errorData?.run { NRError("tracking_error", errorData) }
}
