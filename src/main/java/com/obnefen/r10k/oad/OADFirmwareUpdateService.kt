/*
 * Runs a firmware over-the-air update on a Bluetooth device from a bound foreground service,
 * driving a TIOADEoadClient. A caller binds, sets an OADUpdateListener through OADBinder, then
 * calls startUpdate with a device or with an address. The address path scans for the matching
 * gateway and hands it to startOADUpdate. The client reports back through oadStatusUpdate and
 * oadProgressUpdate, which forward to the listener and refresh the notification. isUpdating keeps
 * a second client from starting, and onComplete clears it and stops the service.
 */
package com.obnefen.r10k.oad

import android.app.NotificationManager
import android.app.Service
import android.bluetooth.BluetoothDevice
import android.content.Context
import android.content.Intent
import android.os.Binder
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.util.Log

import androidx.core.app.NotificationCompat

import com.soldarel.blehandler.GFBGateway
import com.ti.ti_oad.TIOADEoadClient
import com.ti.ti_oad.TIOADEoadClientProgressCallback
import com.ti.ti_oad.TIOADEoadDefinitions
import com.obnefen.r10k.BackgroundServiceLimitsUtils
import com.obnefen.r10k.bt.BLEUtils
import com.obnefen.r10k.bt.geni.BLEScanListener
import com.obnefen.r10k.bt.geni.BLEScanner
import com.obnefen.r10k.gui.GuiContext

class OADFirmwareUpdateService : Service(), TIOADEoadClientProgressCallback {
    
    /**
     * Built in onCreate and returned by every onBind.
     */
    private lateinit var binder: OADBinder
    /**
     * A new client is made on each accepted startOADUpdate, so oadStatusUpdate can only call
     * client.start after that call has run.
     */
    private lateinit var client: TIOADEoadClient
    /**
     * Set once the client is initialized and cleared in onComplete; the binder's timeout and scan
     * also read it to tell whether a transfer has begun.
     */
    private var isUpdating = false
    /**
     * Set and cleared through OADBinder; every call on it is null-safe, so events are dropped
     * while no listener is attached.
     */
    internal var listener: OADUpdateListener? = null

    private lateinit var notification: NotificationCompat.Builder
    private lateinit var notificationManager: NotificationManager

    internal val TAG = "OADFirmwareUpdateService"

    private val notificationId = 104

    override fun onCreate() {
        super.onCreate()
        binder = OADBinder()
        // Entering the foreground here, before any update, also sets notification and
        // notificationManager, which progressNotify and updateResult need.
        showNotify()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // START_STICKY asks the system to recreate the service if it is killed.
        return Service.START_STICKY
    }

    override fun onBind(intent: Intent?): IBinder? {
        return binder
    }

    fun showNotify() {
        val notifyId = BackgroundServiceLimitsUtils.getNotificationId(notificationId)

        notification = BackgroundServiceLimitsUtils.getNotificationFMBuilder(
            baseContext,
            "MI301 update",
            "MI301 update in progress"
        )
        notification.setOngoing(false)
        notificationManager =
            getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The builder kept in notification is reused by progressNotify for each progress step.
        startForeground(notifyId, notification.build())
    }

    fun updateResult(title: String, msg: String) {
        val notifyId = BackgroundServiceLimitsUtils.getNotificationId(notificationId)
        
        notification = BackgroundServiceLimitsUtils.getNotificationFMBuilder(
            baseContext,
            title,
            msg
        )
        notification.setOngoing(false)
        // onComplete calls this after stopForeground(true) has removed the ongoing notification,
        // so the result is posted as a separate notification.
        notificationManager.notify(notifyId, notification.build())
    }

    fun progressNotify(progress: Float) {
        // The bar is capped at 100 and truncates the float, so 42.7 shows a bar at 42 with the
        // text "42.7%".
        notification.setProgress(100, progress.toInt(), false)
        notification.setContentTitle("Updating MI301")
        // String.format uses the default locale, so the decimal separator can be a comma.
        notification.setContentText(String.format("%.1f", progress) + "%")
        notificationManager.notify(notificationId, notification.build())
    }

    internal fun startOADUpdate(device: BluetoothDevice?) {

        Log.d(TAG, "startOADUpdate :" + getFileName())

        // A null device fails at once; a call while isUpdating is true is ignored without telling
        // the listener.
        if (device != null) {
            if (!isUpdating) {
                client = TIOADEoadClient(this)
                // Initialization only prepares the client; the transfer starts when
                // oadStatusUpdate receives tiOADClientReady.
                client.initializeTIOADEoadProgrammingOnDevice(device, this)
                isUpdating = true
            }
        } else {
            listener?.onUpdateFailed("Invalid device")
        }

    }

    /**
     * currentBlock is not used; only the percentage reaches the listener and the notification.
     */
    override fun oadProgressUpdate(percent: Float, currentBlock: Int) {
        listener?.oadProgressUpdate(percent)
        progressNotify(percent)
    }

    private fun onComplete(title: String, msg: String) {
        isUpdating = false
        // The foreground notification is removed before updateResult posts the outcome.
        stopForeground(true)
        stopSelf()
        updateResult(title, msg)
    }
    
