package com.obnefen.r10k.oad

/**
 * Callbacks from OADFirmwareUpdateService for progress and the final outcome of one firmware
 * transfer.
 */
interface OADUpdateListener {
    /**
     * Percent is on a 0–100 scale, the same value the service shows in its progress bar.
     */
    fun oadProgressUpdate(percent: Float)

    fun onCompleted()

    fun onUpdate(message: String)

    fun onUpdateFailed(message: String)
}
