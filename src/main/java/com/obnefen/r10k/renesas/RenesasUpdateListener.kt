/*
 * Update events the service forwards to its bound client, with progress given in percent.
 */
package com.obnefen.r10k.renesas

interface RenesasUpdateListener {
    fun onUpdateStarted()
    fun onProgressUpdate(percent: Float)
    fun onUpdateSuccess()
    fun onUpdateFailed(message: String)
    fun showError(error: String)
}
