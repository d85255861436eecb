/*
 * Handles the replies to a request set sent through GuiContext. A positive acknowledgement in the
 * reply's first APDU stores the measurements and shows the connect screen on the UI thread, using
 * the family, type, version, preference and device given at construction. Telegrams that time out
 * are resent with a 3000 timeout while the counter allows, and the other callbacks only log.
 */
package com.obnefen.r10k

import android.util.Log

import com.obnefen.r10k.geni.GeniTelegram
import com.obnefen.r10k.gui.GuiContext
import com.obnefen.r10k.gui.GuiWidget
import com.obnefen.r10k.gui.PumpUtil
import com.obnefen.r10k.ldm.LdmDevice
import com.obnefen.r10k.ldm.LdmRequestSetStatusHandler
import com.obnefen.r10k.ldm.LdmValues

import java.util.ArrayList

class ConnectionImageStatusHandler(private val gc: GuiContext, private val family: Int, private val type: Int, private val version: Int, private val sdp: GuiWidget.SwitchDevicePreference?, private val device: LdmDevice?) : LdmRequestSetStatusHandler {
    val TAG: String = "ConnectionImageHandler"
    /**
     * Counts the resends done by telegramTimedOut. It starts at 0, is checked with <= 3 and is
     * never reset, so one instance resends at most four times (at counts 0, 1, 2 and 3).
     */
    var noOfTimes: Int = 0

    override fun requestCompleted() {
        Log.d(TAG, "ConnectionImageStatusHandler saveTelegram requestCompleted")
    }

    override fun requestTimedOut() {
        Log.d(TAG, "ConnectionImageStatusHandler saveTelegram  requestTimedOut")
    }

    override fun telegramRejected(request: GeniTelegram?, replay: GeniTelegram?) {
        Log.d(TAG, "ConnectionImageStatusHandler saveTelegram  telegramRejected")
    }

    override fun telegramTimedOut(request: GeniTelegram): Boolean {
        Log.d(TAG, "ConnectionImageStatusHandler saveTelegram  telegramTimedOut:  Request  $request")

        if (noOfTimes <= 3) {
            val reqs = ArrayList<GeniTelegram>()
            reqs.add(request)
            // This handler is passed again, so the resent telegram's reply or timeout comes back
            // here.
            gc.sendDirectTelegrams(reqs, this, 3000)
            noOfTimes += 1
        }
        return false
    }

    override fun geniReply(request: GeniTelegram?, reply: GeniTelegram, measures: LdmValues?, everythingOkay: Boolean): GeniTelegram? {
        // Only the first APDU is checked. An acknowledge code of 0 counts as success, and any
        // other code is logged as a nack.
        val geniAPDU = reply.parseAsApduList()[0]
        val sb = StringBuilder()

        if (geniAPDU.getAcknowledgeCode() == 0) {
            sb.append("ack: ok\n")
            run {
                // The measurements are stored before the connect screen is set, and both run in
                // one runnable on the UI thread.
                gc.runOnUiThread(Runnable {
                    PumpUtil.setLdmMeasurements(measures)
                    gc.setImageAndDisplayConnectScreen(family, type, version, sdp, device)
                })
            }
        } else {
            sb.append("nack: ").append(geniAPDU.getAcknowledgeCode()).append("\n")
        }
        Log.d(TAG, "" + sb.toString())
        return null
    }
}
