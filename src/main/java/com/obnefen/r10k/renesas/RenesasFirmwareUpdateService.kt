/*
 * Runs a firmware update for a Bluetooth device as a foreground service. A bound client gets a
 * RenesasBinder, sets a RenesasUpdateListener and calls startUpdate. That scans for the device by
 * address, and once it is seen in range, startRenesasUpdate builds a SelfProgrammerProtocol,
 * registers this service as its RenesasProgressCallback and starts it. Progress and the final
 * result come back through the callback methods, which pass them on to the listener and to the
 * notification. The isUpdating flag is shared by the binder and the callbacks, and it keeps a
 * second update from starting while one runs.
 */
package com.obnefen.r10k.renesas

import android.app.NotificationManager
import android.app.Service
import android.bluetooth.BluetoothDevice
import android.content.Intent
import android.os.Binder
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.util.Log
import androidx.core.app.NotificationCompat
import com.soldarel.blehandler.GFBGateway
import com.obnefen.r10k.BackgroundServiceLimitsUtils
import com.obnefen.r10k.bt.BLEUtils
import com.obnefen.r10k.bt.geni.BLEScanListener
import com.obnefen.r10k.bt.geni.BLEScanner
import com.obnefen.r10k.gui.GuiContext

class RenesasFirmwareUpdateService : Service(), RenesasProgressCallback {
    /**
     * Every use goes through ?., so events raised while no listener is set are dropped.
     */
    var listener: RenesasUpdateListener? = null
    private lateinit var notificationManager: NotificationManager
    private lateinit var binder: RenesasBinder
    /**
     * Set true only after a client has been built and told to start, and cleared by both result
     * callbacks. The binder and startRenesasUpdate read it to ignore repeated start requests.
     */
    private var isUpdating = false
    /**
     * Kept after an update ends and replaced only when a new update starts.
     */
    private var client: SelfProgrammerProtocol? = null
    val TAG = "RenesasFirmwareUpdateService"
    override fun onCreate() {
        super.onCreate()
        binder = RenesasBinder()
        // Goes foreground at creation, before any update is asked for, so the notification builder
        // that progressNotify uses already exists.
        showNotify()
    }

