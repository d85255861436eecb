/*
 * Requests an ECU overview object over GENI and stores the parsed result as an EcuModel in the
 * firmware model's ecuMap, keyed by board number. handleGeniReplay routes a reply by subId either
 * to readEcuOverview, which parses a single reply, or to readEcuOverviewSub, which stores a second
 * part in hashMap and merges it in readObjectMap. Both paths end in updateModel and then
 * overviewNextStep, which advances the step chain.
 */
package com.obnefen.r10k.firmware

import android.util.Log
import com.obnefen.r10k.geni.GeniAPDU
import com.obnefen.r10k.geni.GeniBuilder
import com.obnefen.r10k.geni.GeniTelegram
import com.obnefen.r10k.gui.GuiContext
import com.obnefen.r10k.ldm.geni.GeniMeasureString

class GetEcuOverviewTeleStep(
    var stepName: String,
    var gc: GuiContext,
    mFirmwareModel: FirmwareModel,
    ecuDetailsCallback: FmStepCallback
) :
    FirmwareWriteTeleStep(stepName,gc, mFirmwareModel, ecuDetailsCallback){

    /**
     * Raw reply parts under key 1 (from readEcuOverviewSub0) and key 2 (from readEcuOverviewSub);
     * readObjectMap reads both, and each put overwrites the earlier part under that key.
     */
    var hashMap = java.util.HashMap<Int, ByteArray>()

    init {
        this.mFirmwareModel = mFirmwareModel
    }
    override fun getRequiredTelegramsForStep(): List<GeniTelegram>? {
        val list = ArrayList<GeniTelegram>()
        val data = byteArrayOfInts(0xCA, 0x00, 0x64)
        val builder = GeniBuilder(0x27.toByte(), src, dstHandle)
        builder.addAPDU(0x0A, 0x00, data)
        val telegram = builder.close().asTelegram()
        list.add(telegram)
        return list
    }

    override fun handleGeniReplay(replyApdu: GeniAPDU, mainId: Int, subId: Int) {
        Log.d("FMWriteTeleStep", "readEcuOverview ..... replyApdu.dataLength ${replyApdu.dataLength}")

        // A subId other than 100 or 101 is only logged, so this reply does not advance the step.
        when (subId) {
            100 -> {
                // Fetched response of get Ecu Overview and start execution of next step
                readEcuOverview(replyApdu)
            }
            101 -> {
                // Fetched response of the Ecu Overview sub object and start execution of next step
                readEcuOverviewSub(replyApdu)
            }
        }


    }

    /*
    readEcuOverview(GeniAPDU replyApdu)
    In this method, read the firmware update's attributes ecuName and ecuNumber and updates those attributes in Model
    */
    private fun readEcuOverview(replyApdu: GeniAPDU) {
        Log.d("FMWriteTeleStep", "readEcuOverview ..... replyApdu.dataLength < 46 && subId == 100")

        // Read big-endian from data bytes 7 to 10, each masked with 0xff so that a negative Byte
        // cannot sign-extend; bytes 00 00 01 02 give 258.
        val boardNumber = ((replyApdu.getDataByte(7).toInt() and 0xff) shl 24) or
            ((replyApdu.getDataByte(8).toInt() and 0xff) shl 16) or
            ((replyApdu.getDataByte(9).toInt() and 0xff) shl 8) or
            (replyApdu.getDataByte(10).toInt() and 0xff)
        val objectVersion = replyApdu.getDataByte(5).toInt() and 0xff
        Log.d("FMWriteTeleStep", "objectVersion >>$objectVersion >> apduLength >> ${replyApdu.apduLength}")
        var boardName: String? = null
        var hwVersion: String? = null
        var swVersion: String? = null

        // Only a version 3 object with apduLength 75 is read as hardware and software strings;
        // every other reply is read as a board name, and the fields of the branch not taken stay
        // null.
        if(objectVersion==3 && replyApdu.apduLength==75){
            val hwSapSize = readSize(replyApdu, 11, 12)
            val temp1 = ByteArray(hwSapSize)
            replyApdu.copyDataBytesTo(temp1, 12, 0, hwSapSize)
            hwVersion = GeniMeasureString.makeString(temp1)

            // Each string is a length byte followed by its bytes, so with hwSapSize 8 the software
            // length sits at byte 20 and its text starts at byte 21.
            val swSizeIndex = 12 + hwSapSize
            val swSapSize = readSize(replyApdu, swSizeIndex, swSizeIndex + 1)
            val temp2 = ByteArray(swSapSize)
            replyApdu.copyDataBytesTo(temp2, swSizeIndex + 1, 0, swSapSize)
            swVersion = GeniMeasureString.makeString(temp2)

            Log.d("FMWriteTeleStep", "hwVersion >>$hwVersion hwSapSize>>$hwSapSize swVersion>>$swVersion swSapSize>>$swSapSize")
        }else {
            val nameSize = readSize(replyApdu, 11, 12)
            val ecuName = ByteArray(nameSize)
            replyApdu.copyDataBytesTo(ecuName, 12, 0, nameSize)
            boardName = GeniMeasureString.makeString(ecuName)

            Log.d("FMWriteTeleStep", "boardNumber >>$boardNumber ecuName>>$boardName ecuNameSize>>$nameSize")
        }

        updateModel(boardNumber,boardName,hwVersion,swVersion)

        overviewNextStep()
    }

    /**
     * Caps the unsigned length byte at sizeIndex to the bytes left from dataOffset, and never lets
     * it go below 0: dataLength 30, offset 12 and a length byte of 40 give 18.
     */
    private fun readSize(replyApdu: GeniAPDU, sizeIndex: Int, dataOffset: Int): Int {
        val size = replyApdu.getDataByte(sizeIndex).toInt() and 0xff
        return size.coerceAtMost((replyApdu.dataLength - dataOffset).coerceAtLeast(0))
    }

    private fun readEcuOverviewSub(replyApdu: GeniAPDU) {
        // Store the second part of the object into the temporary map and merge both parts
        Log.d("FMWriteTeleStep", "readEcuOverviewSub........")
        val data = ByteArray(replyApdu.dataLength)
        replyApdu.copyAllBytesTo(data)
        hashMap.put(2, data)
        readObjectMap()

    }

    private fun readEcuOverviewSub0(replyApdu: GeniAPDU) {
        // Store the first part of the object into the temporary map
        Log.d("FMWriteTeleStep", "sendEcuOverviewSub ..........")
        val data = ByteArray(replyApdu.dataLength)
        replyApdu.copyAllBytesTo(data)
        hashMap.put(1, data)
    }

    /**
     * A new EcuModel replaces any entry with the same board number, so values set on the old one
     * are not kept; tempNumber lets GetMainEcuDetailedInfoStep find this entry.
     */
    private fun updateModel(mNumber:Int,mName:String?,hwSapNoVersion:String?,swSapNoVersion:String?) {
        this.mFirmwareModel!!.tempNumber = mNumber
        val ecuModel = EcuModel()
        ecuModel.boardNumber = mNumber
        ecuModel.boardName = mName
        ecuModel.swSapNoVersion = swSapNoVersion
        ecuModel.hwSapNoVersion = hwSapNoVersion
        if(mFirmwareModel!!.ecuMap!=null){
            mFirmwareModel!!.ecuMap.put(mNumber, ecuModel)
        }
        Log.d("FMWriteTeleStep", "<<<< updateModel >>>>" + mFirmwareModel!!.ecuMap.size)
    }
    private fun readObjectMap() {
        // The two parts are merged only when part 1 is 53 bytes and part 2 is 21 bytes: part 1
        // bytes 7..45 go to 0..38 and part 2 bytes 1..19 go to 46..64; otherwise the buffer stays
        // zero, giving board number 0 and an empty name.
        val mergedData = ByteArray(66)
        val part1 = hashMap[1]!!
        if (part1.size == 53) {
            val part2 = hashMap[2]!!
            if (part2.size == 21) {
                hashMap[1]?.copyInto(mergedData,0,7,46)
                hashMap[2]?.copyInto(mergedData,46,1,20)
            }
        }

        // Parse boardNumber and boardName
        val boardNumber = ((mergedData[0].toInt() and 0xff) shl 24) or
            ((mergedData[1].toInt() and 0xff) shl 16) or
            ((mergedData[2].toInt() and 0xff) shl 8) or
            (mergedData[3].toInt() and 0xff)
        Log.d("FMWriteTeleStep", "boardNumber $boardNumber #######################")

        val boardName = buildString {
            // The length byte is capped at 61 so that i + 5 stays inside the 66-byte buffer; zero
            // bytes are skipped and other bytes become the char of that code, so length 3 with
            // 'A', 0, 'B' gives "AB".
            val nameLength = (mergedData[4].toInt() and 0xff).coerceAtMost(mergedData.size - 5)
            for (i in 0..<nameLength) {
                val tempValue = mergedData[i + 5].toInt() and 0xff
                if (tempValue != 0) {
                    append(tempValue.toChar())
                }
            }
        }
        Log.d("FMWriteTeleStep", "boardName $boardName #######################")

        updateModel(boardNumber, boardName,null,null)
        overviewNextStep()
    }

    fun overviewNextStep() {
        executeNextStep()
    }
}
