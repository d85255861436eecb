/*
 * Shows a firmware update screen for the connected gateway, starts and binds an update service,
 * and reflects that service's progress and result on screen. Tapping the update button reads the
 * gateway address, disconnects the peripheral, then starts and binds the service. On connect, the
 * widget registers as listener and asks the binder to start the update, followed by one delayed
 * repeat. Progress callbacks swap in the progress view and resize the bar, while completion or
 * failure shows a dialog whose OK button unbinds, schedules a dongle reconnection and finishes the
 * widget. isBackEnabled stays false from update start until one of those two callbacks, blocking
 * back navigation.
 */
package com.obnefen.r10k.gui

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
import com.soldarel.go.R
import com.obnefen.adobeanalytics.TrackerUtils
import com.obnefen.r10k.Log
import com.obnefen.r10k.R10kActionBar
import com.obnefen.r10k.ServiceUtils
import com.obnefen.r10k.bt.BLEUtils
import com.obnefen.r10k.oad.OADFirmwareUpdateService
import com.obnefen.r10k.oad.OADUpdateListener
import java.text.DecimalFormat

class MIFirmwareUpdateWidget(
    gc: GuiContext,
    id: Int,
    private val mBleUtils: BLEUtils,
    private val isRenesasAvailable: Boolean = false
) :
    GuiWidget(gc, "MI02_update.title", id),
    OADUpdateListener {

    /**
     * Assigned in showAsRootWidget, so enableProgressView and oadProgressUpdate must not run
     * before the widget has been shown.
     */
    private lateinit var updateLayout: ViewGroup
    private lateinit var progressBarImage: ImageView
    private lateinit var progressValueText: TextView
    private lateinit var progressContainer1: View
    /**
     * Null until onServiceConnected. The listener is re-attached on focus gain and removed on
     * focus loss.
     */
    private var binder: OADFirmwareUpdateService.OADBinder? = null
    /**
     * Non-null while a binding is registered. doUnbindService clears it before unbinding, so a
     * second call returns at once.
     */
    private var conn: ServiceConnection? = null
    /**
     * Set false when an update is started and back to true only by onCompleted or onUpdateFailed.
     * It gates back navigation and the delayed reconnection in onGainingFocus.
     */
    private var isBackEnabled = true
    /**
     * True once a progress callback has arrived since the widget was last shown or gained focus.
     */
    private var isProgress = false

    override fun getAppKind(): App {
        return App.REMOTE
    }

    override fun showAsRootWidget(rootLayout: ViewGroup) {
        super.showAsRootWidget(rootLayout)

        mBleUtils.stopScanForGFPeripherals(gc)

        updateLayout = inflateViewGroup(R.layout.mi_firmware_update_widget, rootLayout)
        progressBarImage = updateLayout.findViewById(R.id.firmware_progress_bar)
        progressValueText = updateLayout.findViewById(R.id.firmware_percentage_value)
        // Reset so progress from an earlier showing does not count for this one.
        isProgress = false

        progressContainer1 = updateLayout.findViewById(R.id.firmware_progress_container1)

        val firmwareText = updateLayout.findViewById<TextView>(R.id.firmware_text)

        val updateButton = updateLayout.findViewById<Button>(R.id.firmware_update_one_button)
        val updateToButton = updateLayout.findViewById<Button>(R.id.firmware_update_one_button1)

        // Only updateButton gets a click listener, so the no-argument updateOAD is the path
        // reachable from this screen.
        updateToButton.visibility = View.GONE

        // When the constructor flag is true, the advice text is replaced. Otherwise the layout's
        // own text stays.
        if (isRenesasAvailable) {
            firmwareText.setText(R.string.MI02_two_upgrade_advise_label)

        }

        TrackerUtils.getTrackerInstance().trackPage("DongleFirmwareUpdateScreenShown")
        updateToButton.visibility = View.GONE
        updateButton.setOnClickListener {
            updateOAD()
        }
    }

    override fun getActionBar(defBar: R10kActionBar): R10kActionBar {
        var actionBar = super.getActionBar(defBar)
        // With the action bar cleared, back navigation goes through onBackPressed only.
        actionBar.clear()
        return actionBar
    }

    /**
     * Called on every progress update, but the GONE check lets the page tracking and view swap run
     * only once per showing. It also re-enables the GUI that updateOAD disabled.
     */
    fun enableProgressView() {
        val progressContainer = updateLayout.findViewById<View>(R.id.firmware_progress_container)
        if (progressContainer.visibility == View.GONE) {
            TrackerUtils.getTrackerInstance().trackPage("DongleFirmwareProgressScreenShown")
            gc.setDisableEntireGui(false)
            val firmwareText = updateLayout.findViewById<TextView>(R.id.firmware_text)
            val updateButton = updateLayout.findViewById<Button>(R.id.firmware_update_one_button)
            val updateToButton = updateLayout.findViewById<Button>(R.id.firmware_update_one_button1)
            updateButton.visibility = View.GONE
            updateToButton.visibility = View.GONE
            progressContainer.visibility = View.VISIBLE
            firmwareText.setText(R.string.MI02_self_programming_label)
        }
    }

    override fun onGainingFocus() {
        Log.d("GuiWidget", "onGainingFocus")
        // Cleared so the delayed check below only sees progress that arrives after this focus
        // gain.
        isProgress = false
        gc.disableFlyInMenu()
        if (binder != null)
            binder!!.setListener(this)

        // Only while an update is pending: the GUI is disabled, and if no progress has arrived
        // after 500 ms, the fly-in menu returns. About 500 ms later the in-progress flag is
        // cleared, a dongle connection is requested and leavePump is called. For example, focus at
        // 0 ms leads to the check at 500 ms and the reconnection at about 1000 ms.
        if (!isBackEnabled) {
            Log.d("GuiWidget", "isBackEnabled:$isBackEnabled")
            gc.setDisableEntireGui(true)

            Handler(Looper.getMainLooper()).postDelayed({
                if (!isProgress) {
                    gc.enableFlyInMenu()
                    Handler(Looper.getMainLooper()).postDelayed({
                        Log.d("GuiWidget", "<< requestDongleConnection >>>")
                        gc.setFirmwareUpdateInProgress(false)
                        gc.requestDongleConnection()
                        gc.leavePump()
                    }, 500)

                }
                // Runs whether or not progress arrived, so the GUI is re-enabled 500 ms after
                // focus in both cases.
                gc.setDisableEntireGui(false)
            }, 500)

        }
    }

    override fun onLoosingFocus() {
        gc.enableFlyInMenu()
        if (binder != null)
            // Detaches this widget so service callbacks stop reaching it while it is not focused.
            binder!!.removeListener()
    }

    private fun updateOAD() {
        // Each link of the handler → gateway → address chain is checked, calling getBleHandler
        // again each time. If any link is null, the tap does nothing and no message is shown.
        if (BLEUtils.getInstance().getBleHandler(gc) != null && BLEUtils.getInstance().getBleHandler(gc).connectedGFBGateway != null && BLEUtils.getInstance().getBleHandler(
                gc
            ).connectedGFBGateway.gfbGateway != null && BLEUtils.getInstance().getBleHandler(gc)
                .connectedGFBGateway.gfbGateway.address != null
        ) {
            TrackerUtils.getTrackerInstance().trackEvent("DongleFirmwareStartClicked")
            gc.setDisableEntireGui(true)

            isBackEnabled = false

            // The address is read before disconnectGFPeripheral is called and is then handed to
            // the service through doBindService.
            val btAddress =
                BLEUtils.getInstance().getBleHandler(gc).connectedGFBGateway.gfbGateway.address

            BLEUtils.getInstance().getBleHandler(gc).disconnectGFPeripheral()
            // The service is both started and bound, so by standard Android rules unbinding alone
            // does not stop it.
            ServiceUtils.startService(
                gc.context,
                Intent(gc.context, OADFirmwareUpdateService::class.java)
            )
            doBindService(btAddress)
        }
    }

    /**
     * Same sequence as updateOAD(), except that the service intent carries the chosen version
     * under the "version" extra.
     */
    private fun updateOAD(versionSelected: String) {
        if (BLEUtils.getInstance().getBleHandler(gc) != null && BLEUtils.getInstance().getBleHandler(gc).connectedGFBGateway != null && BLEUtils.getInstance().getBleHandler(
                gc
            ).connectedGFBGateway.gfbGateway != null && BLEUtils.getInstance().getBleHandler(gc)
                .connectedGFBGateway.gfbGateway.address != null
        ) {
            TrackerUtils.getTrackerInstance().trackEvent("DongleFirmwareStartClicked")
            gc.setDisableEntireGui(true)

            isBackEnabled = false

            val btAddress =
                BLEUtils.getInstance().getBleHandler(gc).connectedGFBGateway.gfbGateway.address

            BLEUtils.getInstance().getBleHandler(gc).disconnectGFPeripheral()
            val intent = Intent(gc.context, OADFirmwareUpdateService::class.java)
            intent.putExtra("version", versionSelected)
            ServiceUtils.startService(gc.context, intent)
            doBindService(btAddress)
        }
    }

    private fun recheckUpdateStarted(deviceAddress: String) {
        if (!isBackEnabled) {
            // binder is non-null here because this is only scheduled from onServiceConnected.
            // startUpdate is sent again while the update is unfinished (updateOAD cleared
            // isBackEnabled; onCompleted or onUpdateFailed set it back); the service ignores it
            // once the transfer runs.
            Handler(Looper.getMainLooper()).postDelayed({ this.binder!!.startUpdate(deviceAddress,gc) }, 500)
        }
    }

    /**
     * Any earlier connection is released first, so only one ServiceConnection is registered at a
     * time. An exception from bindService is only logged, leaving isBackEnabled false and the GUI
     * disabled.
     */
    private fun doBindService(deviceAddress: String) {
        doUnbindService()
        try {
            this.conn = object : ServiceConnection {
                override fun onServiceConnected(name: ComponentName, service: IBinder) {
                    binder = service as OADFirmwareUpdateService.OADBinder
                    binder!!.setListener(this@MIFirmwareUpdateWidget)

                    // With the posted recheck, startUpdate is called at connect time and again
                    // about 1000 ms later if neither completion nor failure has arrived. The
                    // recheck does not repeat itself.
                    binder!!.startUpdate(deviceAddress,gc)
                    Handler(Looper.getMainLooper()).postDelayed({
                        recheckUpdateStarted(
                            deviceAddress
                        )
                    }, 500)
                }

                // Clearing conn here means a later doUnbindService returns without calling
                // unbindService for this connection.
                override fun onServiceDisconnected(name: ComponentName) {
                    Log.d("GuiWidget", "onServiceDisconnected....")
                    binder!!.removeListener()
                    conn = null
                }
            }
            // BIND_IMPORTANT is used without BIND_AUTO_CREATE, so the binding attaches to the
            // instance created by the startService call made just before.
            gc.context.bindService(
                Intent(gc.context, OADFirmwareUpdateService::class.java),
                this.conn!!,
                Context.BIND_IMPORTANT
            )
        } catch (e: Exception) {
            Log.e("GuiWidget", "Exception doBindService :" + e.message)
        }

    }

    private fun doUnbindService() {
        val c = conn ?: return
        conn = null
        try {
            gc.context.unbindService(c)
        } catch (e: Exception) {
            Log.e("GuiWidget", "Exception doUnbindService :" + e.message)
        }
    }

    /**
     * Views are touched only inside runOnUiThread. For example, percent 42.5 with a 400 px
     * container gives the text "42.5%", a 170 px bar and a 170 px left margin for the text. The
     * "0.0" pattern turns 7 into "7.0".
     */
    override fun oadProgressUpdate(percent: Float) {
        gc.runOnUiThread {
            enableProgressView()
            gc.setFirmwareUpdateInProgress(true)
            val df = DecimalFormat("0.0")
            val progressString = df.format(percent) + "%"
            progressValueText.text = progressString

            val progressLp = progressBarImage.layoutParams
            // The bar's params are rebuilt as LinearLayout params from its current ones, and the
            // text's as FrameLayout params further down.
            val linearParam = LinearLayout.LayoutParams(progressLp)
            // Before the container has been laid out its width is 0, so the bar and the text
            // offset stay at 0.
            val parentWidth = progressContainer1.width
            val width = percent / 100.0f * parentWidth.toFloat()
            linearParam.width = width.toInt()
            progressBarImage.layoutParams = linearParam
            progressBarImage.invalidate()

            val progressValueNewPoistion = percent / 100.0f * parentWidth

            val value_text_lp = progressValueText.layoutParams
            val value_text_linearParam = FrameLayout.LayoutParams(value_text_lp)
            value_text_linearParam.setMargins(progressValueNewPoistion.toInt(), 0, 0, 0)
            // Setting this stops the pending reconnection check in onGainingFocus from firing.
            isProgress = true
            progressValueText.layoutParams = value_text_linearParam
            progressValueText.invalidate()
        }
    }

    /**
     * Back is always consumed. The widget finishes only when no update is pending.
     */
    override fun onBackPressed(): Boolean {
        onActionbarBackPressed()
        return true
    }

    fun onActionbarBackPressed() {
        if (isBackEnabled)
            gc.widgetFinished()
    }

    override fun shouldContinueWithoutDongle(): Boolean {
        return true
    }

    /**
     * The flags are set on the calling thread and the dialog is built on the UI thread. OK tracks
     * the tap, schedules a dongle connection 500 ms later, then hides the dialog, unbinds and
     * finishes the widget.
     */
    override fun onCompleted() {
        isProgress = false
        isBackEnabled = true
        gc.runOnUiThread {
            gc.setFirmwareUpdateInProgress(false)
            val dlg = gc.createDialog()
            dlg.setTitle(R.string.wn_MI02_update_title)
            dlg.setText(R.string.MI02_self_programming_success)
            dlg.setTextAtCenter()
            dlg.setYesButtonText(R.string.ok)
            dlg.setYesListener {
                TrackerUtils.getTrackerInstance()
                    .trackEvent("DongleFirmwareSuccessDialogOkClicked")
                Handler(Looper.getMainLooper()).postDelayed({
                    gc.requestDongleConnection()
                }, 500)
                dlg.hide()
                doUnbindService()
                gc.widgetFinished()
            }
            dlg.show()
        }
    }

    /**
     * Mirrors onCompleted with the failure text. The message argument is not used.
     */
    override fun onUpdateFailed(message: String) {
        isProgress = false
        isBackEnabled = true
        gc.runOnUiThread {
            gc.setFirmwareUpdateInProgress(false)
            val dlg = gc.createDialog()
            dlg.setTitle(R.string.wn_MI02_update_title)
            dlg.setText(R.string.MI02_self_programming_failed)
            dlg.setTextAtCenter()
            dlg.setYesButtonText(R.string.ok)
            dlg.setYesListener {
                Handler(Looper.getMainLooper()).postDelayed({
                    gc.requestDongleConnection()
                }, 500)
                TrackerUtils.getTrackerInstance()
                    .trackEvent("DongleFirmwareFailiureDialogOkClicked")

                dlg.hide()
                doUnbindService()
                gc.widgetFinished()
            }
            dlg.show()
        }
    }

    override fun onUpdate(message: String) {
        // The message is trimmed and compared without case, so " Reconnect " matches. Any other
        // message is ignored.
        if (message.trim().equals("reconnect", ignoreCase = true)) {
            // Reconnect to the dongle.
            gc.requestDongleConnection()
        }
    }
}