    override fun onBind(intent: Intent?): IBinder? {
        return binder
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {

        // START_STICKY asks the system to recreate the service if its process is killed; the
        // intent itself is not read.
        return START_STICKY
    }

    companion object {
        const val RENESAS_VERSION: String = "6.0.0"
        const val FILE_NAME: String = "T_RELEASE_20210928_MI301mk2_Renesas_v6.0.0.bin"
    }

    /**
     * Total reported at start. It stays 0 until onSelfProgrammerStart, and progress events are
     * ignored while it is 0, which also keeps the division below from dividing by zero.
     */
    private var size = 0
    override fun onSelfProgrammerStart(size: Int) {
        this.size = size
        listener?.onUpdateStarted()
    }

    override fun onSelfProgrammerProgress(count: Int) {
        if (this.size != 0) {
            // Example: size 1000 and count 250 give (1000 - 250) / 1000 * 100 = 75.0. Count 0
            // gives 100 and count equal to size gives 0; the float conversion keeps the fraction.
            val percentage = ((this.size.toFloat() - count) / this.size) * 100
            listener?.onProgressUpdate(percentage)
            client?.logProgress(percentage)
            progressNotify(percentage)
        }

    }

    /**
     * The listener is told first, then the flag is cleared, the foreground notification removed
     * and the service asked to stop. The result notification is posted last, after
     * stopForeground(true) has removed the ongoing one.
     */
    override fun firmwareUpgradeSuccess() {
        listener?.onUpdateSuccess()
        isUpdating = false
        stopForeground(true)
        stopSelf()
        updateResult("Renesas updated successfully","")
    }

    /**
     * Same sequence as firmwareUpgradeSuccess; the failure message goes to both the listener and
     * the notification text. startRenesasUpdate also calls it directly.
     */
    override fun firmwareUpgradeFailed(message: String) {
        listener?.onUpdateFailed(message)
        isUpdating = false
        stopForeground(true)
        stopSelf()
        updateResult("Renesas update failed",message)
    }

    override fun showError(error: String) {
        listener?.showError(error)
    }

    /**
     * Base id. showNotify and updateResult pass it through
     * BackgroundServiceLimitsUtils.getNotificationId, while progressNotify posts under it
     * directly.
     */
    private val notificationId = 102
    /**
     * Rebuilt by showNotify and by updateResult; progressNotify changes whichever builder was set
     * last.
     */
    private lateinit var notification: NotificationCompat.Builder
    private fun showNotify() {
        var notificationId = BackgroundServiceLimitsUtils.getNotificationId(this.notificationId)
        notification = BackgroundServiceLimitsUtils.getNotificationFMBuilder(baseContext, "MI301 update", "MI301 update in progress")
        notification.setOngoing(false)
        notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        startForeground(notificationId, notification.build())
    }

    private fun updateResult(title: String,msg: String) {
        var notificationId = BackgroundServiceLimitsUtils.getNotificationId(this.notificationId)
        notification = BackgroundServiceLimitsUtils.getNotificationFMBuilder(
            baseContext,
            title,
            msg
        )
        notification.setOngoing(false)
        notificationManager.notify(notificationId, notification.build())
    }


    /**
     * The bar gets the progress truncated to an Int out of 100, while the text shows one decimal,
     * so 75.46 gives a bar at 75 and the text 75.5%.
     */
    private fun progressNotify(progress: Float) {
        notification.setProgress(100, progress.toInt(), false)
        notification.setContentTitle("Updating MI301")
        notification.setContentText("${String.format("%.1f", progress)}%")
        notificationManager.notify(notificationId, notification.build())
    }

    /**
     * Returned from onBind. As an inner class it reads and writes the service's listener and
     * isUpdating, and calls startRenesasUpdate directly.
     */
    inner class RenesasBinder : Binder() {

        fun setListener(listener: RenesasUpdateListener) {
            Log.d(TAG, "setListener")
            this@RenesasFirmwareUpdateService.listener = listener
        }

        fun removeListener() {
            Log.d(TAG, "removeListener")
            this@RenesasFirmwareUpdateService.listener = null
        }

        /**
         * Passes a null GuiContext, so startRenesasUpdate builds no client and reports failure,
         * unless the device is null, which fails first.
         */
        fun startUpdate(device: BluetoothDevice?) {
            Log.d(TAG, "startUpdate..........GC Null")
            startRenesasUpdate(device, null)
        }

        /**
         * Number of scan reports since the last scan began. A value of 0 means no report yet,
         * which both the watchdog and handleBTError test.
         */
        var mCount = 0
        /**
         * Limit on scan reports and, in seconds, the watchdog delay: 30 gives a 30000 ms delay and
         * the reconnect hint at report 15.
         */
        var MAX_RETRY = 30
        /**
         * Set once the target is seen in a report, so the retry limit does not fail a device
         * already found.
         */
        var isFind = false

        fun handleBTError() {
            Log.d(TAG, "handleBTError.......isUpdating:" + isUpdating + "; mCount:" + mCount + ";")
            if (!isUpdating && mCount == 0) {
                Log.d(TAG, "handleBTError....... <<<< GOT >>>>")
                listener?.onUpdateFailed("Fail to connect")
                // Acts only if no update has begun and the scan has not reported. A running update
                // or scan is left alone.
                stopSelf()

            }
        }


        /**
         * Returns at once while an update runs. Otherwise it arms the watchdog and, if a BLE
         * handler exists for gc, resets the counters and scans, letting each report decide to
         * start, warn or give up.
         */
        fun startUpdate(deviceAddress: String?, gc: GuiContext) {
            Log.d(TAG, "startUpdate..........GC...isUpdating:" + isUpdating)
            if (isUpdating) return

            // Watchdog: if no update has started and the scan has not reported once in the time of
            // its MAX_RETRY reports (one a second) after this call, the update is failed and the
            // service stops. It is never cancelled and relies on the isUpdating and mCount checks.
            Handler(Looper.getMainLooper()).postDelayed({
                if (!isUpdating && mCount == 0) {
                    BLEScanner.getInstance(this@RenesasFirmwareUpdateService).stopScan(gc)
                }
                handleBTError()
            }, MAX_RETRY * 1000L)

            // Without a BLE handler no scan starts and only the reconnect hint is shown. The
            // watchdog armed above then fails the update after its delay if mCount is 0.
            if (BLEUtils.getInstance().getBleHandler(gc) != null) {
                mCount = 0
                isFind = false
                BLEScanner.getInstance(this@RenesasFirmwareUpdateService).startScan(
                    object : BLEScanListener {
                        override fun onDongleListUpdate(dongleList: java.util.ArrayList<GFBGateway>) {
                            mCount += 1
                            Log.d(TAG, "startScan <$mCount>")
                            val foundDongle =
                                dongleList.firstOrNull { (it.gfbGateway.address == deviceAddress && !it.isOutOfRange) }
                            foundDongle?.let {
                                isFind = true
                                Log.d(TAG, "found device ")
                                BLEScanner.getInstance(this@RenesasFirmwareUpdateService)
                                    .stopScan(gc);
                                // If the same device is reported again, the isUpdating check in
                                // startRenesasUpdate keeps a second client from being built.
                                startRenesasUpdate(it.gfbGateway, gc)
                            }

                            // With MAX_RETRY 30 this fires once, on the 15th report, since
                            // equality is tested.
                            if (mCount == (MAX_RETRY / 2)) {
                                Log.d(TAG, "reconnect....")
                                listener?.showError("reconnect")
                            }

                            // Reached on report 30 or later only if the device was never seen;
                            // isFind keeps a found device from being failed here.
                            if (mCount >= MAX_RETRY && !isFind) {
                                Log.d(TAG, "Restart Scan")
                                BLEScanner.getInstance(this@RenesasFirmwareUpdateService)
                                    .stopScan(gc);
                                listener?.onUpdateFailed("Fail to connect")
                                stopSelf()
                            }
                        }
                    },
                    gc
                )
            }else{
                Log.d(TAG, "BLE Handler null")
                listener?.showError("reconnect")

            }
        }
    }

    /**
     * Fails at once for a null device or a null gc. Otherwise, only when no update runs, it builds
     * the protocol client, subscribes this service to its callbacks, starts it and then sets
     * isUpdating.
     */
    internal fun startRenesasUpdate(device: BluetoothDevice?, gc: GuiContext?) {
        Log.d(TAG, "startRenesasUpdate :" + FILE_NAME)
        if (device == null) {
            Log.d(TAG, "Device is null :")
            firmwareUpgradeFailed("Device is null")
            return
        }
        if (!isUpdating) {
            client = if (gc != null) {
                SelfProgrammerProtocol(
                    this,
                    device,
                    device.address,
                    FILE_NAME,
                    gc
                )
            } else null
            if (client == null) {
                firmwareUpgradeFailed("GuiContext is null")
                return
            }
            // The callback is set before initRenesasUpdate so that events the client raises once
            // started reach this service.
            client?.setCallback(this)
            client?.initRenesasUpdate()
            isUpdating = true
        } else {
            Log.d(TAG, "Device in update :: $isUpdating")
        }
    }
}
