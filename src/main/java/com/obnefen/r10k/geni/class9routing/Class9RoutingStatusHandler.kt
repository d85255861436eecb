/*
 * Drives one class 9 routing request to a single string result passed to onComplete. The first
 * reply APDU decides the outcome. No data gives "-". A single status byte either polls for the
 * pending reply with this same handler or resends the original telegram. Longer data is decoded by
 * the routing class byte. Resends stop once retryTimes exceeds 2, and the result is then "-".
 */
package com.obnefen.r10k.geni.class9routing

import com.obnefen.r10k.geni.GeniTelegram
import com.obnefen.r10k.gui.GuiContext
import com.obnefen.r10k.ldm.LdmRequestSetStatusHandler
import com.obnefen.r10k.ldm.LdmValues

class Class9RoutingStatusHandler(private var retryTimes : Int, private val tgm : GeniTelegram, private val src : Byte, private val dst : Byte,private val gc: GuiContext, private val onComplete :  (String) -> Unit) : LdmRequestSetStatusHandler{
    private val maxRetryTimes = 2

    /**
     * Sends an empty class 9 APDU in order to read back the pending reply.
     */
    private fun loadPendingReply() {
        val pendingReadTgm = Class9GeniBuilder(0x27.toByte(), src, dst)

        pendingReadTgm.addPendingReplyAPDU()
        pendingReadTgm.close()

        // This handler receives the poll's reply, so polling repeats while the status stays 0x01
        // or 0x02.
        gc.sendDirectTelegrams(listOf(pendingReadTgm.asTelegram()), this, 1000)
    }

    override fun telegramRejected(request: GeniTelegram?, reply: GeniTelegram?) {
        retry()
    }

    override fun geniReply(request: GeniTelegram?, reply: GeniTelegram?, measures: LdmValues?, everythingOkay: Boolean): GeniTelegram? {
        reply?.let {
            // Only the first APDU is read, so the reply must hold at least one.
            val apdu = it.parseAsApduList()[0]
            val cmdSize = apdu.dataLength
            val apduByteArray : ByteArray

            when (cmdSize){
                0 -> {
                    onComplete("-")
                }
                1 ->  {
                    val status = apdu.getDataByte(0)
                   if(status == 0x01.toByte() || status == 0x02.toByte()) loadPendingReply()
                    else retry()
                }
                else ->
                {
                    // This expects the four-byte header that Class9GeniBuilder writes. For
                    // example, 7 data bytes leave a 3-byte payload taken from indices 4 to 6.
                    apduByteArray = ByteArray(cmdSize - 4)

                    for (i in 4 until cmdSize) apduByteArray[i-4] = apdu.getDataByte(i)

                    // Index 2 holds the routing class in that header layout.
                    val routingFormat = apdu.getDataByte(2)

                    val stringData = when(routingFormat)
                    {
                        0x07.toByte() ->
                        {
                            // Kotlin decodes these bytes as UTF-8.
                            String(apduByteArray)
                        }
                        0x0B.toByte() ->
                        {
                            // Each byte becomes two lowercase hex digits, so {0x0A, 0xFF} gives
                            // "0aff".
                            apduByteArray.joinToString(separator = "") { "%02x".format(it) }
                        }
                        else ->
                        {
                            //Bytes data conversion.
                            byteDataConversion(apduByteArray).toString()
                        }
                    }
                    onComplete(stringData)
                }
            }
        }

        return null
    }

    private fun retry() {
        // Starting from 0, the original telegram is resent three times, and the fourth failure
        // reports "-".
        if (retryTimes > maxRetryTimes)
            onComplete("-")
        else {
            ++retryTimes

            gc.sendDirectTelegrams(listOf(tgm), this, 1000)
        }
    }

    private fun byteDataConversion (bytesBlock : ByteArray) : Int
    {
        var result = 0

        for (i in bytesBlock.indices)
        {
            // The bytes are read little-endian, so {0x34, 0x12} gives 0x1234 (4660).
            result = result or ((bytesBlock[i].toInt() and 0xFF) shl (i * 8))
        }

        return result
    }

    override fun requestCompleted() {
    }

    override fun requestTimedOut() {
        retry()
    }

    /**
     * Unlike retry, this does not increment retryTimes. It allows a retry while the count is at
     * most 2.
     */
    override fun telegramTimedOut(request: GeniTelegram?): Boolean {
        var retrySignal = true

        if (retryTimes > maxRetryTimes) {
            onComplete("-")

            retrySignal = false
        }

        return retrySignal
    }
}
