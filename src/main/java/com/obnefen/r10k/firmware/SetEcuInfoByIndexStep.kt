/*
 * Builds its request with getEcuTelegram from 0xCA, 0x09 and the index given at construction. It
 * then logs the ids of any reply and moves to the next step without parsing the data.
 */
package com.obnefen.r10k.firmware

import android.util.Log
import com.obnefen.r10k.geni.GeniAPDU
import com.obnefen.r10k.geni.GeniTelegram
import com.obnefen.r10k.gui.GuiContext

class SetEcuInfoByIndexStep(
    var stepName: String,
    var gc: GuiContext,
    var index: Int,
    mFirmwareModel: FirmwareModel,
    ecuDetailsCallback: FmStepCallback
) :
    FirmwareWriteTeleStep(stepName,gc, mFirmwareModel, ecuDetailsCallback){

    override fun getRequiredTelegramsForStep(): List<GeniTelegram>? {
        return getEcuTelegram(0xCA, 0x09, index)
    }

    override fun handleGeniReplay(replyApdu: GeniAPDU, mainId: Int, subId: Int) {
        Log.d("FMWriteTeleStep","handleGeniReplay ## mainId >>$mainId subId>>$subId GetEcuOverviewTeleStep $replyApdu")
        executeNextStep()
    }
}
