/*
 * Runs after one file finishes writing on the service: it drops the finished head of
 * downloadFiles, marks progress completed, refreshes the screen message, then starts the next file
 * write.
 */
package com.obnefen.r10k.firmware

class BleCompletedRunnable(private val service: FirmwareService) : Runnable {

    override fun run() {
        with(service) {
            // The empty check keeps removeAt(0) from throwing when no files remain.
            if (mFirmwareModel!!.downloadFiles != null && !mFirmwareModel!!.downloadFiles!!.isEmpty()) {
                mFirmwareModel!!.downloadFiles?.removeAt(0)
            }
            progressCompleted(false)
            updateScreenMsg()
            doNextFileWrite()
        }
    }

}
