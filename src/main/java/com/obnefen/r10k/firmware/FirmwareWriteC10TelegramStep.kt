/*
 * Streams a queue of class 10 firmware telegrams to a device one at a time, and waits for each
 * reply before sending the next. executeStep schedules sendNextTelegram, which checks the model's
 * stop flag and hands the head of geniTelegrams to sendDirectTelegrams. The inner handler
 * classifies each reply with checkReplayApduStatus, then advances, requeues the same telegram or
 * cancels. Timeouts and retries on any telegram raise one shared counter, mNoOfTimeout, which only
 * an ok reply resets; at the limit, errorNotify reports the failure. When the queue is empty the
 * step marks itself complete and calls executeNextStep.
 */
package com.obnefen.r10k.firmware

import android.os.Handler
import android.os.Looper
import android.util.Log
import com.soldarel.go.R
import com.obnefen.r10k.geni.GeniAPDU
import com.obnefen.r10k.geni.GeniTelegram
import com.obnefen.r10k.gsc.GscTelegramBuilder
import com.obnefen.r10k.gui.GuiContext
import com.obnefen.r10k.ldm.LdmRequestSetStatusHandler
import com.obnefen.r10k.ldm.LdmValues

class FirmwareWriteC10TelegramStep(
    stepName: String,
    gc: GuiContext,
    ecuNumber: Int?,
    mFirmwareModel: FirmwareModel,
    filePath: String,
    mCallback: FmStepCallback
) : FirmwareWriteTeleStep(stepName, gc, mFirmwareModel, mCallback) {
    private val mTag = "FMWriteTeleStepC10"
    var gc: GuiContext
    var stepName: String
    var ecuNumber: Int?
    var filePath: String
    var mCallback: FmStepCallback
    /**
     * Last telegram passed to sendDirectTelegrams, kept so the no-argument sendRetryTelegrams can
     * put it back at the head of the queue.
     */
    var oldTelegram: GeniTelegram? = null
    /**
     * Raised by telegramTimedOut and both sendRetryTelegrams overloads, and set to 0 only after an
     * ok reply.
     */
    var mNoOfTimeout = 0
    /**
     * With 5, telegramTimedOut lets counts 0 to 4 through as retries and reports an error on the
     * timeout after that.
     */
    val mTotalNoOfTimeOutTry = 5
    var isCompletedAllTelegram: Boolean = false
    /**
     * Once set, sendNextTelegram10 sends nothing more and goes straight to executeNextStep.
     */
    var cancelled = false

    init {
        this.gc = gc
        this.stepName = stepName
        this.mFirmwareModel = mFirmwareModel
        this.ecuNumber = ecuNumber
        this.filePath = filePath
        this.mCallback = mCallback
        Log.d(mTag, "filePath >> $filePath ")
    }

    /**
     * ecuNumber must be non-null by now, since it is unwrapped with !!.
     */
    override fun getRequiredTelegramsForStep(): List<GeniTelegram> {
        return GscTelegramBuilder.getFirmwareWriteClass10Telegrams(
            dstHandle,
            filePath,
            ecuNumber!!,
            gc
        )
    }

    /**
     * Any reply routed here ends the step without reading the APDU.
     */
    override fun handleGeniReplay(replyApdu: GeniAPDU, mainId: Int, subId: Int) {
        executeNextStep()
    }

    override fun executeStep() {
        Log.d(mTag, "executeStep")
        actualExecute()
    }

    fun actualExecute() {
        Log.d(mTag, "actualExecute")
        try {
            // Handler() binds to the calling thread's looper, so a thread without one throws here,
            // and the catch below logs it; after 100 ms the send is reposted to the main looper.
            Handler().postDelayed({
                Handler(Looper.getMainLooper()).post {
                    sendNextTelegram()
                }
            }, 100)
        } catch (e: Exception) {
            Log.d(mTag, "Exception:::" + e.message)
        }
    }

    fun sendNextTelegram() {
        Log.d(mTag, "sendNextTelegram")
        // The stop flag is read only after this 45 ms delay, so a stop requested during the wait
        // still prevents the next send.
        Handler().postDelayed({
            if (mFirmwareModel!!.isStop == false) {
                    sendNextTelegram10()
            } else {
                if (mCallback != null)
                    mCallback.onCompleted("stopped by user", true)
            }
        }, 45)
    }

    fun sendNextTelegram10() {
        Log.d(mTag, "sendNextTelegram10 ")
        if (geniTelegrams != null)
            Log.d(mTag, "sendNextTelegram10 " + geniTelegrams!!.size)
        else
            Log.d(mTag, "sendNextTelegram10 geniTelegrams >>> NULL")
        // A null or empty queue, or a cancelled step, falls to the else branch and finishes the
        // step.
        if (geniTelegrams != null && !geniTelegrams!!.isEmpty() && !cancelled) {
            val progress = mFirmwareModel!!.progress
            // Progress rises by one for each send, and a requeued telegram counts again when it is
            // resent.
            mFirmwareModel!!.progress = progress + 1
            progressNotify()
            // The telegram leaves the queue before it is sent, so a retry must insert it again at
            // index 0.
            val currentTelegram = geniTelegrams!!.removeAt(0)
            val mGeniTelegramsSend = ArrayList<GeniTelegram>()
            mGeniTelegramsSend.add(currentTelegram)
            sendDirectTelegrams(mGeniTelegramsSend)
        } else {
            Log.d(mTag, "sendNextTelegram10 >>> else")
            cancelled = true
            isCompletedAllTelegram = true
            executeNextStep()
        }
    }

    /**
     * Sending the given telegram to the gc, and installing FmWriteC10LdmRequestSetStatusHandler handler
     * to get response back
     * @param mGeniTelegramsSend: geni telegram is being sent
     */
    fun sendDirectTelegrams(mGeniTelegramsSend: List<GeniTelegram>) {
        Log.d(mTag,"sendDirectTelegrams............")
        oldTelegram = mGeniTelegramsSend[0]
        Log.d(mTag,"sendDirectTelegrams called...." + oldTelegram)
        Log.d(mTag,"sendDirectTelegrams mNoOfTimeout >>>>>>>>>>  $mNoOfTimeout")
        val teleCount = mFirmwareModel!!.teleCount
        // A null count stays null rather than starting from zero.
        mFirmwareModel!!.teleCount = if (teleCount != null) teleCount + 1 else null
        Log.d(mTag,"sendDirectTelegrams called.... "+ mFirmwareModel!!.teleCount + " / " + mFirmwareModel!!.totalCount)
        gc.sendDirectTelegrams(
            mGeniTelegramsSend,
            FmWriteC10LdmRequestSetStatusHandler(),
            1000
        )
    }

    /**
     * Puts the last sent telegram back at the front of the queue and sends it again
     */
    fun sendRetryTelegrams() {
        Log.d(mTag,"sendRetryTelegrams called....")
        if (mNoOfTimeout < mTotalNoOfTimeOutTry) {
            mNoOfTimeout = mNoOfTimeout + 1
        }
        geniTelegrams!!.add(0, oldTelegram!!)
        sendNextTelegram()
    }

    /**
     * Receives the outcome of each single-telegram request and acts on the enclosing step's queue
     * and counters.
     */
    inner class FmWriteC10LdmRequestSetStatusHandler : LdmRequestSetStatusHandler {
        private val mTag = "FMWriteTeleStepC10"
        /**
         * Callback to notify the handler that the last request completed.
         *
         */
        override fun requestCompleted() {
            Log.d(mTag, "requestCompleted called....")
        }

        /**
         * Callback to notify the handler that the last request timed out.
         */
        override fun requestTimedOut() {
            // A whole-request timeout is reported at once, with no retry and no telegram named in
            // the message.
            errorMsg(null)
            Log.d(mTag, "requestTimedOut called....")
        }

        /**
         * Callback to notify the handler that a telegram was rejected.
         */
        override fun telegramRejected(request: GeniTelegram?, reply: GeniTelegram?) {
            Log.d(mTag, "telegramRejected called....")
        }

        /**
         * Callback to notify the handler that a telegram timed out.
         */
        override fun telegramTimedOut(request: GeniTelegram?): Boolean {
            Log.d(mTag, "telegramTimedOut called....")
            // Example: counts 0 to 4 return true and raise the count to 5; the next timeout calls
            // errorMsg and returns false.
            if (mNoOfTimeout < mTotalNoOfTimeOutTry) {
                mNoOfTimeout = mNoOfTimeout + 1
                return true
            } else {
                errorMsg(request)
                return false
            }
        }

        /**
         * The message includes the telegram only when one is given; the user is then shown the
         * generic failure string.
         */
        fun errorMsg(request: GeniTelegram?) {
            if (request != null)
                mFirmwareModel!!.messageUser = "Timeout in request: $request"
            else
                mFirmwareModel!!.messageUser = "Timeout in request"
            Log.d(mTag, "telegramTimedOut called.... update user")
            errorNotify(mFirmwareModel!!.guiContext!!.context.getString(R.string.firmware_update_failed_message))
        }

        /**
         * Reply to a sent telegram
         */
        override fun geniReply(
            request: GeniTelegram?,
            reply: GeniTelegram?,
            measures: LdmValues?,
            everythingOkay: Boolean
        ): GeniTelegram? {
            // Check reply.
            Log.d(mTag,"geniReply CLASS10 request $request")
            Log.d(mTag,"geniReply CLASS10 reply $reply")
            val reqApdus = request?.parseAsApduList()
            val replyApdus = reply?.parseAsApduList()
            // A mismatch in APDU counts throws instead of retrying.
            if (reqApdus?.size != replyApdus?.size) {
                throw IllegalStateException("Request and reply does not have same number of APDUs. Mismatched reply?")
            }
            // The status comes from all reply APDUs, while only the first APDU is passed on for
            // the retry message.
            val mApduStatus = checkReplayApduStatus(replyApdus!!)
            val replyApdu = reply!!.parseAsApduList()[0]

            if (mApduStatus.equals("ok", ignoreCase = true)) {
                // OK Good reply
                sendNextTelegram()
                // This reset runs before the delayed send fires, so the next telegram starts with
                // a count of 0.
                mNoOfTimeout = 0
                Log.d(mTag, "mNoOfTimeout reset ApduStatus " + mApduStatus + " ")
            } else if (mApduStatus.equals("retry", ignoreCase = true)) {
                // Just try again
                sendRetryTelegrams(request, 0, reply, replyApdu)
            } else {
                // Failed : cancel the step and report it
                Log.d(mTag, "ApduStatus $mApduStatus")
                // This stops further sends; the callback is told of the failure, and errorNotify
                // is not called.
                cancelled = true
                mCallback.onCompleted("failed", true)
            }
            // No response
            return null
        }
    }

    /**
     * Puts the given telegram back at the front of the queue and sends it again after a delay,
     * or reports the failed ack once the retries are used up
     */
    fun sendRetryTelegrams(request: GeniTelegram?, ack: Int?, reply: GeniTelegram?, replyApdu: GeniAPDU?) {
        Log.d(mTag, "sendRetryTelegrams called...." + ack)
        if (mNoOfTimeout < mTotalNoOfTimeOutTry) {
            // Every call shown passes ack 0, so each retry adds one to the count; any other ack
            // restarts it at 1.
            if (ack == 0){
                mNoOfTimeout += 1
            }else{
                mNoOfTimeout = 1
            }
            // After this one-second delay the telegram is requeued, and actualExecute adds its own
            // 100 ms and 45 ms, so a resend leaves about 1145 ms later.
            Handler().postDelayed({
                geniTelegrams!!.add(0, request!!)
                actualExecute()
            }, 1000)
        } else {
            // Reached once the count is at the limit; the ack picks the text for the user, and ack
            // 0 takes the else branch.
            when (ack) {
                1 -> mFirmwareModel!!.messageUser = "Data Class unknown"
                2 -> {
                    if (replyApdu != null) {
                        // The byte is read unsigned, so 0xC8 shows as 200 rather than -56.
                        val firstUnknownField = replyApdu.getDataByte(0).toInt() and 0xFF
                        mFirmwareModel!!.messageUser = "First unknown field : $firstUnknownField"
                    }
                }
                3 -> mFirmwareModel!!.messageUser = "Operation illegal or Data Class write buffer is full"
                else -> mFirmwareModel!!.messageUser = "Reply had a nonzero ACK"
            }
            // update user the current failed ack
            errorNotify(mFirmwareModel!!.guiContext!!.context.getString(R.string.firmware_update_failed_message))
            Log.d(mTag, "Failed : ACK $ack - $mNoOfTimeout")
        }
    }


    /**
     * Maps the acknowledge codes of the reply APDUs to "ok", "retry" or "failed"; "-" when the list is empty
     */
    fun checkReplayApduStatus(responseApduList: List<GeniAPDU>): String {
            // APDUs are checked in order; a failure returns at once, otherwise the last APDU's
            // status wins. Example: codes 0 and 2 followed by 0 and 0 give "ok".
            val totalSize = responseApduList.size
            for (i in 0 until totalSize) {
                val responseApdu = responseApduList[i]
                // The status stays "retry" for class 10 code 2 and for acknowledge codes above 3.
                var status = "retry"
                when (responseApdu.acknowledgeCode) {
                    0 -> {
                        when (responseApdu.acknowledgeCodeForClass10) {
                            2 -> {
                            }
                            4 -> return "failed"
                            else -> status = "ok"
                        }
                    }
                    1, 2, 3 -> {
                        return "failed"
                    }
                }
                if (i == totalSize - 1) {
                    return status
                }
            }
        // Reached only for an empty list; geniReply treats "-" as a failure and cancels the step.
        return "-"
    }
}
