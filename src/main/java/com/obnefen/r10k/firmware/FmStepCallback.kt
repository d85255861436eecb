/*
 * Receives the end of a step chain: its message and whether it ended in error.
 */
package com.obnefen.r10k.firmware

interface FmStepCallback {
    fun onCompleted(message: String, isError: Boolean)
}
