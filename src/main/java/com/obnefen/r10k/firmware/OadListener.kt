/*
 * Passes OAD programming events to FirmwareService. When the client is ready, it runs the supplied
 * start function on that client. Each progress value is rounded into the model and notified.
 * Completion or failure records the outcome and a message, then stops the service.
 */
package com.obnefen.r10k.firmware

import com.ti.ti_oad.TIOADEoadClient
import kotlin.math.roundToInt

class OadListener(
        private val startClient: (TIOADEoadClient) -> Unit,
        private val client: TIOADEoadClient,
        private val service: FirmwareService
) : OADFirmwareCallback.OADFirmwareListener {

    override fun onClientReady() {
        startClient(client)
    }

    override fun onProgressUpdate(progress: Float) {
        service.mFirmwareModel!!.progress = progress.roundToInt()
        service.progressNotify()
        // The stop flag is checked after notifying, so the latest progress still reaches the
        // notification.
        if (service.mFirmwareModel?.isStop == true) {
            client.abortProgramming()
        }
    }

    override fun onUpdateComplete() {
        service.progressCompleted(true)
        service.mFirmwareModel!!.updateScreenMsg = "firmware_update_success"
        // On success, progress is set to the service's maximum instead of the last reported value.
        service.mFirmwareModel!!.progress = service.mMaxValue
        service.stopSelf()
    }

    override fun onUpdateFailed(msg: String) {
        service.progressCompleted(false)
        service.mFirmwareModel!!.messageUser = "Firmware update failed due to an error"
        service.errorNotify(msg)
        service.stopSelf()
    }
}
