/*
 * Runs a firmware update over a Bluetooth link through RenesasDevice: it soft-reboots the target,
 * exchanges a chain of self-programmer telegrams, then sets a MAC address. Replies arrive through
 * RenesasDevice callbacks or a local broadcast and are unwrapped by processWrapperTgm. Each
 * acknowledge moves a state machine (soft reboot, ID, sequence, done) that fills a queue of
 * sequence-numbered telegrams. processNextTelegram sends the queue head one at a time; a shared
 * Timer handles timeouts and retries, and the main-thread Handler spaces the sends. Results go
 * only to a callback set with setCallback, and broadcast data arrives only after registerReceiver.
 */
package com.obnefen.r10k.renesas

import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.obnefen.r10k.geni.GeniBuilder
import com.obnefen.r10k.geni.SelfProgrammerTelegram
import com.obnefen.r10k.gui.GuiContext
import com.obnefen.r10k.ldm.geni.dongle.GeniRSLP
import java.nio.charset.StandardCharsets
import java.util.LinkedList
import java.util.Locale
import java.util.Timer
import java.util.TimerTask
import kotlin.random.Random

/**
 * A null macAddress makes the final step use a random address, and fileName names an app asset
 * that is read when programming starts.
 */
class SelfProgrammerProtocol(
    private val context: Context,
    val device: BluetoothDevice?,
    private val macAddress: String?,
    private val fileName: String,
    private val gc: GuiContext
) : RenesasDeviceListener {

    private val receiver = BLEDataReceiver()
    /**
     * Wrapped telegrams waiting to be sent, with the head sent next; assignSequenceNo appends to
     * it, and an error-2 reply pushes the current telegram back onto the front.
     */
    private val queue = LinkedList<SelfProgrammerTelegram>()

    /**
     * The next sequence number to hand out, kept in 0..254 by assignSequenceNo.
     */
    private var sequenceNo: Int = 0
    /**
     * Set when programming starts and cleared by stopSelfProgrammer, so postProcess is scheduled
     * only once per run.
     */
    private var running: Boolean = false

    /**
     * Read from the ID reply but only logged.
     */
    private var totalBlocks: Int = 0
    /**
     * Bytes per program telegram, taken unsigned (0..255) from the ID reply.
     */
    private var pageSize: Int = 0

    private var fileBytes: ByteArray = byteArrayOf()
    /**
     * Offset of the next firmware byte to pack. It advances while the queue is being built, not
     * when telegrams are sent.
     */
    private var fileProgress: Int = 0
    private var fileSize: Int = 0
    private var fileSum = 0

    internal var inProgress: SelfProgrammerTelegram? = null
    /**
     * retryCounter counts timeouts of the current telegram and is reset for each new one.
     * retryCount counts MAC-address timeouts and is never reset in this class.
     */
    private var retryCounter: Int = 0
    private var retryCount: Int = 0
    /**
     * Once true, the next processNextTelegram call treats the reply as confirmation of the MAC
     * address.
     */
    private var sendingMac = false
    /**
     * Makes the delay() call after a type 63 or 69 head also wait 170 ms.
     */
    private var doPause = false

    private var timerTask: TimerTask? = null
    /**
     * Scheduled tasks run on this Timer's own background thread, not on the main thread; only the
     * latest task is kept in timerTask for cancelling.
     */
    private val timeout = Timer("Telegram Timeout")
    private var state: SelfProgrammerState = SelfProgrammerState.SelfProgrammerUnknown

    private var callback: RenesasProgressCallback? = null

    /**
     * Null when no device was given; every send is then skipped, and initRenesasUpdate reports
     * failure.
     */
    private val renesasDevice = device?.let { RenesasDevice(it, context, this,gc) }
    /**
     * Sent telegrams indexed by their unsigned sequence byte. Slot 255 only ever holds the ID
     * request.
     */
    private val sentBySeqNo = arrayOfNulls<SelfProgrammerTelegram>(256)

    enum class SelfProgrammerState {
        SelfProgrammerSoftReboot,
        SelfProgrammerID,
        SelfProgrammerSequence,
        SelfProgrammerDone,
        SelfProgrammerUnknown
    }

    /**
     * The receiver feeds receivedData for each matching local broadcast; updateFailed, macSet and
     * dongleMacAddrSetTimeout unregister it.
     */
    fun registerReceiver(context: Context) {
        val filter = IntentFilter("com.soldarel.bnp.blehandler.action.didReceiveDataFromGFPeripheral")
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter)
    }

    fun setCallback(callback: RenesasProgressCallback) {
        this.callback = callback
    }

    /**
     * Only starts the connection; the update itself begins in onDeviceReady.
     */
    fun initRenesasUpdate() {
        if (renesasDevice != null) {
            log(TAG, "connecting device")
            renesasDevice.connectDevice()
        } else {
            callback?.firmwareUpgradeFailed("Device is null")
        }
    }

    /**
     * Loads the firmware and computes fileSum over the whole DEVICE_SIZE area as if it were filled
     * out with 0xFF bytes.
     */
    private fun initializeSelfProgrammer(fileName: String) {
        Log.d(TAG, "initializeSelfProgrammer :$fileName")
        fileBytes = getFirmwareData(fileName)
        fileSize = fileBytes.size
        // Larger files are cut down to a multiple of DEVICE_SIZE, e.g. 261200 bytes leaves 261200
        // - 96 = 261104.
        if (fileSize > DEVICE_SIZE) fileSize -= fileSize % DEVICE_SIZE
        var i = 0
        fileSum = 0
        while (i < fileSize) {
            // Little-endian 32-bit word; bytes past fileSize read as 0xFF, and Int addition wraps
            // on overflow.
            val i2 = (fileByteAt(i + 0) +
                (fileByteAt(i + 1) shl 8) +
                (fileByteAt(i + 2) shl 16) +
                (fileByteAt(i + 3) shl 24))
            fileSum += i2
            i += 4
        }

        // A word of four 0xFF bytes is -1 as an Int, so each decrement adds one such word up to
        // DEVICE_SIZE. For a 6-byte file, i is 8 here and 65274 words are added.
        while (i < DEVICE_SIZE) {
            fileSum--
            i += 4
        }
    }

    /**
     * The buffer is sized by available() and filled by a single read().
     */
    private fun getFirmwareData(name: String): ByteArray = context.assets.open(name).use {
        val size = it.available()
        val buffer = ByteArray(size)
        it.read(buffer)
        buffer
    }

    private fun startSelfProgrammer(fileName: String) {
        log(TAG, "starting RENESAS update")
        running = true
        initializeSelfProgrammer(fileName)
        state = SelfProgrammerState.SelfProgrammerID
        val tgm = SelfProgrammerProtocolHelper.cmdIdRequest()
        tgm.isLargeDelay = false
        // The ID request gets 0xff, a value the 0..254 counter never hands out, so the first
        // counted telegram still gets 0.
        assignSequenceNo(tgm, 0xff)
        processNextTelegram()
    }

    /**
     * Called after each acknowledge (via the main Handler) and once by startSelfProgrammer. An
     * empty queue ends programming.
     */
    private fun processNextTelegram() {
        if (sendingMac) {
            log(TAG, "processNextTelegram sendingMac:" + sendingMac)
            macSet()
            return
        }

        if (queue.size > 0) {
            val tgm: SelfProgrammerTelegram = queue.get(0)
            inProgress = tgm
            queue.removeAt(0)
            // Byte 2 of a wrapped telegram carries the sequence number that applyWrapper set.
            val seqNo = toInteger(tgm.bytes.get(2))
            sentBySeqNo[seqNo] = tgm
            retryCounter = 0
            sendingMac = false
            sendSPTelegramToTransport(tgm)
        } else {
            stopSelfProgrammer()
        }
    }

    private fun cancelTimer() {
        val task = timerTask
        if (task != null) {
            task.cancel()
            timerTask = null
            timeout.purge()
        }
    }

    private fun scheduleTimer(delay: Long, task: () -> Unit) {
        val newTask = object : TimerTask() {
            override fun run() {
                task()
            }
        }
        timerTask = newTask
        timeout.schedule(newTask, delay)
    }

    private fun sendSPTelegramToTransport(tgm: SelfProgrammerTelegram) {
        // Reports how many telegrams remain after this one.
        callback?.onSelfProgrammerProgress(queue.size)
        if (renesasDevice != null) {
            log(TAG, "Sending Telegram:$tgm")
            renesasDevice.sendRenesasData(tgm.bytes)
        }
        cancelTimer()
        // Large-delay telegrams get no 500 ms timeout; their resend is driven only by
        // onSendingFailed.
        if (!tgm.isLargeDelay)
            scheduleTimer(500) {
                // An acknowledge or a newer send replaces inProgress, so a stale timer does
                // nothing.
                if (tgm == inProgress) {
                    commandTimeout()
                }
            }
    }

    fun logProgress(percent: Float) {
        log(TAG, "Progress: $percent")
    }

    /**
     * Timeout occurred
     */
    internal fun commandTimeout() {
        // Runs on the Timer thread, so the resend in retry also happens there.
        log(TAG, "Telegram Timeout:" + this.inProgress)
        retry()
    }

    private fun retry() {
        // The counter reaches 1 on the first timeout, so 99 resends happen before the 100th
        // timeout fails the update.
        retryCounter++
        if (retryCounter < NUMBER_OF_RETRIES) {
            log(TAG, "Telegram Retries : $retryCounter")
            sendSPTelegramToTransport(inProgress!!)
        } else {
            log(TAG, "Telegram Retries exceeded: $inProgress")
            updateFailed("Retries exceeded")
        }
    }

    /**
     * Ends the run: stops the timeout, stops broadcast delivery, disconnects and reports the
     * message.
     */
    private fun updateFailed(message: String) {
        cancelTimer()
        log(TAG, "Update Failed: $message")
        unregisterReceiver()
        renesasDevice?.disconnect()
        callback?.firmwareUpgradeFailed(message)
    }

    /**
     * Last sequence is finished and confirmed.
     */
    private fun stopSelfProgrammer() {
        log(TAG, "Stop RENESAS update")
        clearSequence()
        // clearSequence has just emptied the queue, so only running decides whether postProcess is
        // scheduled.
        if (running && queue.size == 0) {
            running = false
            Handler(Looper.getMainLooper()).postDelayed({ postProcess() }, 750)
        }
    }

    private fun postProcess() {
        // Uses the constructor address when one is given, otherwise a random one.
        val macAddress = macAddress ?: getRandomMac()
        log(TAG, "Mac Address: $macAddress")
        cancelTimer()
        // The timer is set before sending, so a missing reply after 250 ms triggers
        // dongleMacAddrSetTimeout.
        scheduleTimer(250) { dongleMacAddrSetTimeout(macAddress) }
        sendMacAddress(macAddress)
    }

    private fun sendMacAddress(mac: String) {
        if (renesasDevice != null) {
            // The next acknowledge then reaches processNextTelegram, which finishes through
            // macSet.
            sendingMac = true
            val tgm = GeniRSLP.createSetMac(mac)
            log(TAG, "Sending Mac Address Tgm: $tgm")
            renesasDevice.sendGeniData(tgm.bytes)
        }
    }

    /**
     * The four prefix bytes appear as their decimal values, followed by the random Int's hex
     * pairs; a random 0x1a2b3c4d gives the suffix "1a:2b:3c:4d".
     */
    private fun getRandomMac(): String {
        val prefix: ByteArray = "GRF-".toByteArray(StandardCharsets.US_ASCII)
        val randomHex: String = String.format("%08x", Random.nextInt());
        val suffix = randomHex.chunked(2)
            .joinToString(":")
        return prefix.joinToString(":") + ":" + suffix
    }

    /**
     * Reached on the first acknowledge after the MAC telegram; reports success.
     */
    private fun macSet() {
        cancelTimer()
        log(TAG, "MAC address set success")
        unregisterReceiver()
        renesasDevice?.disconnect()
        callback?.firmwareUpgradeSuccess()
    }

    private fun dongleMacAddrSetTimeout(mac: String) {
        log(TAG, "MAC address set Timeout")
        retryCount++
        if (retryCount <= 4) {
            cancelTimer()
            scheduleTimer(250) { dongleMacAddrSetTimeout(mac) }
            sendMacAddress(mac)
        } else {
            unregisterReceiver()
            renesasDevice?.disconnect()
            callback?.firmwareUpgradeSuccess()
        }
    }

    /**
     * Primary callback for receiving data. Check which state we're in and determine the next
     * step in the sequence.
     */
    fun receivedData(data: ByteArray) {
        // Logs the raw bytes before unwrapping.
        log(TAG, "Data received:" + SelfProgrammerTelegram(data))
        // Replies with no usable payload, and error replies already handled in processWrapperTgm,
        // stop here.
        val rsp = processWrapperTgm(data) ?: return
        val tgm = SelfProgrammerTelegram(rsp)

        if (isAck(tgm)) {
            log(TAG, "ACK received:" + tgm)
            cancelTimer()
            // Clearing inProgress disarms any pending timeout for the acknowledged telegram.
            inProgress = null
            if (state == SelfProgrammerState.SelfProgrammerSoftReboot) {
                startSelfProgrammer(fileName)
                return
            }

            if (state == SelfProgrammerState.SelfProgrammerID) {
                processIDTelegram(tgm)
                state = SelfProgrammerState.SelfProgrammerSequence
                // The sequence request is sent next; its reply carries the block table.
                assignSequenceNo(SelfProgrammerProtocolHelper.cmdSequence())
            } else if (state == SelfProgrammerState.SelfProgrammerSequence) {
                if (tgm.isSequenceTelegram) {
                    log(TAG, "State:SelfProgrammerSequence")
                    // The connect command is queued before processSequenceTelegram adds the
                    // programming telegrams, so it goes out first.
                    val tgmConnect = SelfProgrammerProtocolHelper.cmdConnect()
                    tgmConnect.isLargeDelay = false
                    assignSequenceNo(tgmConnect)
                    processSequenceTelegram(tgm)
                    state = SelfProgrammerState.SelfProgrammerDone
                }
            }
            // In every acknowledged state except soft reboot, the next send is delayed by the
            // head's type; an empty queue leads to stopSelfProgrammer.
            val delay = delay()
            val handler = Handler(Looper.getMainLooper())
            handler.postDelayed({ processNextTelegram() }, delay)
        } else {
            log(TAG, "Reply was not an ack: $tgm")

        }
    }

    /**
     * Delay before the next queued telegram, depending on its command type.
     */
    private fun delay(): Long {
        // Example: head type 63 sets doPause and returns 170; the next call returns 170 whatever
        // the head is and clears doPause; type 76 waits 1000 ms, and anything else waits 10 ms.
        if (queue.size > 0) {
            if (doPause) {
                doPause = false
                return 170
            }
            val type = queue.get(0).type
            if (type == 63.toByte() || type == 69.toByte()) {
                doPause = true
            }
            if (type == 59.toByte() || type == 60.toByte() || type == 62.toByte() || type == 63.toByte() || type == 64.toByte() || type == 67.toByte() || type == 68.toByte() || type == 69.toByte()) {
                return 170
            }
            if (type == 76.toByte()) {
                return 1000
            }
        }
        return 10
    }

    /**
     * Determine whether the received telegram was an acknowledge
     */
    private fun isAck(tgm: SelfProgrammerTelegram): Boolean {
        val type = tgm.type
        // Only these three type values count as an acknowledge; any other reply is logged and
        // ignored.
        return type == 187.toByte() || type == 170.toByte() || type == 96.toByte()
    }

    /**
     * Handle the ID telegram
     */
    private fun processIDTelegram(tgm: SelfProgrammerTelegram) {
        log(TAG, "Processing ID telegram")
        // pageSize comes from byte 13, and the block count from 11 bytes before the end.
        pageSize = toInteger(tgm.getByteAt(13))
        totalBlocks = toInteger(tgm.getByteAt(tgm.byteCount() - 11))
        log(TAG, "Page size: " + pageSize + ", Total Blocks: " + totalBlocks)
    }

    /**
     * Handle the GENI sequence telegram
     */
    private fun processSequenceTelegram(tgm: SelfProgrammerTelegram) {
        log(TAG, "Processing SequenceTelegram")
        // Byte 3 holds the entry count. Entries are SEQ_LENGTH bytes apart from offset 20, each
        // with a start block, an end block and four command bytes. An entry whose last byte lies
        // past the telegram is not read.
        val sequenceCount = toInteger(tgm.getByteAt(3))
        var i = 0
        while (i < sequenceCount && i * SEQ_LENGTH + 25 < tgm.byteCount()) {
            val start = i * SEQ_LENGTH
            val blockStart = toInteger(tgm.getByteAt(start + 20))
            val blockEnd = toInteger(tgm.getByteAt(start + 21))
            val command1 = tgm.getByteAt(start + 22)
            val command2 = tgm.getByteAt(start + 23)
            val command3 = tgm.getByteAt(start + 24)
            val command4 = tgm.getByteAt(start + 25)
            assignSequenceNo(getStartSequenceCmd(command1))
            // For program entries (63), each block gets an init, eight page telegrams and an
            // optional end command. E.g. blocks 2..4 give 3 × (1 + 8 + end) telegrams.
            if (command2 == 63.toByte()) {
                var j = blockStart
                while (j <= blockEnd) {
                    assignSequenceNo(getRepeatInitCmd(command2))
                    // Pages stop being added once fileProgress has passed fileSize; at exactly
                    // fileSize, one more block of padded pages is still added.
                    if (fileProgress <= fileSize) {
                        for (k in 0..7) assignSequenceNo(getRepeatCmd(command3))
                    }
                    val endCommand = getEndCmd(command4)
                    if (endCommand != null) {
                        assignSequenceNo(endCommand)
                    }
                    j++
                }
            } else {
                // Other entries get one init, one repeat per block and one optional end. E.g.
                // blocks 2..4 with command 62 give 1 + 3 + end telegrams.
                assignSequenceNo(getRepeatInitCmd(command2))
                var j = blockStart
                while (j <= blockEnd) {
                    assignSequenceNo(getRepeatCmd(command3))
                    j++
                }
                val endCommand: SelfProgrammerTelegram? = getEndCmd(command4)
                if (endCommand != null) {
                    assignSequenceNo(endCommand)
                }
            }
            i++
        }
        log(TAG, "Queue Size: " + queue.size)
        // The total queue size is reported as the number of steps for progress.
        callback?.onSelfProgrammerStart(queue.size)
    }

    private fun getStartSequenceCmd(type: Byte): SelfProgrammerTelegram {
        return if (type == 59.toByte()) {
            SelfProgrammerProtocolHelper.cmdInitSequence()
        } else SelfProgrammerProtocolHelper.cmdNextSequence()
    }

    /**
     * A verify init carries fileSum, so initializeSelfProgrammer must have run first.
     */
    private fun getRepeatInitCmd(type: Byte): SelfProgrammerTelegram {
        return if (type == 62.toByte()) {
            SelfProgrammerProtocolHelper.cmdInitClear()
        } else if (type == 63.toByte()) {
            SelfProgrammerProtocolHelper.cmdInitProgram()
        } else if (type == 69.toByte()) {
            SelfProgrammerProtocolHelper.cmdVerifyInit(fileSum)
        } else SelfProgrammerProtocolHelper.cmdReset()
    }

    /**
     * Command 65 packs the next pageSize file bytes into a program telegram; any other value not
     * listed yields a resume telegram with the short timeout.
     */
    private fun getRepeatCmd(type: Byte): SelfProgrammerTelegram {
        return if (type == 70.toByte()) {
            SelfProgrammerProtocolHelper.cmdVerify()
        } else if (type == 65.toByte()) {
            var i: Int
            val data = ByteArray(pageSize)
            i = fileProgress
            while (i < fileProgress + pageSize) {
                // Bytes past fileSize are padded with 0xFF, matching the fill value used in
                // fileSum.
                data[i - fileProgress] = if (i >= fileSize) 0xFF.toByte() else fileBytes[i]
                i++
            }
            fileProgress += pageSize
            SelfProgrammerProtocolHelper.cmdProgram(data)
        } else if (type == 64.toByte()) {
            SelfProgrammerProtocolHelper.cmdClearBlock()
        } else {
            val tgm = SelfProgrammerProtocolHelper.cmdResume()
            tgm.isLargeDelay = false
            tgm
        }
    }

    private fun getEndCmd(type: Byte): SelfProgrammerTelegram? {
        return if (type == 66.toByte()) {
            SelfProgrammerProtocolHelper.cmdSetBootBlock()
        } else if (type == 67.toByte()) {
            SelfProgrammerProtocolHelper.cmdSetApplicationBlock()
        } else if (type == 71.toByte()) {
            SelfProgrammerProtocolHelper.cmdVerifyEnd()
        } else null
    }

    /**
     * Resets queue, numbering, file offset and timer for a fresh run. state, doPause, sendingMac
     * and retryCount are not touched.
     */
    private fun clearSequence() {
        cancelTimer()
        queue.clear()
        inProgress = null
        fileProgress = 0
        retryCounter = 0
        sequenceNo = 0
        for (i in 0..255) {
            sentBySeqNo[i] = null
        }
    }

    override fun onDeviceReady() {
        // Any leftover run is cleared, and the soft reboot follows after 500 ms on the main
        // thread.
        clearSequence()
        log(TAG, "onDeviceReady")
        val handler = Handler(Looper.getMainLooper())
        handler.postDelayed({ sendSoftReboot() }, 500)
    }

    override fun onReceivedData(data: ByteArray) {
        receivedData(data)
    }

    override fun onConnectionFailed(message: String) {
        updateFailed(message)
    }

    override fun onSendingSuccess(bytesToString: String) {
        log(TAG, "Sending Tgm Success:" + bytesToString)
    }

    override fun onSendingFailed(bytesToString: String) {
        // Only large-delay telegrams, which have no timeout, are resent here after 170 ms.
        if (inProgress?.isLargeDelay == true)
            scheduleTimer(170) {
                log(TAG, "Retry Telegram:$inProgress")
                retry()
            }
    }

    override fun onDisconnect() {
        callback?.showError("Dongle disconnected. Trying to connect dongle")
    }

    private fun sendSoftReboot() {
        val softRebootCmd = GeniRSLP.createSoftReboot()
        val builder = GeniBuilder(
            softRebootCmd.startDelimiter,
            1.toByte(), softRebootCmd.destinationAddress
        )
        builder.copyPayloadFrom(softRebootCmd)
        val tgm = builder.asTelegram()
        log(TAG, "Sending soft reboot command:$tgm")
        state = SelfProgrammerState.SelfProgrammerSoftReboot
        if (renesasDevice != null) {
            renesasDevice.sendGeniData(tgm.bytes)
        }
        // Without an acknowledge within 400 ms, programming starts anyway. The check runs on the
        // main thread, so an acknowledge that already started programming leaves state past
        // SoftReboot.
        scheduleTimer(400) {
            Handler(Looper.getMainLooper()).post {
                if (state == SelfProgrammerState.SelfProgrammerSoftReboot) startSelfProgrammer(fileName)
            }
        }
    }

    /**
     * De-wrap the telegram. Return either a valid response, ignore or repeat the command.
     */
    @Synchronized
    private fun processWrapperTgm(data: ByteArray): ByteArray? {
        // Frames with first byte 115 are wrapped, with an error code at byte 3; frames with first
        // byte 114 pass through whole.
        if (data.isEmpty()) return null
        if (data[0] == 115.toByte()) {
            if (data.size < 4) return null
            val error = data[3]

            if (error == 0.toByte()) {
                //Handle good response
                val end = toInteger(data[1]) - 1
                if (end < 4 || end > data.size) return null
                return data.copyOfRange(4, end)
            } else {
                //Handle error
                if (error == 2.toByte()) {
                    // Error 2 puts the current telegram back at the front. inProgress becomes the
                    // telegram with the previous number, wrapping 0 to slot 254, so the current
                    // telegram's pending timeout no longer fires.
                    if (inProgress != null) {
                        //Repeat the command
                        queue.addFirst(inProgress!!)
                        var seqNo: Int = toInteger(inProgress!!.bytes[2])
                        if (seqNo == 0) {
                            seqNo = 255
                        }
                        inProgress = sentBySeqNo[seqNo - 1]
                        return null
                    }
                }

                //Exit sequence, or restart it with a soft reboot.
                if (inProgress == null || inProgress!!.isLargeDelay) {
                    // Reached only when nothing is in progress or a large-delay telegram is. Codes
                    // 1, 3, 4 and 5 restart from a soft reboot; other codes end the update. With a
                    // short-timeout telegram in progress, the error is dropped and its timer
                    // handles it.
                    if (error == 3.toByte() || error == 4.toByte() ||
                        error == 5.toByte() || error == 1.toByte()
                    ) {
                        log(TAG, "Update failed. Error code:" + hex(error))
                        log(TAG, "Restarting the sequence")
                        callback?.showError("Error occurred. Error code:" + hex(error) + ". Restarting the update")
                        clearSequence()
                        sendSoftReboot()
                    } else {
                        updateFailed("Error code:" + hex(error))
                    }
                }
            }
        } else if (data[0] == 114.toByte()) {
            return data
        }

        return null
    }

    /**
     * Only single-digit values are zero-padded and uppercased: 0x0a gives "0x0A", but 0xab stays
     * "0xab".
     */
    private fun hex(b: Byte): String {
        var str = Integer.toHexString(b.toInt() and 0xFF)
        if (str.length < 2) str = "0$str".uppercase(Locale.getDefault())
        return "0x$str"
    }

    @Synchronized
    private fun assignSequenceNo(tgm: SelfProgrammerTelegram) {
        assignSequenceNo(tgm, sequenceNo)
        // The counter wraps to 0..254: 254 becomes 255 % 255 = 0.
        sequenceNo = ++sequenceNo % SELFPROGRAMER_MAX_SEQNO_LIMIT
    }

    /**
     * Apply the sequence number to the telegram and put it on the queue.
     */
    @Synchronized
    private fun assignSequenceNo(tgm: SelfProgrammerTelegram, seqNo: Int) {
        // The wrapped copy, not the passed telegram, is the one queued and later sent.
        val seqTgm = tgm.applyWrapper(seqNo.toByte())
        queue.add(seqTgm)
    }

    @Synchronized
    fun log(logMessageTag: String, logMessage: String) {
        if (ENABLE_LOG) {
            Log.d(logMessageTag, logMessage)
        }
    }

    private fun toInteger(value: Byte): Int {
        return value.toInt() and 0xFF
    }

    /**
     * Positions past fileSize read as 0xFF, so the last partial word is padded.
     */
    private fun fileByteAt(index: Int): Int =
        if (index < fileSize) toInteger(fileBytes[index]) else 0xFF

    private fun unregisterReceiver() {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver)
    }

    inner class BLEDataReceiver : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {
            // The filter already limits the action; this check repeats it.
            if (intent.action == "com.soldarel.bnp.blehandler.action.didReceiveDataFromGFPeripheral")
                handleBLEData(intent)
        }

        private fun handleBLEData(intent: Intent) {
            // Broadcasts without the byte-array extra are ignored.
            val data = intent.getByteArrayExtra("com.soldarel.bnp.blehandler.extra.GENITgm")
            data?.let { receivedData(it) }
        }
    }

    companion object {
        private const val TAG: String = "MI301_RENESAS";

        /**
         * While false, log() writes nothing.
         */
        private const val ENABLE_LOG: Boolean = false

        /**
         * How many times should a command be retried
         */
        private const val NUMBER_OF_RETRIES = 100

        /**
         * The length of sequences for the renesas micro chip
         */
        private const val SEQ_LENGTH = 22

        /**
         * The size of the flash memory.
         */
        private const val DEVICE_SIZE = 261104;

        /**
         * Sequence numbers run 0..254, since assignSequenceNo takes the remainder by this value.
         */
        private const val SELFPROGRAMER_MAX_SEQNO_LIMIT = 255;

    }

}
