package com.welrolix.sdkcore.utils.network

import com.welrolix.sdkcore.utils.NRError

/**
 * Result-or-error callback whose two methods default to no-ops, so implementers override only the
 * one they need.
 */
interface OnResponse<T> {
    fun onResponse(response: T) {}
    fun onError(error: NRError){}
}