    override fun oadStatusUpdate(status: TIOADEoadDefinitions.oadStatusEnumeration?) {
        // A null status throws NullPointerException here.
        status!!
        // Only the five statuses checked below act; any other status leaves the service unchanged.
        if (status == TIOADEoadDefinitions.oadStatusEnumeration.tiOADClientReady) {
            client.start(getFileName())
        }
        if (status == TIOADEoadDefinitions.oadStatusEnumeration.tiOADClientFileIsNotForDevice) {
            listener?.onUpdateFailed("Invalid BIN file")
            onComplete("Dongle update failed", "Invalid BIN file")
        }
        if (status == TIOADEoadDefinitions.oadStatusEnumeration.tiOADClientCompleteDeviceDisconnectedDuringProgramming) {
            listener?.onUpdateFailed("Dongle disConnection. Please try again")
            onComplete("Dongle update failed", "Dongle disConnected. Please try again")
        }
        if (status == TIOADEoadDefinitions.oadStatusEnumeration.tiOADClientConnectTimeout) {
            listener?.onUpdateFailed("Connection timeout")
            onComplete("Dongle update failed", "Connection timeout. Please try again")
        }
        if (status == TIOADEoadDefinitions.oadStatusEnumeration.tiOADClientCompleteFeedbackOK) {
            listener?.onCompleted()
            onComplete("Dongle updated successfully", "")
        }
    }

    private fun getFileName(): String {
        return FILE_NAME
    }

    inner class OADBinder : Binder() {
        /**
         * mCount counts scan reports and isFind records a match; startUpdate with an address
         * resets both.
         */
        var mCount = 0
        var isFind = false
        /**
         * Serves as both the report limit and the timeout in seconds: 30 reports, or a 30 × 1000 =
         * 30000 ms delay.
         */
        var MAX_RETRY = 30

        fun setListener(listener: OADUpdateListener) {
            Log.d(TAG, "setListener ")
            this@OADFirmwareUpdateService.listener = listener
        }

        fun removeListener() {
            Log.d(TAG, "removeListener ")
            this@OADFirmwareUpdateService.listener = null
        }

        fun startUpdate(device: BluetoothDevice?) {
            this@OADFirmwareUpdateService.startOADUpdate(device)
        }

        /**
         * Runs once the scan has had the time of its MAX_RETRY reports (one a second) after
         * startUpdate. If no transfer has begun and the scan has not reported once by then, it
         * reports a connection failure and stops the service. A scan that reports finds the device
         * or gives up itself after MAX_RETRY reports.
         */
        fun handleBTError() {
            Log.d(
                TAG, "handleBTError.......isUpdating:"
                        + isUpdating + "; mCount:"
                        + mCount + ";"
            )
            if (!isUpdating && mCount == 0) {
                Log.d(TAG, "handleBTError....... <<<< GOT >>>>")
                this@OADFirmwareUpdateService.listener?.onUpdateFailed("Fail to connect")
                this@OADFirmwareUpdateService.stopSelf()
            }
        }

        fun startUpdate(deviceAddress: String?, gc: GuiContext) {

            mCount = 0
            isFind = false

            // The timer is posted before the scan starts and always fires; if the scan has
            // reported or a transfer is running, it does nothing.
            Handler(Looper.getMainLooper()).postDelayed({
                // The scan is stopped only when it never reported, since a reporting scan stops
                // itself.
                if (!isUpdating && mCount == 0) {
                    BLEScanner.getInstance(this@OADFirmwareUpdateService).stopScan(gc)
                }
                handleBTError()
            }, MAX_RETRY * 1000L)

            // Without a BLE handler no scan starts, and the listener only gets "reconnect"; the
            // timer then reports "Fail to connect" after 30 s.
            if (BLEUtils.getInstance().getBleHandler(gc) != null) {
                BLEScanner.getInstance(this@OADFirmwareUpdateService)
                    .startScan(
                        object : BLEScanListener {
                            override fun onDongleListUpdate(dongleList: ArrayList<GFBGateway>) {

                                // Every report counts, whether or not it holds the device.
                                mCount++
                                Log.d(TAG, "startScan <$mCount>")

                                // The first gateway with the requested address that is still in
                                // range is taken.
                                val gateway = dongleList.firstOrNull {
                                    it.gfbGateway.address == deviceAddress && !it.isOutOfRange
                                }

                                gateway?.also {
                                    isFind = true
                                    Log.d(TAG, "found device ")
                                    BLEScanner.getInstance(this@OADFirmwareUpdateService)
                                        .stopScan(gc)
                                    this@OADFirmwareUpdateService.listener?.onUpdate("Device found")
                                    // A repeated match in a later report is ignored by
                                    // startOADUpdate while isUpdating is true.
                                    this@OADFirmwareUpdateService.startOADUpdate(it.gfbGateway)
                                }

                                // With MAX_RETRY of 30 this fires once, on the 15th report, even
                                // if the device was already found.
                                if (mCount == MAX_RETRY / 2) {
                                    Log.d(TAG, "reconnect....")
                                    this@OADFirmwareUpdateService.listener?.onUpdate("reconnect")
                                }

                                // After 30 reports without a match the scan stops and the listener
                                // is told the connection failed.
                                if (mCount >= MAX_RETRY && !isFind) {
                                    BLEScanner.getInstance(this@OADFirmwareUpdateService)
                                        .stopScan(gc)
                                    this@OADFirmwareUpdateService.listener?.also { listen ->
                                        listen.onUpdateFailed("Fail to connect")
                                        this@OADFirmwareUpdateService.stopSelf()
                                    }
                                }

                            }

                        }, gc
                    )
            } else {
                Log.d(TAG, "Handler null....")
                this@OADFirmwareUpdateService.listener?.onUpdate("reconnect")
            }
        }


    }

    companion object {
        /**
         * Passed by getFileName to client.start and written to the log.
         */
        const val FILE_NAME = "T_RELEASE_20210928_MI301mk2_CC2652_OAD_v6.0.0.bin"
        const val MI_OAD_VERSION = "6.0.0"
    }

}
