/*
 * Callback pair that reports only whether an operation succeeded or failed.
 */
package com.obnefen.r10k.firmware

interface CallBackResponse {
    fun onSuccess()
    fun onFailure()
}
