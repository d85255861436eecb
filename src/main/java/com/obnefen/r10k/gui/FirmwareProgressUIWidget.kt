/*
 * Drives the screen for a firmware update: it picks one of three ways to set up the firmware
 * model, starts the update task, then polls that task every 100 ms to show progress, status text
 * and error dialogs. Each constructor sets the mode flags, and the primary constructor alone
 * leaves the standard online flow. showAsRootWidget moves the widget's own lifecycle to STARTED,
 * then builds the views and calls initFunction, which binds the service through the shared view
 * model's LiveData. The polling loop reads the service's progress and the model's messages. When
 * the update completes, the loop shows a reboot button, or a success dialog for BLE products. The
 * abort and connection dialogs can end the loop through progressLoopEnded.
 */
package com.obnefen.r10k.gui

import android.content.Context
import android.os.Handler
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.Observer

import com.soldarel.go.R
import com.obnefen.adobeanalytics.TrackerUtils
import com.obnefen.r10k.firmware.CallBackResponse
import com.obnefen.r10k.firmware.CountTimer
import com.obnefen.r10k.firmware.EcuBoardDetail
import com.obnefen.r10k.firmware.EcuModel
import com.obnefen.r10k.firmware.FirmwareModel
import com.obnefen.r10k.firmware.FirmwareService
import com.obnefen.r10k.firmware.FirmwareUpdateViewModel
import com.obnefen.r10k.firmware.response.Update
import com.obnefen.r10k.gui.firmware.FirmwareTelegramHelper
import com.obnefen.r10k.gui.mixit.util.Utils
import com.obnefen.r10k.ldm.LdmUtils
import com.obnefen.r10k.ldm.geni.GeniDevice

import java.util.IllegalFormatConversionException
import kotlin.math.roundToInt

/**
 * Shows firmware update progress and acts as its own LifecycleOwner. Observers bound to it move
 * from CREATED to STARTED when the widget is shown, and are removed when it is recycled.
 */
