/*
 * Runs the screen that starts a dongle firmware update through RenesasFirmwareUpdateService and
 * shows its progress. The update button calls updateRenesas, which captures the gateway address,
 * disconnects the peripheral, starts the service in the foreground and binds to it. Once
 * connected, the widget registers itself as listener and calls startUpdate, with one delayed retry
 * if onUpdateStarted has not arrived. The service's callbacks drive the progress bar and the
 * result dialogs on the UI thread, and each dialog's OK button unbinds and finishes the widget.
 * The isBackEnabled, isProgress and isUpdateStarted flags are shared between the click path, the
 * focus callbacks and the service callbacks.
 */
package com.obnefen.r10k.gui

import android.bluetooth.BluetoothDevice
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat

import com.soldarel.blehandler.BleHandler
import com.soldarel.go.R
import com.obnefen.adobeanalytics.TrackerUtils
import com.obnefen.r10k.Log
import com.obnefen.r10k.R10kActionBar
import com.obnefen.r10k.bt.BLEUtils
import com.obnefen.r10k.renesas.RenesasFirmwareUpdateService
import com.obnefen.r10k.renesas.RenesasUpdateListener

import java.text.DecimalFormat

/**
 * mBleUtils may be null, and its scan stop is then skipped; isBleUpdateAvailable only swaps the
 * advice text shown before the update starts.
 */
