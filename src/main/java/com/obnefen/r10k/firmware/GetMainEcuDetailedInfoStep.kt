/*
 * Requests a detailed-info object for the ECU chosen earlier and copies four firmware update flags
 * from the reply into that ECU's EcuModel. The entry is looked up in ecuMap by
 * mFirmwareModel.tempNumber, which updateModel in GetEcuOverviewTeleStep sets, so that step has to
 * run first for a model to be found. Every reply is parsed the same way whatever its ids, and the
 * step chain then moves on.
 */
package com.obnefen.r10k.firmware

import android.util.Log
import com.obnefen.r10k.geni.GeniAPDU
import com.obnefen.r10k.geni.GeniBuilder
import com.obnefen.r10k.geni.GeniTelegram
import com.obnefen.r10k.gui.GuiContext

class GetMainEcuDetailedInfoStep(
    var stepName: String,
    var gc: GuiContext,
    mFirmwareModel: FirmwareModel,
    ecuDetailsCallback: FmStepCallback
) :
    FirmwareWriteTeleStep(stepName,gc, mFirmwareModel, ecuDetailsCallback){

    init {
        this.mFirmwareModel = mFirmwareModel
    }
    override fun getRequiredTelegramsForStep(): List<GeniTelegram>? {
        val list = ArrayList<GeniTelegram>()
        val data = byteArrayOfInts(0xCA, 0x00, 0xA)
        val builder = GeniBuilder(0x27.toByte(), src, dstHandle)
        builder.addAPDU(0x0A, 0x00, data)
        val telegram = builder.close().asTelegram()
        list.add(telegram)
        return list
    }

    override fun handleGeniReplay(replyApdu: GeniAPDU, mainId: Int, subId: Int) {
        Log.d("FMWriteTeleStep", "mainId >>$mainId subId>>$subId GetMainEcuDetailedInfoStep")
        readFwUpdateFlag(replyApdu)
    }

    /*
   readFwUpdateFlag(GeniAPDU replyApdu)
   here read the updates flag like fwUpdateReqFlag, fwUpdateCmpFlag, fwUpdateFrezFlag,fwUpdateRollbkFlag and
   update these flags into the firmware update Model's
   */
    private fun readFwUpdateFlag(replyApdu: GeniAPDU) {
        Log.d("FMWriteTeleStep", "replyApdu -  $replyApdu")
        if (mFirmwareModel!!.ecuMap != null) {
            val ecuMap : MutableMap<Int,EcuModel> = mFirmwareModel!!.ecuMap
            // If no entry matches tempNumber, model is null, no flag is written and the logs print
            // null.
            val model  = ecuMap.get(mFirmwareModel!!.tempNumber)

            if (model != null) {
                // Data bytes 21, 22, 23 and 24 go to fwUpdateReqFlag, fwUpdateCmpFlag,
                // fwUpdateFrezFlag and fwUpdateRollbkFlag in that order, each masked to 0..255.
                model.fwUpdateReqFlag = replyApdu.getDataByte(21).toInt() and 0xff
            }
            if (model != null) {
                model.fwUpdateCmpFlag = replyApdu.getDataByte(22).toInt() and 0xff
            }
            if (model != null) {
                model.fwUpdateFrezFlag = replyApdu.getDataByte(23).toInt() and 0xff
            }
            if (model != null) {
                model.fwUpdateRollbkFlag = replyApdu.getDataByte(24).toInt() and 0xff
            }

            Log.d("FMWriteTeleStep", "fwUpdateReqFlag -  ${model?.fwUpdateReqFlag}")
            Log.d("FMWriteTeleStep", "fwUpdateCmpFlag -  ${model?.fwUpdateCmpFlag}")
            Log.d("FMWriteTeleStep", "***************** fwUpdateFrezFlag -  ${model?.fwUpdateFrezFlag}")
            Log.d("FMWriteTeleStep", "fwUpdateRollbkFlag -  ${model?.fwUpdateRollbkFlag}")
            Log.d("FMWriteTeleStep", "ecuMap Size -  ${mFirmwareModel!!.ecuMap.size}")
        }
        // This runs even when no model was updated, so a missing entry does not stop the step
        // chain.
        executeNextStep()
    }
}
