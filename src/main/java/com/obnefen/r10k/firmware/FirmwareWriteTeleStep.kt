/*
 * Base class for one step in a chain that writes data to a device over GENI telegrams. Subclasses
 * supply the telegrams and the handling of a successful reply. executeStep sends the telegrams
 * after a short delay through GuiContext, with this object as the reply handler. geniReply checks
 * each acknowledgement and either passes the reply to handleGeniReplay or resends the same step.
 * Steps link through nextStep, and executeNextStep moves along that chain, raising the shared
 * FirmwareModel progress, until the last step reports through the callback; both execute methods
 * check the stop flag first.
 */
package com.obnefen.r10k.firmware

import android.os.Handler
import android.os.Looper
import android.util.Log
import com.obnefen.r10k.geni.GeniAPDU
import com.obnefen.r10k.geni.GeniBuilder
import com.obnefen.r10k.geni.GeniTelegram
import com.obnefen.r10k.gui.GuiContext
import com.obnefen.r10k.ldm.LdmRequestSetStatusHandler
import com.obnefen.r10k.ldm.LdmValues
import com.obnefen.r10k.ldm.geni.Class10DataObject
import com.obnefen.r10k.ldm.geni.GeniDevice

abstract class FirmwareWriteTeleStep(
    private var stepName: String,
    private val gc: GuiContext,
    mFirmwareModel: FirmwareModel,
    ecuDetailsCallback: FmStepCallback
) : LdmRequestSetStatusHandler {
    private val mTag = "FMWriteTeleStep"
    var mFirmwareModel: FirmwareModel? = mFirmwareModel
    /**
     * Starts empty and is filled by the call posted in init, so getGeniTelegramsCount returns 0
     * until that call has run.
     */
    var geniTelegrams: MutableList<GeniTelegram>? = ArrayList()
    private var nextStep: FirmwareWriteTeleStep? = null
    private val mRetryLog = "Retry step: "
    private var isCompleted = false
    private var callback: FmStepCallback? = null
    /**
     * Counts consecutive resends after ack class10 4, and is reset to 0 by ack class10 0, 1 or 2.
     */
    private var count = 0

    init {
        callback = ecuDetailsCallback
        // Posting to the current thread's looper delays the abstract call until the subclass
        // constructor has finished, so the override sees its own fields initialised.
        Handler().postDelayed({ geniTelegrams = getRequiredTelegramsForStep()?.toMutableList() }, 10)
    }

    fun getNextStep(): FirmwareWriteTeleStep? {
        return nextStep
    }

    fun setNextStep(nextStep: FirmwareWriteTeleStep?) {
        this.nextStep = nextStep
    }

    fun isCompleted(): Boolean {
        return isCompleted
    }

    fun setCompleted(completed: Boolean) {
        isCompleted = completed
    }

    override fun requestCompleted() {
        Log.d(mTag, "requestCompleted")
    }

    override fun requestTimedOut() {
        Log.d(mTag, "requestTimedOut")
    }

    override fun telegramRejected(request: GeniTelegram?, reply: GeniTelegram?) {
        Log.d(mTag, "telegramRejected")
    }

    override fun telegramTimedOut(request: GeniTelegram?): Boolean {
        // A timed-out telegram resends the whole step at once through executeStep, which still
        // honours the stop flag.
        executeStep()
        Log.d(mTag, "$mRetryLog $stepName due to telegramTimedOut")
        return false
    }

    override fun geniReply(
        request: GeniTelegram?,
        reply: GeniTelegram?,
        measures: LdmValues?,
        everythingOkay: Boolean
    ): GeniTelegram? {
        Log.d(mTag, "geniReply")
        val reqApdus = request?.parseAsApduList()
        val repApduList = reply?.parseAsApduList()
        // If both lists are null the sizes compare equal, no exception is thrown and the loop
        // below is skipped.
        if (reqApdus?.size != repApduList?.size) {
            Log.d(
                mTag,
                "Request and reply does not have same number of APDUs. Mismatched reply? $request"
            )
            throw IllegalStateException("Request and reply does not have same number of APDUs. Mismatched reply?")
        }

        val repApduIter = repApduList?.iterator()
        if (reqApdus != null && repApduIter != null) {
            // handleReplay runs once for each request APDU, and each call parses the reply again
            // by itself.
            reqApdus.forEach {
                handleReplay(it, reply)
            }
        }
        return null
    }

    fun getName(): String {
        return stepName
    }

    private fun handleReplay(reqApdu: GeniAPDU, reply: GeniTelegram?) {
        Log.d(mTag, "handleReplay  >>$reqApdu")
        val repApduList = reply?.parseAsApduList()
        val repApduIter = repApduList?.iterator()!!
        // Only this first reply APDU supplies the acknowledgement codes checked below.
        val repApdu = repApduIter.next()
        val ack: Int = repApdu.acknowledgeCode
        Log.d(mTag, "handleReplay ack >> $ack")
        if (ack == 0) {
            val ackClass10 = repApdu.acknowledgeCodeForClass10
            Log.d(
                mTag, "handleReplay ackClass10 >> $ackClass10"
            )
            when (ackClass10) {
                0 -> {
                    Log.d(mTag, "reqApdu >>$reqApdu")
                    // The request data follows the layout written by getByteArrayData: byte 0 is
                    // the data id, and bytes 1 and 2 are the sub id high then low, so bytes 0x01,
                    // 0x02 give subId 0x0102 (258).
                    val mainId = reqApdu.getDataByte(0).toInt() and 0xff
                    val subId = (reqApdu.getDataByte(2).toInt() and 0xff) or
                            ((reqApdu.getDataByte(1).toInt() and 0xff) shl 8)
                    handleGeniReplay(repApdu, mainId, subId)
                    count = 0
                    isCompleted = true
                }
                1, 2 -> {
                    count = 0
                    executeSameStep("replay ack class10 '$ackClass10' ")
                }
                4 -> {
                    Log.d(mTag, "ackClass10 << 4 >> count :$count")
                    // The check comes before the increment, so starting at 0 the step is resent
                    // six times (count 1 to 6), and the seventh ack class10 4 reports an error to
                    // the callback without resending.
                    if (count > 5) {
                        callback?.onCompleted("replay ack class10 '$ackClass10'", true)
                    } else {
                        count++
                        executeSameStep("replay ack class10 '$ackClass10' ")
                    }
                }
                else -> executeSameStep("replay ack class10 '$ackClass10' ")

            }

        } else {
            // Any nonzero general acknowledgement resends the step after the 100 ms delay in
            // executeSameStep.
            executeSameStep("replay ack '$ack' not 0x0")
        }
    }

    fun errorNotify(msg: String) {
        Log.d(mTag, "Failed due $msg")
        mFirmwareModel!!.notification!!.setContentTitle("Firmware update failed due to an error")
        mFirmwareModel!!.notification!!.setContentText("")
        mFirmwareModel!!.notificationManager!!.notify(
            mFirmwareModel!!.notificationId,
            mFirmwareModel!!.notification!!.build()
        )
    }

    fun progressNotify() {
        // Progress is scaled against maxValue, e.g. progress 3 of maxValue 12 gives 25.0, shown as
        // a bar at 25 and the text '25.0%'.
        var percentage: Double = mFirmwareModel!!.progress * 100.0
        percentage /= mFirmwareModel!!.maxValue
        mFirmwareModel!!.notification!!.setProgress(100, percentage.toInt(), false)
        mFirmwareModel!!.notification!!.setContentTitle("Updating SW in a Soldarel pump")
        mFirmwareModel!!.notification!!.setContentText(String.format("%.1f", percentage) + "%")
        mFirmwareModel!!.notificationManager!!.notify(
            mFirmwareModel!!.notificationId,
            mFirmwareModel!!.notification!!.build()
        )
    }

    fun sendTele() {
        Log.d(mTag, "sendTele called....")
        // The telegram list is rebuilt on every send instead of being read from geniTelegrams, and
        // replies come back to this step as the status handler.
        gc.sendDirectTelegrams(
            getRequiredTelegramsForStep(),
            this,
            1000
        )
    }

    /** open for overriding method  */
    open fun executeStep() {
        Log.d(mTag, "<<< executeStep isStop >>> " + mFirmwareModel!!.isStop)
        if (!mFirmwareModel!!.isStop) {
            Log.d(mTag, "executeStep of $stepName")

            // Looper.myLooper() must be non-null, so executeStep has to run on a thread that has a
            // looper.
            Handler(Looper.myLooper()!!).postDelayed({ sendTele() }, 25)
        } else {
            callback?.onCompleted("stopped by user", true)
        }
    }

    fun executeSameStep(msg: String) {
        Log.d(
            mTag,
            "executeSameStep retry of $stepName - $msg"
        )
        Handler().postDelayed({ executeStep() }, 100)
    }

    fun executeNextStep() {
        // The stop flag is read when this is called, and the next step's executeStep checks it
        // again before sending.
        if (!mFirmwareModel!!.isStop) {
            if (nextStep != null) {
                Log.d(mTag, "<< executeNextStep not null >> ")
                Handler().postDelayed({
                    // Progress goes up by one for each move to a following step, and
                    // progressNotify divides this count by maxValue.
                    mFirmwareModel!!.progress = mFirmwareModel!!.progress + 1
                    Log.d(
                        mTag,
                        "<< eNextStep  >> " + nextStep?.getName()
                    )
                    nextStep?.executeStep()
                }, 100)
            } else {
                Log.d(mTag, "<< executeNextStep >> done!!! ")
                callback?.onCompleted("completed", false)
            }
        } else {
            callback?.onCompleted("stopped by user", true)
        }
    }

    /**
     * Uses the handle of the current device when one is selected, which must be a GeniDevice for
     * the cast to succeed, and otherwise falls back to 32.
     */
    val dstHandle: Byte
        get() = if (gc.hasCurrentDevice()) {
            (gc.currentDevice as GeniDevice).address.deviceHandle
        } else {
            32
        }
    val src: Byte
        get() = -8

    /**
     * Each Int is narrowed to its low 8 bits, e.g. 0x1234 becomes 0x34.
     */
    fun byteArrayOfInts(vararg ints: Int) = ByteArray(ints.size){
        ints[it].toByte()
    }

    /**
     * Called only when both acknowledgement codes are 0, with the ids read back from the request
     * APDU.
     */
    abstract fun handleGeniReplay(
        replyApdu: GeniAPDU,
        mainId: Int,
        subId: Int
    )

    abstract fun getRequiredTelegramsForStep(): List<GeniTelegram>?

    fun getByteArrayData(
        subId: Int,
        dataObject: Class10DataObject,
        len: Int,
        dataByte: ByteArray
    ): ByteArray {
        // data id, 2 bytes sub id, 6 bytes object header, then the payload
        val buf = ByteArray(len + 1 + 6 + 2)
        // Multi-byte fields are big-endian: the sub id is in bytes 1–2, the object type in 3–4,
        // the version alone in byte 5, and the 24-bit object length in 6–8.
        buf[0] = dataObject.dataId.toByte()
        buf[2] = subId.toByte()
        buf[1] = (subId shr 8).toByte()
        buf[4] = dataObject.objectType.toByte()
        buf[3] = (dataObject.objectType shr 8).toByte()
        buf[5] = dataObject.objectVersion.toByte()
        buf[8] = dataObject.objectLength.toByte()
        buf[7] = (dataObject.objectLength shr 8).toByte()
        buf[6] = (dataObject.objectLength shr 16).toByte()
        // len must not exceed dataByte.size, or copyInto throws.
        dataByte.copyInto(
            buf,
            9,
            0,
            len
        )
        return buf
    }

    fun getClass10Obj(
        mainId: Int,
        subId: Int,
        objType: Int,
        objVersion: Int,
        objLen: Int
    ): Class10DataObject {
        val lcd9021 = Class10DataObject(mainId, subId)
        lcd9021.objectType = objType
        lcd9021.objectVersion = objVersion
        lcd9021.objectLength = objLen
        return lcd9021
    }

    fun getEcuTelegram(
        mainId: Int,
        subId: Int,
        value: Int
    ): MutableList<GeniTelegram> {
        val geniTele: MutableList<GeniTelegram> = java.util.ArrayList()
        // The value is split big-endian into four bytes by narrowing, e.g. 0x01020304 gives 1, 2,
        // 3, 4.
        val ecuRestartData = byteArrayOfInts(
            value shr 24, value shr 16, value shr 8, value
        )
        val ecuRestartObj =
            getClass10Obj(mainId, subId, 0x124, 1, 4)
        val ecuRestartDataByte = getByteArrayData(
            subId ,
            ecuRestartObj,
            ecuRestartObj.objectLength,
            ecuRestartData
        )
        val builder = GeniBuilder(
            39.toByte(),
            src, dstHandle
        )
        builder.addAPDU(
            10,
            2, ecuRestartDataByte
        )
        val ecuRestartTele = builder.close().asTelegram()
        Log.d(mTag, "geniTelegram $stepName :$ecuRestartTele")
        geniTele.add(ecuRestartTele)
        return geniTele
    }

    fun getGeniTelegramsCount(): Int {
        // Throws if geniTelegrams is null, which happens when getRequiredTelegramsForStep returned
        // null in the call posted from init.
        return geniTelegrams!!.size
    }
}
