/*
 * Builds its request with getEcuTelegram from 0xCA, 0x63 and the ECU number given at construction,
 * and advances the step chain on any reply.
 */
package com.obnefen.r10k.firmware

import com.obnefen.r10k.geni.GeniAPDU
import com.obnefen.r10k.geni.GeniTelegram
import com.obnefen.r10k.gui.GuiContext

class SetEcuInFocusByEcuNumberTeleStep(
    var stepName: String,
    var gc: GuiContext,
    ecuNumber: Int?,
    mFirmwareModel: FirmwareModel,
    ecuDetailsCallback: FmStepCallback
) :
    FirmwareWriteTeleStep(
        stepName,
        gc,
        mFirmwareModel,
        ecuDetailsCallback
    ) {
    var ecuNumber: Int? = null

    init {
        this.ecuNumber = ecuNumber
    }

    override fun getRequiredTelegramsForStep(): List<GeniTelegram>? {
        // ecuNumber must be non-null by the time this runs; a null value throws here.
        return getEcuTelegram(0xCA, 0x63, ecuNumber!!)
    }

    override fun handleGeniReplay(replyApdu: GeniAPDU, mainId: Int, subId: Int) {
        executeNextStep()
    }
}