class MIRenesasUpdateWidget(
    gc: GuiContext,
    id: Int,
    private val mBleUtils: BLEUtils?,
    private val isBleUpdateAvailable: Boolean = false
) : GuiWidget(gc, "MI02_update.title", id), RenesasUpdateListener {
    /**
     * Null until onServiceConnected runs, and set back to null by doUnbindService; every use is
     * guarded with ?. except those inside the connection callbacks.
     */
    private var binder: RenesasFirmwareUpdateService.RenesasBinder? = null
    private var conn: ServiceConnection? = null
    /**
     * These lateinit views are assigned in showAsRootWidget, so progress callbacks that arrive
     * before it has run would throw UninitializedPropertyAccessException.
     */
    private lateinit var progressValueText: TextView
    private lateinit var progressBarImage: ImageView
    private lateinit var progressContainer1: View
    /**
     * Set false from the start click, or onUpdateStarted, until success or failure; while false,
     * back presses are swallowed and onGainingFocus runs its recovery path.
     */
    private var isBackEnabled = true
    private lateinit var updateLayout: ViewGroup
    /**
     * Set true by every progress update and cleared on focus gain, success and failure, so
     * onGainingFocus can tell whether progress resumed within its 500 ms window.
     */
    private var isProgress = false
    /**
     * Only onUpdateStarted sets this, and nothing here clears it, so once started no further
     * retries are scheduled for this widget instance.
     */
    private var isUpdateStarted = false

    override fun getAppKind(): App {
        return App.REMOTE
    }

    override fun showAsRootWidget(rootLayout: ViewGroup) {
        super.showAsRootWidget(rootLayout);
        mBleUtils?.stopScanForGFPeripherals(gc)

        updateLayout =
            inflateViewGroup(R.layout.mi_firmware_update_widget, rootLayout)
        progressBarImage = updateLayout.findViewById<ImageView>(R.id.firmware_progress_bar)
        progressValueText = updateLayout.findViewById<TextView>(R.id.firmware_percentage_value)
        isProgress = false
        progressContainer1 = updateLayout.findViewById(R.id.firmware_progress_container1)
        val firmwareText = updateLayout.findViewById<TextView>(R.id.firmware_text)

        // versinfo starts the update; the second button, force, is always hidden on this screen
        // and in enableProgressView.
        val versinfo = updateLayout.findViewById<Button>(R.id.firmware_update_one_button)
        val force = updateLayout.findViewById<Button>(R.id.firmware_update_one_button1)

        if (isBleUpdateAvailable) {
            firmwareText.setText(R.string.MI02_two_upgrade_advise_label)
        }

        TrackerUtils.getTrackerInstance().trackPage("DongleFirmwareUpdateScreenShown")
        versinfo.setOnClickListener {
            updateRenesas()
        }

        force.visibility = View.GONE
    }

    /**
     * The default action bar entries are cleared, leaving only the hardware back key, which
     * onBackPressed gates.
     */
    override fun getActionBar(defBar: R10kActionBar): R10kActionBar {
        val result = super.getActionBar(defBar)
        result.clear()
        return result
    }

    /**
     * Acts only while the progress container is still GONE, so the page is tracked and the text
     * replaced once, however many progress updates arrive. It also re-enables the GUI that
     * updateRenesas disabled.
     */
    fun enableProgressView() {
        val lay = updateLayout.findViewById<View>(R.id.firmware_progress_container)

        if (lay.visibility == View.GONE) {
            TrackerUtils.getTrackerInstance().trackPage("DongleFirmwareProgressScreenShown")
            gc.setDisableEntireGui(false)
            val firmwareText = updateLayout.findViewById<TextView>(R.id.firmware_text)

            val versinfo = updateLayout.findViewById<Button>(R.id.firmware_update_one_button)
            val force = updateLayout.findViewById<Button>(R.id.firmware_update_one_button1)
            versinfo.visibility = View.GONE
            force.visibility = View.GONE
            lay.visibility = View.VISIBLE
            firmwareText.setText(R.string.MI02_self_programming_label)
        }

    }

    /**
     * Always reports the key as consumed, even when isBackEnabled blocks finishing.
     */
    override fun onBackPressed(): Boolean {
        onActionbarBackPressed()
        return true
    }

    fun onActionbarBackPressed() {
        if (isBackEnabled) gc.widgetFinished()
    }


    /**
     * Reattaches the listener that onLoosingFocus removed. If an update is running, the GUI is
     * locked for 500 ms; when no progress arrives in that time, the fly-in menu comes back and 500
     * ms later the in-progress flag is cleared and a dongle connection requested.
     */
    override fun onGainingFocus() {

        Log.d("GuiWidget", "onGainingFocus")
        isProgress = false
        gc.disableFlyInMenu()
        binder?.setListener(this)

        if (!isBackEnabled) {
            Log.d("GuiWidget", "isBackEnabled:" + isBackEnabled)
            gc.setDisableEntireGui(true)
            Handler(Looper.getMainLooper()).postDelayed({
                // Example: focus returns at 0 ms and a progress update lands at 300 ms, so
                // isProgress is true at 500 ms and no reconnection is attempted.
                if (!isProgress) {
                    gc.enableFlyInMenu()
                    //wait for FlyingMenu effect
                    Handler(Looper.getMainLooper())
                        .postDelayed(
                            {
                                Log.d("GuiWidget", "<< requestDongleConnection >>>")
                                gc.setFirmwareUpdateInProgress(false)
                                gc.requestDongleConnection()
                                gc.leavePump()
                            }, 500
                        )
                }
                // Runs whether or not progress arrived, so the 500 ms lock set above always ends.
                gc.setDisableEntireGui(false)
            }, 500)

        }
    }

    /**
     * Detaches the widget from the binder while another screen has focus; onGainingFocus attaches
     * it again.
     */
    override fun onLoosingFocus() {
        gc.enableFlyInMenu()
        binder?.removeListener()
    }

    /**
     * The gateway address is read before disconnectGFPeripheral and passed to startUpdate; with no
     * handler or no connected gateway the update still proceeds with a null address.
     */
    private fun updateRenesas() {
        TrackerUtils.getTrackerInstance().trackEvent("DongleFirmwareStartClicked")
        gc.setDisableEntireGui(true)
        isBackEnabled = false
        var address: String? = null
        var gfbGatway: BluetoothDevice? = null
        var mBleHandler: BleHandler? = BLEUtils.getInstance().getBleHandler(gc)
        if (mBleHandler != null) {
            gfbGatway =
                mBleHandler.getConnectedGFBGateway()?.getGFBGateway()
        }
        if (gfbGatway != null) {
            address = gfbGatway.getAddress()
        }

        mBleHandler=BLEUtils.getInstance().getBleHandler(gc)
        mBleHandler?.disconnectGFPeripheral()

        val startIntent = Intent(gc.context, RenesasFirmwareUpdateService::class.java)
        // The service is started before it is bound, so it is a started service and unbinding in
        // doUnbindService does not by itself stop it.
        ContextCompat.startForegroundService(gc.context, startIntent)
        doBindService(address)
    }

    /**
     * Same sequence as the no-argument overload, but also puts the given version string into the
     * start intent under the key "version".
     */
    private fun updateRenesas(version: String) {
        TrackerUtils.getTrackerInstance().trackEvent("DongleFirmwareStartClicked")
        gc.setDisableEntireGui(true)
        isBackEnabled = false
        var address: String? = null
        var gfbGatway: BluetoothDevice? = null
        var mBleHandler: BleHandler? = BLEUtils.getInstance().getBleHandler(gc)
        if (mBleHandler != null) {
            gfbGatway =
                mBleHandler.getConnectedGFBGateway()?.getGFBGateway()
        }
        if (gfbGatway != null) {
            address = gfbGatway.getAddress()
        }

        mBleHandler=BLEUtils.getInstance().getBleHandler(gc)
        mBleHandler?.disconnectGFPeripheral()

        val startIntent = Intent(gc.context, RenesasFirmwareUpdateService::class.java)
        startIntent.putExtra("version",version)
        ContextCompat.startForegroundService(gc.context, startIntent)
        doBindService(address)
    }

    // Retries starting the update while it has not been reported as started
    private fun recheckUpdateStarted(deviceAddress: String?) {
        // Example: connected at 0 ms, the first startUpdate runs at once, the check runs at 500
        // ms, and if no start was reported a second call goes out at about 1000 ms. Nothing
        // reschedules this check, so it gives a single retry.
        if (!isBackEnabled && !isUpdateStarted) {
            Handler(Looper.getMainLooper()).postDelayed({
                binder!!.startUpdate(
                    deviceAddress,
                    gc
                )
            }, 500)
        }
    }

    /**
     * Listener removal comes before clearing binder, since afterwards the binder reference is
     * gone; conn is unbound only if still set.
     */
    private fun doUnbindService() {
        binder?.removeListener()
        binder = null
        conn?.let { gc.context.unbindService(it) }
        conn = null
    }

    private fun doBindService(deviceAddress: String?) {
        try {
            conn = object : ServiceConnection {
                override fun onServiceConnected(name: ComponentName, service: IBinder) {
                    // The cast assumes the service returns its own RenesasBinder from onBind and
                    // would throw ClassCastException otherwise.
                    binder = service as RenesasFirmwareUpdateService.RenesasBinder
                    binder!!.setListener(this@MIRenesasUpdateWidget)
                    binder!!.startUpdate(deviceAddress, gc)
                    val handler: Handler = Handler(Looper.getMainLooper())
                    handler.postDelayed({
                        recheckUpdateStarted(
                            deviceAddress
                        )
                    }, 500)
                }

                override fun onServiceDisconnected(name: ComponentName) {
                    Log.d("GuiWidget", "onServiceDisconnected....")
                    // binder is only set in onServiceConnected and cleared by doUnbindService.
                    binder?.removeListener()
                    // Only conn is cleared here, so a later doUnbindService skips unbindService
                    // while binder stays set.
                    conn = null
                }
            }
            val ctx = gc.context
            val intent = Intent(gc.context, RenesasFirmwareUpdateService::class.java)

            // Without BIND_AUTO_CREATE this binding relies on the service that
            // startForegroundService has just started.
            ctx.bindService(intent, conn!!, Context.BIND_IMPORTANT)
        } catch (ex: Exception) {
            // Failures are only logged and not rethrown, and the flags and GUI lock set by
            // updateRenesas stay as they are.
            Log.e("GuiWidget", "Exception doBindService :" + ex.message)
        }
    }

    /**
     * Example: a container 400 px wide and percent 37.5 give the text "37.5%", a bar 150 px wide
     * and a label left margin of 150 px, so the label follows the bar's end.
     */
    override fun onProgressUpdate(percent: Float) {
        gc.runOnUiThread(Runnable {
            gc.setFirmwareUpdateInProgress(true)
            enableProgressView()

            val DF = DecimalFormat("0.0")
            val newText = DF.format(percent).toString() + "%"
            progressValueText.setText(newText);

            val params: LinearLayout.LayoutParams =
                LinearLayout.LayoutParams(progressBarImage.getLayoutParams())
            val containerWdith = progressContainer1.width
            // The width is read at each update, and a container not yet laid out has width 0 and
            // gives a zero-width bar.
            params.width = ((containerWdith) * (percent / 100.0f)).toInt()

            progressBarImage.setLayoutParams(params)
            progressBarImage.invalidate()

            val marginValue: Int = ((progressContainer1.width) * (percent / 100.0f)).toInt()

            val layoutParams: FrameLayout.LayoutParams =
                FrameLayout.LayoutParams(progressValueText.getLayoutParams())
            layoutParams.setMargins(marginValue, 0, 0, 0)

            isProgress = true
            progressValueText.setLayoutParams(layoutParams);
            progressValueText.invalidate();
        })
    }

    /**
     * The flags are reset on the calling thread before the dialog is built on the UI thread. OK
     * schedules the reconnection 500 ms later, then unbinds and finishes the widget.
     */
    override fun onUpdateSuccess() {
        isProgress = false
        isBackEnabled = true
        gc.runOnUiThread(Runnable {
            gc.setFirmwareUpdateInProgress(false)
            val dialogbox: R10kDialog = gc.createDialog()
            dialogbox.setTitle(R.string.wn_MI02_update_title)
            dialogbox.setText(R.string.MI02_self_programming_success)
            dialogbox.setTextAtCenter()
            dialogbox.setYesButtonText(R.string.ok)
            dialogbox.setYesListener {
                Handler(Looper.getMainLooper())
                    .postDelayed(
                        {
                            gc.requestDongleConnection()
                        }, 500
                    )
                TrackerUtils.getTrackerInstance().trackEvent("DongleFirmwareSuccessDialogOkClicked")
                dialogbox.hide()
                doUnbindService()
                gc.widgetFinished()
            };

            dialogbox.show()
        })
    }

    override fun onUpdateFailed(message: String) {
        isProgress = false
        isBackEnabled = true
        gc.runOnUiThread(Runnable {
            gc.setFirmwareUpdateInProgress(false)
            val dialogbox: R10kDialog = gc.createDialog()
            dialogbox.setTitle(R.string.wn_MI02_update_title)
            // The service's message is shown on its own line below the localized failure text.
            dialogbox.setText(
                gc.context.getString(R.string.MI02_self_programming_failed) + "\n" + message
            )
            dialogbox.setTextAtCenter()
            dialogbox.setYesButtonText(R.string.ok)
            dialogbox.setYesListener {
                Handler(Looper.getMainLooper())
                    .postDelayed(
                        {
                            gc.requestDongleConnection()
                        }, 500
                    )
                TrackerUtils.getTrackerInstance()
                    .trackEvent("DongleFirmwareFailiureDialogOkClicked")
                dialogbox.hide()
                doUnbindService()
                gc.widgetFinished()
            };
            dialogbox.show()
        })
    }

    /**
     * Also stops the pending retry in recheckUpdateStarted from calling startUpdate again.
     */
    override fun onUpdateStarted() {
        isBackEnabled = false
        isUpdateStarted = true
    }

    override fun showError(error: String) {
        // "reconnect" matches regardless of case and surrounding whitespace and requests a
        // connection on the calling thread; any other text is shown as a short toast on the UI
        // thread.
        if (error.trim().equals("reconnect", ignoreCase = true)) {
            gc.requestDongleConnection();
        }else{
            gc.runOnUiThread(Runnable { Toast.makeText(gc.context, error, Toast.LENGTH_SHORT).show() })

        }

    }

    /**
     * Always true, so this screen is allowed to continue while no dongle is connected.
     */
    override fun shouldContinueWithoutDongle(): Boolean {
        return true
    }


}