class FirmwareProgressUIWidget(
    guiContext: GuiContext,
    name: String,
    id: Int
) : GuiWidget(guiContext, "update_firmware", id), LifecycleOwner {
    /**
     * The two flags below pick the model setup in initFunction: update-only wins over
     * get-it-offline, and with both false the online flow runs.
     */
    var isUpdateOnlyFlow = false
    var isGetItOffline = false
    var isFromOfflineFlow = false
    /**
     * Comes from gc.firmwareViewModel, which other widgets share; this widget's observers on it
     * live only as long as lifecycleRegistry.
     */
    private var mViewModel: FirmwareUpdateViewModel? = null
    /**
     * Stays null until the view model's binder LiveData delivers a bound service, so most calls on
     * it are null-safe.
     */
    private var mService: FirmwareService? = null
    private var mContext: Context? = null
    private var mStatusImage: ImageView? = null
    private var mRebootBtn: Button? = null
    private var mFmProgressContainer: LinearLayout? = null
    private var mProgressBarImage: ImageView? = null
    private var mProgressValueTv: TextView? = null
    private var mProgressValueImage: ImageView? = null
    private var mTextView: TextView? = null
    private lateinit var lifecycleRegistry: LifecycleRegistry
    /**
     * Passed to every FirmwareDialogs built here; it is set from the ECU name or from the offline
     * board name, depending on the constructor.
     */
    private var ecuBoardName = ""
    /**
     * Holds the board number, the board name and the flag given to the update-only constructor,
     * for updateEcuInfoOffline.
     */
    private val offEcuModel = EcuModel()
    private var offFilePath = ""

    /* Get it offline update flow */
    private var getItOfflinePath = ""
    /**
     * The get-it-offline values are stored here and copied into the new FirmwareModel only when
     * initFunction runs.
     */
    private var getItOfflineEcuName = ""
    private var getItOfflineFileRequest: MutableList<Update> = ArrayList()
    private var getItOfflineDownloadedFiles: MutableList<EcuBoardDetail> = ArrayList()

    /**
     * Starts at CREATED, so observers added now stay inactive until showAsRootWidget moves the
     * state to STARTED.
     */
    init {
        lifecycleRegistry = LifecycleRegistry(this)
        lifecycleRegistry.currentState = Lifecycle.State.CREATED
    }

    /**
     * Get-it-offline flow: it keeps the file path, the ECU name and the two lists for
     * updateFirmwareGetItOfflineModel, and clears the update-only flag.
     */
    constructor(
        gc: GuiContext,
        id: Int,
        ecuName: String,
        fmFilePath: String,
        mFileRequest: ArrayList<Update>,
        mDownloadedFiles: ArrayList<EcuBoardDetail>,
    ) : this(gc, "update_firmware", id) {
        getItOfflinePath = fmFilePath
        getItOfflineEcuName = ecuName
        getItOfflineFileRequest = mFileRequest
        getItOfflineDownloadedFiles = mDownloadedFiles
        isGetItOffline = true
        isUpdateOnlyFlow = false
        lifecycleRegistry = LifecycleRegistry(this)
        lifecycleRegistry.currentState = Lifecycle.State.CREATED
        ecuBoardName = ecuName
        Log.d(TAG, "FirmwareProgressUIWidget get it offline ... called")

    }

    /**
     * Update-only flow, with a local file and a given board. A null fmFilePath keeps offFilePath
     * empty.
     */
    constructor(
        guiContext: GuiContext,
        name: String,
        id: Int,
        fmFilePath: String?,
        bNumber: Int,
        fwFlag: Int
    ) : this(guiContext, name, id) {
        isGetItOffline = false
        isUpdateOnlyFlow = true
        offEcuModel.boardNumber = bNumber
        // Board number 30 gets the board name "BLE", and any other number gets "RX", so the
        // boardName!! below never sees null.
        if (bNumber != 30) {
            offEcuModel.boardName = "RX"
        } else {
            offEcuModel.boardName = "BLE"
        }
        offEcuModel.fwUpdateFrezFlag = fwFlag
        if (fmFilePath != null) {
            offFilePath = fmFilePath
        }
        lifecycleRegistry = LifecycleRegistry(this)
        lifecycleRegistry.currentState = Lifecycle.State.CREATED
        ecuBoardName = offEcuModel.boardName!!
    }

    /**
     * Does the same as onBackPressed: it tracks the back click for XConnect and Scala1 products,
     * then asks whether to abort rather than leaving at once.
     */
    fun onActionbarBackPressed() {
        if (LdmUtils.isXConnect(gc.currentMeasurements) || LdmUtils.isScala1(gc.currentMeasurements)) {
            TrackerUtils.getTrackerInstance().trackAdobeScreenState("backClicked", "abortFirmwareDialog")
        }
        Log.d(TAG, "onBackPressed ... called")
        showAbortUpdateDialog()
    }

    /**
     * Does not leave the screen; the abort dialog decides that, and the method returns false after
     * showing it.
     */
    override fun onBackPressed(): Boolean {
        Log.d(TAG, "onBackPressed ... called")
        if (LdmUtils.isXConnect(gc.currentMeasurements) || LdmUtils.isScala1(gc.currentMeasurements)) {
            TrackerUtils.getTrackerInstance().trackAdobeScreenState("backClicked", "abortFirmwareDialog")
        }
        showAbortUpdateDialog()
        return false
    }

    public override fun showAsRootWidget(parent: ViewGroup) {
        super.showAsRootWidget(parent)
        // Must come before initFunction. LiveData observers registered there become active only
        // once the owner is STARTED, and only then do they receive the binder and progress values.
        lifecycleRegistry.currentState = Lifecycle.State.STARTED
        val view = inflateViewGroup(R.layout.firmware_progress_layout, parent)
        // The application context is kept because the dialogs and the progress string formatting
        // read it later.
        mContext = view.context.applicationContext
        initViews(view)
        Log.d(TAG, "isUpdateOnlyFlow ... " + isUpdateOnlyFlow)
        initFunction()
    }

    /**
     * Finds the views that the polling loop and updateCompleted change. The reboot button stays
     * hidden until the update completes.
     */
    fun initViews(view: ViewGroup) {
        val mProductImageView = view.findViewById<View>(R.id.product_image) as ImageView?
        mProductImageView?.setImageResource(
            PumpUtil.getPictureId(
                gc.currentMeasurements,
                gc.switchDevicePreference
            )
        )
        mStatusImage = view.findViewById<View>(R.id.fw_circle) as ImageView?
        mStatusImage?.setImageResource(R.drawable.fw_in)
        mProgressBarImage =
            view.findViewById<View>(R.id.firmware_progress_bar) as ImageView?
        mProgressValueTv = view.findViewById(R.id.firmware_precentage_value)
        mProgressValueImage =
            view.findViewById<View>(R.id.firmware_progress_value_image) as ImageView?
        mTextView = view.findViewById(R.id.firmware_description)
        mFmProgressContainer =
            view.findViewById<View>(R.id.firmware_progress_container) as LinearLayout
        mRebootBtn = view.findViewById<View>(R.id.firmware_update_button) as Button
        mRebootBtn?.setOnClickListener { doReboot() }
        mRebootBtn?.visibility = View.GONE
    }

    /**
     * Uses mService!!, so a service must have been bound. In demo mode it just leaves the pump;
     * otherwise it sends reset telegrams and leaves after a delay.
     */
    private fun doReboot() {
        mService!!.clearNotify()
        if (gc.isInDemoMode) {
            gc.leavePump()
        } else {
            val rebootHelper = FirmwareTelegramHelper()
            // The reset telegrams go to the current device's handle only when a device exists;
            // otherwise the helper keeps its default destination.
            if (gc.hasCurrentDevice()) {
                rebootHelper.dstHandle =
                    (gc.currentDevice as GeniDevice).address.deviceHandle
            }
            gc.sendDirectTelegrams(rebootHelper.resetProductTelegrams(), null, 1000)
            if (LdmUtils.isRedWolfBLEProduct(gc.currentMeasurements)) {
                gc.widgetFinished()
            }
            leavePump()
        }
    }

    /**
     * Handler() uses the calling thread's looper, and leavePump runs one second later, after the
     * reset telegrams have been queued.
     */
    private fun leavePump() {
        val h = Handler()
        h.postDelayed({ gc.leavePump() }, 1000)
    }

    private var oldScreenMsg = ""
    private var progressLoopEnded = false
    /**
     * The order matters. setObservers may set mService at once if the binder LiveData already
     * holds a service; otherwise mService is still null and the whole apply block is skipped.
     * Setting isProgressBarUpdating to true last is what starts the polling loop.
     */
    private fun initFunction() {
        // Resets the state left from an earlier run, so the first screen message is always shown
        // and a new loop is not stopped at once.
        oldScreenMsg = ""
        progressLoopEnded = false
        mProgressValueTv!!.visibility = View.VISIBLE
        /*This to setup service*/
        mViewModel = gc.firmwareViewModel
        setObservers()
        mService?.apply {
            clearNotify()
            setDemoMode(gc.isInDemoMode)
            if (isUpdateOnlyFlow) {
                updateFirmwareOfflineModel()
            } else if (isGetItOffline) {
                updateFirmwareGetItOfflineModel()
            } else {
                updateFirmwareModel()
            }
            setFMProtocol(Utils.getInstance().firmwareProtocolVersion(gc))
            setOADUpdate(LdmUtils.isRedWolfBLEProduct(gc.currentMeasurements))
        }
        mViewModel?.setIsProgressBarUpdating(true)
        mViewModel?.setIsOffline(false)
    }

    /**
     * Resumes the task 100 ms after the model is set up, on the calling thread's looper.
     */
    private fun startTask() {
        val mHandler = Handler()
        mHandler.postDelayed({
            Log.d(TAG, "Start ... unPauseUpdateTask...")
            mService?.unPauseUpdateTask()
        }, 100)
    }

    /**
     * If no downloaded files were passed in, it adds one entry built from the ECU name and path to
     * the model's existing downloadFiles, which must not be null. Otherwise it replaces both lists
     * with the ones passed in.
     */
    private fun updateFirmwareGetItOfflineModel() {
        mService?.let {
            /*Setup Model for download and update*/
            R10KPreferences.setFWAPDUCount(1)
            it.mFirmwareModel = FirmwareModel()
            it.apply {
                mFirmwareModel!!.guiContext = gc
                mFirmwareModel!!.setProtocal3(Utils.getInstance().firmwareProtocolVersion(gc))
                mFirmwareModel!!.isOffline = false
                mFirmwareModel!!.isGetItOffline = true

                if (getItOfflineDownloadedFiles.isEmpty()) {
                    val downloadedFile = EcuBoardDetail(
                        getItOfflineEcuName,
                        getItOfflinePath
                    )
                    mFirmwareModel!!.downloadFiles!!.add(downloadedFile)
                } else {
                    mFirmwareModel!!.downloadFiles = getItOfflineDownloadedFiles
                    mFirmwareModel!!.fileRequest = getItOfflineFileRequest
                }
            }
            startTask()
        }
    }

    /**
     * Unlike the other two setups, it does not reset the APDU count preference. It hands the ECU
     * data and the file path to the service before it marks the model offline.
     */
    private fun updateFirmwareOfflineModel() {
        mService?.let {
            it.apply {
                mFirmwareModel = FirmwareModel()
                updateEcuInfoOffline(offEcuModel)
                updateOfflineFilePath(offFilePath)
                mFirmwareModel!!.guiContext = gc
                mFirmwareModel!!.isOffline = true
                mFirmwareModel!!.isGetItOffline = false
                mFirmwareModel!!.setProtocal3(Utils.getInstance().firmwareProtocolVersion(gc))
            }
            startTask()
        }
    }

    /**
     * Online flow: the model takes the recipe response currently held by gc.
     */
    private fun updateFirmwareModel() {
        mService?.let {
            /*Setup Model for download and update*/
            R10KPreferences.setFWAPDUCount(1)
            it.mFirmwareModel = FirmwareModel()
            it.apply {
                mFirmwareModel!!.guiContext = gc
                mFirmwareModel!!.isOffline = false
                mFirmwareModel!!.isGetItOffline = false
                mFirmwareModel!!.getRecipeResponse = gc.recipeResponse
                mFirmwareModel!!.setProtocal3(Utils.getInstance().firmwareProtocolVersion(gc))
            }
            startTask()
        }

    }

    /**
     * When the binder is null it only logs, so mService keeps the last service it was given.
     */
    private fun setObservers() {
        mViewModel?.binder?.observe(this) { localBinder ->
            if (localBinder == null) {
                Log.d(TAG, "onChanged: unbound from service")
            } else {
                Log.d(TAG, "onChanged: bound to service.")
                mService = localBinder.service
            }
        }
        setProgressObsrver()

    }

    /**
     * Each time the observer receives true it creates a new Handler and runnable, so every true
     * value starts its own 100 ms loop. A false value only logs, and a null value throws at
     * isProgress!!.
     */
    private fun setProgressObsrver() {
        val observer = Observer { isProgress: Boolean? ->
            Log.d(TAG, "onChanged: $isProgress")
            val h = Handler()
            val run: Runnable = object : Runnable {
                override fun run() {
                    // Set by the abort and connection-failed dialogs; the loop stops at its next
                    // tick.
                    if (progressLoopEnded) {
                        h.removeCallbacks(this)
                        return
                    }
                    // When progress reaches maxValue, this tick still draws once more and
                    // re-posts. The next tick then sees false and calls updateCompleted. The false
                    // value also reaches the observer, which starts no new loop.
                    if (mViewModel?.isProgressBarUpdating?.value!!) {
                        if (mService != null && mService?.progress == mService?.maxValue)
                            mViewModel?.setIsProgressBarUpdating(false)
                        updateScreenMsg(mService?.mFirmwareModel?.updateScreenMsg)
                        mService?.apply {
                            // For example, progress 37 of maxValue 200 gives 18.5 percent.
                            updateProgressBarImage(
                                100 * progress.toDouble() / maxValue
                            )
                        }
                        updateErrorMessage(mService?.mFirmwareModel?.messageUser)
                        h.postDelayed(this, 100)
                    } else {
                        updateCompleted()
                        mTextView?.apply { text = getUserMessage(3, context, null) }
                        h.removeCallbacks(this)
                    }
                }
            }
            if (isProgress!!) {
                h.postDelayed(run, 100)
            }
        }
        mViewModel?.isProgressBarUpdating
            ?.let { it.observe(this, observer) }
    }

    private fun updateErrorMessage(msg: String?) {
        // A null or blank message is ignored. After a dialog is shown, the message is cleared so
        // the next tick does not show it again.
        if (msg != null && !msg.trim().equals("")) {
            Log.d(TAG, "updateErrorMessage: $msg")
            when (msg) {
                "connectionFailed" -> showConnectionFailedDialog()
                "freeFlagError" -> showUpdateRestartError()
                "restartError" -> showUpdateRestartError()
                else -> showRejectTelegramDialog(msg)
            }
            mService?.clearMessageUser()
            mService!!.clearNotify()
        }
    }

    private fun updateScreenMsg(msg: String?) {
        // The text changes only when the key differs from the last one, ignoring case, so polling
        // every 100 ms does not reset the text. An unknown key is appended to the transfer text
        // through state 2.
        if (msg != null && !msg.equals(oldScreenMsg, ignoreCase = true)) {
            oldScreenMsg = msg
            when (msg) {
                "downloading_firmware" -> {
                    if (!isFromOfflineFlow)
                        mTextView!!.apply { text = getUserMessage(0, context, null) }
                    else
                        mTextView!!.apply { text = getUserMessage(1, context, null) }
                }
                "firmware_transfer_message" -> {
                    mTextView!!.apply { text = getUserMessage(1, context, null) }
                }
                "firmware_update_success" -> {
                    mTextView!!.apply { text = getUserMessage(3, context, null) }
                }
                "firmware_uptodate" -> {
                    mTextView!!.apply { text = getUserMessage(4, context, null) }
                }
                else -> {
                    mTextView!!.apply { text = getUserMessage(2, context, msg) }
                }
            }
        }
    }

     /**
      * Hides the whole progress bar, shows the done image, and then offers either the BLE success
      * dialog or the reboot button.
      */
     fun updateCompleted() {
        mTextView!!.apply { text = getUserMessage(3, context, null) }
        mTextView!!.textSize = 22f
        updateProgressBarImage(100.0)
        mStatusImage?.setImageResource(R.drawable.fw_done)
        mFmProgressContainer!!.visibility = View.GONE
        mProgressBarImage!!.visibility = View.GONE
        mProgressValueTv!!.visibility = View.GONE
        /*BLE products show a success dialog instead of the reboot button*/
        if (LdmUtils.isRedWolfBLEProduct(gc.currentMeasurements)) {
            showSuccessDialog()
        } else
            mRebootBtn!!.visibility = View.VISIBLE
    }

    /**
     * The last percentage drawn; initFunction does not reset it.
     */
    private var mProgressValue = 0.0

    fun updateProgressBarImage(progress: Double) {
        // A repeat of the same value skips all work. The value is stored before formatting, so a
        // value whose text fails to format is not tried again.
        if (mProgressValue == progress) return
        try {
            mProgressValue = progress
            // Formats the value with one decimal place, for example 18.5, and puts it into the
            // resource pattern. A conversion error leaves the text empty.
            var value = String.format("%.1f", progress)
            value =
                String.format(mContext!!.getString(R.string.mixit_firmware_progress_value),
                    value)
            mProgressValueTv!!.text = value
        } catch (e: IllegalFormatConversionException) {
            /* Catch the exception for precentage value number format */
            mProgressValueTv!!.text = ""
        }
        val img = mProgressBarImage
        val container = mFmProgressContainer
        // Before layout the container width is 0, so the bar and the marker both get width and
        // offset 0.
        val pl = container!!.width
        if (img != null) {
            val lp = LinearLayout.LayoutParams(img.layoutParams)
            // The bar width is rounded but the marker offset below is truncated. With a width of
            // 300 and 18.5 percent, 55.5 gives a bar 56 wide and a marker margin of 55.
            lp.width = (pl * (progress / 100.0)).roundToInt()
            img.layoutParams = lp
            img.invalidate()
        }
        val realW = (pl * (progress / 100.0)).toInt()
        // The percentage text keeps its own layout and only gets top padding, while the marker
        // image is moved right by realW.
        val lpImg = LinearLayout.LayoutParams(mProgressValueImage?.layoutParams)
        val lpTv = LinearLayout.LayoutParams(mProgressValueTv?.layoutParams)
        lpImg.setMargins(realW, 0, 0, 0)
        mProgressValueTv!!.setPadding(0, 6, 0, 0)
        mProgressValueTv!!.layoutParams = lpTv
        mProgressValueTv!!.invalidate()
        mProgressValueImage!!.layoutParams = lpImg
        mProgressValueImage!!.invalidate()
    }

    private val TAG = "FirmPro"

    override fun getAppKind(): GuiWidget.App {
        return GuiWidget.App.REMOTE
    }

    override fun isDynamicName(): Boolean {
        return true
    }

    override fun getLifecycle(): Lifecycle {
        return lifecycleRegistry
    }

    override fun recycle() {
        // The widget is done with: its lifecycle ends, which removes its observers from the
        // shared view model, so a later widget's progress starts no polling loop here.
        lifecycleRegistry.currentState = Lifecycle.State.DESTROYED
        super.recycle()
    }


    /**
     * States 0 to 4 map to fixed message keys, and any other state falls back to the success text.
     * Only state 2 uses mMsg.
     */
    private fun getUserMessage(mState: Int, mContext: Context, mMsg: String?): String {
        val message: String = when (mState) {
            0 -> mapStringKeyToString(mContext, "downloading_firmware")
            1 -> mapStringKeyToString(mContext, "firmware_transfer_message")
            2 -> "${mapStringKeyToString(mContext, "firmware_transfer_message")} $mMsg"
            3 -> mapStringKeyToString(mContext, "firmware_update_success")
            4 -> mapStringKeyToString(mContext, "firmware_uptodate")
            else -> mapStringKeyToString(mContext, "firmware_update_success")
        }
        return message
    }

    /**
     * Shows nothing if the views were never built, because mContext is still null. When confirmed,
     * it leaves the pump and finishes the widget.
     */
    fun showSuccessDialog() {
        Log.d(TAG, "showSuccessDialog: called")
        gc?.apply {
            if (mContext != null) {
                // The success and abort dialogs share the id offset +100, the connection dialog
                // uses +200, and the restart and reject dialogs use +300.
                FirmwareDialogs(
                    this,
                    mContext!!,
                    this@FirmwareProgressUIWidget.id + 100, ecuBoardName
                )
                    .showUpdateSuccessDialog(object : CallBackResponse {
                        override fun onSuccess() {
                            Log.d(TAG, "onSuccess")
                            this@apply.leavePump()
                            this@FirmwareProgressUIWidget.gc.widgetFinished()
                        }

                        override fun onFailure() {}
                    })
            }
        }
    }

    fun showAbortUpdateDialog() {
        Log.d(TAG, "showAbortUpdateDialog: called")
        gc?.apply {
            if (mContext != null) {
                FirmwareDialogs(
                    this,
                    mContext!!,
                    this@FirmwareProgressUIWidget.id + 100, ecuBoardName
                )
                    .showCancelDialogBackPressed(object : CallBackResponse {
                        // When the user confirms the abort, it stops the task, starts the count
                        // timer and ends the polling loop before it moves to the firmware remote
                        // widget.
                        override fun onSuccess() {
                            /*Clear notification*/
                            mService?.apply {
                                stopUpdateTask()
                                clearNotify()
                                CountTimer.startTimer()
                            }
                            Log.d(TAG, "onSuccess")
                            this@FirmwareProgressUIWidget.progressLoopEnded = true
                            this@FirmwareProgressUIWidget.gc.gotoFirmwareRemoteWidget()
                        }

                        // When the user declines, it only clears the notification; the task keeps
                        // running and the loop keeps polling.
                        override fun onFailure() {
                            if (LdmUtils.isXConnect(gc.currentMeasurements) || LdmUtils.isScala1(gc.currentMeasurements)) {
                                TrackerUtils.getTrackerInstance().trackAdobeScreenState("abortUpdateDialogShown", "updateFirmwareFail")
                            }
                            mService?.clearNotify()
                        }

                    })
            }
        }
    }

    fun showConnectionFailedDialog() {
        Log.d(TAG, "showAbortUpdateDialog: called")
        gc?.apply {
            if (mContext != null) {
                FirmwareDialogs(
                    this,
                    mContext!!,
                    this@FirmwareProgressUIWidget.id + 200, ecuBoardName
                )
                    .showConnectionFailedDialog(object : CallBackResponse {
                        // Retry resumes the paused update task, and the polling loop goes on as
                        // before.
                        override fun onSuccess() {
                            /*Clear notification*/
                            mService?.apply {
                                unPauseUpdateTask()
                                clearNotify()
                            }

                        }

                        // Giving up ends the polling loop and finishes the widget, without the
                        // abort step of stopping the task.
                        override fun onFailure() {
                            mService!!.apply {
                                clearNotify()
                            }
                            this@FirmwareProgressUIWidget.progressLoopEnded = true
                            this@FirmwareProgressUIWidget.gc.widgetFinished()
                        }

                    })
            }
        }
    }

    fun showUpdateRestartError() {
        gc?.let { gc ->
            if (mContext != null) {
                FirmwareDialogs(
                    gc,
                    mContext!!,
                    id + 300,
                    ecuBoardName
                ).showUpdateRestartErrorDialog()
            }
        }
    }

    /**
     * "frez_flag_restart" shows the restart error dialog; any other message is passed to the
     * update-failed dialog.
     */
    fun showRejectTelegramDialog(msg: String?) {
        gc.let { gc ->
            FirmwareDialogs(gc,mContext!!,id+300,ecuBoardName).apply {
                if (msg == "frez_flag_restart"){
                    showUpdateRestartErrorDialog()
                } else {
                    showUpdateFailedErrorDialog(msg)
                }
            }
        }
    }
}
