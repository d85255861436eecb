/*
 * Callbacks through which a device connection reports readiness, failures, received telegrams and
 * write results.
 */
package com.obnefen.r10k.renesas

interface RenesasDeviceListener {
    fun onDeviceReady()
    fun onConnectionFailed(error:String)
    fun onDisconnect()
    fun onReceivedData(message: ByteArray)
    fun onSendingSuccess(message: String)
    fun onSendingFailed(message: String)
}
