/*
 * Sends one GENI telegram with a single APDU, built from 0x03, 0x02 and the one-byte payload 0x01.
 * Any reply moves the chain to the next step without being read.
 */
package com.obnefen.r10k.firmware

import com.obnefen.r10k.geni.GeniAPDU
import com.obnefen.r10k.geni.GeniBuilder
import com.obnefen.r10k.geni.GeniTelegram
import com.obnefen.r10k.gui.GuiContext

class RestartTeleStep(
    var stepName: String,
    var gc: GuiContext,
    mFirmwareModel: FirmwareModel,
    ecuDetailsCallback: FmStepCallback
) :
    FirmwareWriteTeleStep(
        stepName,
        gc, mFirmwareModel, ecuDetailsCallback
    ) {
    override fun getRequiredTelegramsForStep(): List<GeniTelegram> {
        val list = ArrayList<GeniTelegram>()
        val builder = GeniBuilder(0x27.toByte(), src, dstHandle)
        builder.addAPDU(0x03, 0x02, byteArrayOf(0x01))
        val telegram = builder.close().asTelegram()
        list.add(telegram)
        return list
    }

    /**
     * Neither the reply content nor its ids are checked.
     */
    override fun handleGeniReplay(replyApdu: GeniAPDU, mainId: Int, subId: Int) {
        executeNextStep()
    }
}
