/*
 * Adapts progress and status callbacks from the TI OAD client into the four calls of
 * OADFirmwareListener. Progress is forwarded as a percent and the block number is dropped. A
 * status reaches the listener only if it is one of the five values checked, and three of those map
 * to onUpdateFailed with a fixed message.
 */
package com.obnefen.r10k.firmware

import com.ti.ti_oad.TIOADEoadClientProgressCallback
import com.ti.ti_oad.TIOADEoadDefinitions

class OADFirmwareCallback(private val listener: OADFirmwareListener ):TIOADEoadClientProgressCallback{
    interface OADFirmwareListener{
        fun onProgressUpdate(progress:Float)
        fun onClientReady()
        fun onUpdateFailed(msg: String)
        fun onUpdateComplete()
    }

    override fun oadProgressUpdate(percent: Float, currentBlock: Int) {
        listener.onProgressUpdate(percent)
    }

    override fun oadStatusUpdate(status: TIOADEoadDefinitions.oadStatusEnumeration?) {
        // A null status throws here, before any listener call.
        if(status!! == TIOADEoadDefinitions.oadStatusEnumeration.tiOADClientReady)
            listener.onClientReady()
        if(status == TIOADEoadDefinitions.oadStatusEnumeration.tiOADClientFileIsNotForDevice)
            listener.onUpdateFailed("Invalid BIN file")
        if(status == TIOADEoadDefinitions.oadStatusEnumeration.tiOADClientCompleteDeviceDisconnectedDuringProgramming)
            listener.onUpdateFailed("Device disconnected. Please try again")
        if(status == TIOADEoadDefinitions.oadStatusEnumeration.tiOADClientConnectTimeout)
            listener.onUpdateFailed("Connection timeout")
        if (status == TIOADEoadDefinitions.oadStatusEnumeration.tiOADClientCompleteFeedbackOK)
            listener.onUpdateComplete()
    }
}
