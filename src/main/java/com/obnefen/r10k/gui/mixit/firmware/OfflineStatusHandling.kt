/*
 * Runs a firmware-update screen that starts without network. It polls for connectivity, asks the
 * cloud for an update recipe, downloads the firmware files into the app's files directory, checks
 * their sizes, and then opens the install widget. showAsRootWidget inflates the layout, binds the
 * views in parseView and starts the network search. After that a single button drives every step:
 * its click handler compares the current status text with string resources, so each state method
 * picks the next action by setting that text. Results from the Timer, Handler delays and Retrofit
 * callbacks come back through gc.runOnUiThread or view posts, and the download state shared in
 * fields is what firmwareInstallNavigation later passes on.
 */
package com.obnefen.r10k.gui.mixit.firmware

import android.content.Context
import android.os.AsyncTask
import android.os.Build
import android.os.Handler
import android.text.Html
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat

import com.soldarel.go.R
import com.obnefen.adobeanalytics.TrackerUtils
import com.obnefen.appanalytics.Logger
import com.obnefen.cloud.CloudManager
import com.obnefen.cloud.CloudUtils
import com.obnefen.r10k.ServiceUtils
import com.obnefen.r10k.bt.BLEUtils
import com.obnefen.r10k.firmware.CallBackFirmwareResponse
import com.obnefen.r10k.firmware.CallBackResponse
import com.obnefen.r10k.firmware.EcuBoardDetail
import com.obnefen.r10k.firmware.FirmwareGetRecipeAPITask
import com.obnefen.r10k.firmware.response.GetRecipeResponse
import com.obnefen.r10k.firmware.response.Update
import com.obnefen.r10k.gui.FirmwareDialogs
import com.obnefen.r10k.gui.FirmwareProgressUIWidget
import com.obnefen.r10k.gui.GuiContext
import com.obnefen.r10k.gui.GuiWidget
import com.obnefen.r10k.gui.PumpUtil
import com.obnefen.r10k.gui.mixit.util.Utils
import com.obnefen.r10k.ldm.LdmUris
import com.obnefen.r10k.ldm.LdmValues

import java.io.File
import java.io.FileOutputStream
import java.util.ArrayList
import java.util.Collections
import java.util.Timer
import java.util.TimerTask

import okhttp3.RequestBody
import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The name parameter is not passed on: the widget always registers as "Firmware_Update" with the
 * given id, and the dialogs and progress widget it opens use id + 1.
 */
class OfflineStatusHandling(gc: GuiContext, name: String, id: Int) : GuiWidget(gc, "Firmware_Update", id) {
    internal var getRecipeResponse: GetRecipeResponse? = null
    private lateinit var mTxtStatusMessage: TextView
    private lateinit var mBtnStatusCheck: View
    /**
     * Created anew in every2SecondNetworkCheck and cancelled by networkFound, so networkFound
     * needs a search to have been started first.
     */
    private lateinit var timer: Timer
    /**
     * Holds the Handler that carries the 120-second timeout, so that networkFound can drop that
     * pending timeout when a poll succeeds first.
     */
    private var networkCheckHandler: Handler? = null
    private lateinit var tvFirmwareVersion: TextView
    private lateinit var tvFirmwareVersion1: TextView
    /**
     * Taken from the inflated root in showAsRootWidget; every context!! below depends on that call
     * having run.
     */
    private var context: Context? = null
    private lateinit var mImageStatus: ImageView
    private lateinit var mProgress: ProgressBar
    private lateinit var mImageTick: ImageView
    private lateinit var mTxtStep2: TextView
    private lateinit var mTxtStep1: TextView
    private lateinit var mTxtStep3: TextView
    private lateinit var mImageRetry: ImageView
    private lateinit var mProgress1: ProgressBar
    private lateinit var firmwareUpdateLayout: FrameLayout
    private lateinit var noInternetLayout: FrameLayout
    private lateinit var imageProduct : ImageView
    private lateinit var progressIcon: ProgressBar
    private lateinit var iconStatusUpdate: ImageView
    /**
     * Cleared each time the screen is shown. The failure path of firmwareUpdateToDate sets this
     * flag when status is true and mDownloadFirmwareConnection when status is false.
     */
    private var mRetryConnection: Boolean = false
    private var mDownloadFirmwareConnection: Boolean = false
    private lateinit var root: ViewGroup

    /**
     * Queue of pending updates for the protocol-3 download, sorted with SortbySeqNo.
     * sendFirmwareFileRequest downloads the head and removes it only after a successful size
     * check, so element 0 is the file being fetched.
     */
    private var mFileRequest: ArrayList<Update>? = null
    /**
     * One EcuBoardDetail per saved file, in download order, passed to FirmwareProgressUIWidget
     * together with mFileRequest.
     */
    private var mDownloadedFiles: ArrayList<EcuBoardDetail>? = null
    private var file: File? = null
    /**
     * Compared with the value getRxHwSapNoRevFromResponse returns; a match selects "BLE" as the
     * ECU or board name.
     */
    val bleEcuNumber: String = "00000030R0001"
    private var mBoardName: String? = null
    private var directory: File? = null
    /**
     * Absolute path of the last written file; firmwareInstallNavigation refuses to continue while
     * it is null or empty.
     */
    private var firmwarePath: String? = null
    /**
     * Set to "RX" or "BLE" in checkFirmwareAPI and never reset there, so if neither comparison
     * matches it keeps its previous value.
     */
    var ecuName: String? = null
    internal var fileName: String? = null
    internal lateinit var outputStream: FileOutputStream

    override fun getAppKind(): GuiWidget.App {
        return GuiWidget.App.REMOTE
    }

    override fun enterWidget() {
        super.enterWidget()
    }

    override fun showAsRootWidget(container: ViewGroup) {
        super.showAsRootWidget(container)
        root = GuiWidget.inflateViewGroup(R.layout.firmware_offline_error_handling, container)
        context = root.context
        // parseView must come before searchingNetwork, which uses the bound views and starts the
        // Timer.
        parseView(root)
        searchingNetwork(root)
        mRetryConnection = false
        mDownloadFirmwareConnection = false

        // The button action depends on the text currently shown as status message
        mBtnStatusCheck.setOnClickListener {
            // Checked before the general retry branch because both match the same retry status
            // text. Only when the step text also says the download failed does a click restart the
            // download instead of searching for network again.
            if (mTxtStatusMessage.text.toString() == container.resources.getString(R.string.conn_lost_ir_retry)
                    && mTxtStep1.text.toString() == container.resources.getString(R.string.firmware_download_failed)) {
                ServiceUtils.startFMService(gc)
                firmwareOnClickAction()
                return@setOnClickListener
            }
            if (mTxtStatusMessage.text.toString() == container.resources.getString(R.string.conn_lost_ir_retry)) {
                // With network present the retry goes straight to the check-for-update state;
                // otherwise a new search starts with a new Timer.
                if (Utils.isNetworkConnected(context)) {
                    networkFound(true)
                } else {
                    searchingNetwork(root)
                }
            } else if (mTxtStatusMessage.text.toString() == container.resources.getString(R.string.goto_Dashboard)) {
                gc.gotoDashboardWidget()
            } else if (mTxtStatusMessage.text.toString() == container.resources.getString(R.string.check_for_update)) {
                // This text is set by networkFound(true).
                checkFirmwareAPI()
            }else if (mTxtStatusMessage.text.toString() == container.resources.getString(R.string.download_update)) {
                // This text is set by firmwareUpdateAvailable.
                ServiceUtils.startFMService(gc)
                firmwareOnClickAction()
            } else if (mTxtStatusMessage.text.toString() == container.resources.getString(R.string.firmware_reconnect)) {
                // This text is set by setDownloadResult once every file is saved.
                reconnectMixit()
            } else if (mTxtStatusMessage.text.toString() == container.resources.getString(R.string.firmware_install)) {
                firmwareInstallNavigation()
            } else if (mTxtStatusMessage.text.toString() == container.resources.getString(R.string.firmware_uptodate_now)) {
                // This text is set by reconnectMixit after the gateway is back; the dialog uses id
                // + 1 and two tracker states are logged.
                FirmwareDialogs(gc, context, id + 1, ecuName).showUpdateFirmwareDialog(true)
                val trackerUtils = TrackerUtils.trackerInstance
                trackerUtils.trackAdobeStartState("upDateClicked", "updateFirmwareDialogShown")
                trackerUtils.trackAdobeScreenState("updateFirmwareDialogShown", "updateFirmwareDialog")
            }
        }
    }

    /**
     * Starts a reconnect only when no gateway is connected, shows the reconnecting state, then
     * checks just once after 8000 ms. If connected, the button text becomes firmware_uptodate_now;
     * if not, the error icon and the retry text are shown, which sends the next click back into
     * the network check.
     */
    private fun reconnectMixit() {
        if (BLEUtils.getInstance().getConnectedGFBGateway(gc) == null) {
            BLEUtils.getInstance().reconnectToLastConnectedGFBGateway(gc)
        }
        noInternetLayout.visibility = View.GONE
        firmwareUpdateLayout.visibility = View.VISIBLE
        updateProductImage(gc, gc.currentMeasurements, imageProduct)
        progressIcon.visibility = View.VISIBLE
        iconStatusUpdate.visibility = View.GONE
        mTxtStep3.setText(R.string.reconnecting_mixit)
        mTxtStep3.visibility = View.VISIBLE
        mTxtStep1.visibility = View.GONE
        mTxtStep2.visibility = View.GONE
        tvFirmwareVersion.visibility = View.GONE
        mTxtStatusMessage.visibility = View.GONE

        // The delayed block runs on the looper of the thread that creates this Handler.
        val handler: Handler = Handler()
        handler.postDelayed({
            if (BLEUtils.getInstance().getConnectedGFBGateway(gc) != null) {
                gc.runOnUiThread(Runnable {
                    progressIcon.visibility = View.GONE
                    iconStatusUpdate.visibility = View.VISIBLE
                    mTxtStep3.setText(R.string.reconnected_to_mixit)
                    mTxtStep3.visibility = View.VISIBLE
                    tvFirmwareVersion.visibility = View.GONE
                    mTxtStatusMessage.visibility = View.VISIBLE
                    mTxtStatusMessage.text = context!!.getString(R.string.firmware_uptodate_now)
                })
            } else {
                gc.runOnUiThread(Runnable {
                    // The button is enabled again so that the retry text can be clicked.
                    setButtonBasedOnStatus(true, root)
                    mImageRetry.visibility = View.GONE
                    mProgress.visibility = View.GONE
                    mProgress1.visibility = View.GONE
                    mImageTick.visibility = View.GONE
                    mTxtStep3.setText(R.string.connected_mixit_failed)
                    mTxtStep3.textSize = 24f
                    iconStatusUpdate.setImageResource(R.drawable.error)
                    mTxtStatusMessage.setText(R.string.conn_lost_ir_retry)
                })
            }
        }, 8000)
    }

    /**
     * Puts the no-internet layout into its searching state, with the button disabled and hidden,
     * before polling. It runs on entry and on every retry made without network.
     */
    private fun searchingNetwork(container: ViewGroup) {
        setButtonBasedOnStatus(false, container)
        mImageTick.visibility = View.GONE
        mProgress.visibility = View.VISIBLE
        mTxtStep2.visibility = View.GONE
        mImageRetry.visibility = View.GONE
        mProgress1.visibility = View.GONE
        firmwareUpdateLayout.visibility = View.GONE
        noInternetLayout.visibility = View.VISIBLE
        mTxtStatusMessage.setText(R.string.firmware_download)
        mTxtStep1.setText(R.string.without_internet_message)
        mTxtStep3.setText(R.string.searching)
        mBtnStatusCheck.visibility = View.GONE
        mTxtStep3.textSize = 16f
        every2SecondNetworkCheck(container)
    }

    /**
     * Runs CheckConnection at once and then every 3000 ms, and stops after 120000 ms (2 minutes).
     * At that point the timer is cancelled and one last check picks networkFound or
     * networkNotAvailable. Example: a network that appears at 7 s is seen by the poll at 9 s.
     */
    private fun every2SecondNetworkCheck(container: ViewGroup) {
        timer = Timer()
        timer.schedule(CheckConnection(context!!), 0, 3000)
        val handler = Handler()
        // Stored in a field so that networkFound can remove this timeout.
        networkCheckHandler = handler
        handler.postDelayed({
            timer.cancel()
            if (Utils.isNetworkConnected(context)) {
                networkFound(true)
            } else {
                networkNotAvailable(container)
            }
        }, 120000)
    }

    /**
     * Reached only from the timeout. It shows the error icon with the retry text and re-enables
     * the button, so the next click runs the retry branch.
     */
    private fun networkNotAvailable(container: ViewGroup) {
        gc.runOnUiThread(Runnable {
            setButtonBasedOnStatus(true, container)
            mProgress.visibility = View.GONE
            mImageTick.visibility = View.VISIBLE
            mImageRetry.visibility = View.GONE
            mImageTick.setImageResource(R.drawable.error)
            mTxtStep1.visibility = View.GONE
            mTxtStep3.setText(R.string.no_connection_found)
            mTxtStep3.textSize = 24f
            mBtnStatusCheck.visibility = View.VISIBLE
            mTxtStatusMessage.setText(R.string.conn_lost_ir_retry)
        })
    }

    /**
     * Called from CheckConnection on the Timer thread, from the timeout, and from the retry click.
     * In this file every caller passes true. It stops both the poll and the pending timeout first,
     * then sends the view changes to the UI thread, because the Timer thread may not touch views.
     */
    private fun networkFound(isFromRetry: Boolean) {
        timer.cancel()
        // removeCallbacksAndMessages(null) clears everything pending on that handler, which here
        // is the 120-second timeout.
        networkCheckHandler?.removeCallbacksAndMessages(null)
        gc.runOnUiThread(Runnable {
            mProgress.visibility = View.GONE
            mImageTick.visibility = View.VISIBLE

            if (isFromRetry) {
                mTxtStep1.visibility = View.GONE
                mTxtStep3.setText(R.string.connection_found)
                mBtnStatusCheck.visibility = View.VISIBLE
                mTxtStatusMessage.text = context!!.resources.getString(R.string.check_for_update)
                mTxtStatusMessage.visibility = View.VISIBLE
                setButtonBasedOnStatus(true, root)
            } else {
                mTxtStep3.setText(R.string.internet_available)
            }
            // Set after the branch, so both cases end with the OK icon and the large step text.
            mImageTick.setImageResource(R.drawable.status_ok)
            mTxtStep3.textSize = 24f
        })
    }

    private fun parseView(container: ViewGroup) {
        tvFirmwareVersion = container.findViewById(R.id.tv_firmware_version)
        tvFirmwareVersion1 = container.findViewById(R.id.tv_firmware_version_1)
        mImageStatus = container.findViewById(R.id.img_status)
        mImageTick = container.findViewById(R.id.icon_tick_error)
        mProgress = container.findViewById(R.id.progress_loader)
        mTxtStep1 = container.findViewById(R.id.txt_step1)
        mTxtStep2 = container.findViewById(R.id.txt_step2)
        mTxtStep3 = container.findViewById(R.id.txt_step3)
        mBtnStatusCheck = container.findViewById(R.id.btn_handle_status)
        mTxtStatusMessage = container.findViewById(R.id.txt_message)
        mImageRetry = container.findViewById(R.id.img_back_icon)
        imageProduct =  container.findViewById(R.id.firmware_update_one_image)
        mProgress1 = container.findViewById(R.id.progress_loader1)
        noInternetLayout = container.findViewById(R.id.layout_no_internet)
        firmwareUpdateLayout = container.findViewById(R.id.r10k_dialog_firmware_layout)
        progressIcon= container.findViewById(R.id.progress_icon)
        iconStatusUpdate= container.findViewById(R.id.icon_status_update)
    }

    /**
     * Works through post on the given view, so it can be called from any thread. Because it is
     * posted, it runs after whatever is already queued, for example after the runOnUiThread block
     * it is called from. The button and status text are enabled or disabled together, and the text
     * is greyed while disabled.
     */
    private fun setButtonBasedOnStatus(isNextBtnEnabled: Boolean, container: View) {
        container.post{
            mTxtStatusMessage.isEnabled = isNextBtnEnabled
            mBtnStatusCheck.isEnabled = isNextBtnEnabled
            mTxtStatusMessage.setTextColor(ContextCompat.getColor(container.context, if (isNextBtnEnabled) R.color.black_grey else R.color.overview_disabled_font))
        }
    }
    /**
     * Runs on the Timer's background thread and reports only the online case; the offline outcome
     * is left to the timeout. Once online it calls networkFound, which cancels the Timer, so no
     * further runs happen.
     */
    inner class CheckConnection(private val context: Context) : TimerTask() {
        override fun run() {
            if (Utils.isNetworkConnected(context)) {
                com.obnefen.r10k.Log.d("OfflineStatusHandling", "Online")
                networkFound(true)
            }
        }
    }

    /**
     * Disables the button while FirmwareGetRecipeAPITask runs on the thread-pool executor, then
     * chooses between update-available and up-to-date. The recipe is stored in gc so that the
     * download methods can later read it from gc.recipeResponse.
     */
    private fun checkFirmwareAPI() {
        setButtonBasedOnStatus(false, root)
        FirmwareGetRecipeAPITask(gc, object : CallBackFirmwareResponse {
            override fun onSuccess(getRecipeResponse: GetRecipeResponse?) {
                if (getRecipeResponse != null && getRecipeResponse.recipe != null) {
                    gc.setRecipeResponseObj(getRecipeResponse)
                    val listUpdate = getRecipeResponse.recipe.updates
                    if (listUpdate != null && listUpdate.isNotEmpty()) {
                        Log.d("FirmwareUpdateWidget", "Before sort Update " + listUpdate[0].seqNo)
                        // Sorted with SortbySeqNo before the hardware value is read, so the
                        // comparison uses the list in that order.
                        Collections.sort(listUpdate, SortbySeqNo())
                        Log.d("FirmwareUpdateWidget", "After sort Update " + listUpdate[0].seqNo)
                        val rxHwSapNoRevFromResponse = getRxHwSapNoRevFromResponse(listUpdate)
                        // Example: when the pump value equals the response value, ecuName becomes
                        // "RX"; otherwise it becomes "BLE" only when the response value equals
                        // bleEcuNumber.
                        if (getRxHwSapNoRevFromPump() == rxHwSapNoRevFromResponse) ecuName = "RX"
                        else if (bleEcuNumber == rxHwSapNoRevFromResponse) ecuName = "BLE"

                    }
                    // An update is offered only when the list is non-empty and ecuName is set. An
                    // empty list, a null recipe or an unset ecuName all lead to
                    // firmwareUpdateToDate(true).
                    if (listUpdate != null && listUpdate.isNotEmpty() && ecuName != null && ecuName != "") {
                        setButtonBasedOnStatus(true, root)
                        firmwareUpdateAvailable(listUpdate)
                    } else {
                        setButtonBasedOnStatus(true, root)
                        firmwareUpdateToDate(true)
                    }
                } else {
                    setButtonBasedOnStatus(true, root)
                    firmwareUpdateToDate(true)
                }
            }

            // A failure shows the retry text through retryAgain, so the next click checks the
            // network again instead of calling the API directly.
            override fun onFailure() {
                Log.d("XXXYYYZZZ", "update fail")
                retryAgain()
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
    }

    private fun retryAgain() {
        gc.runOnUiThread(Runnable {
            setButtonBasedOnStatus(true, root)
            mProgress.visibility = View.GONE
            mImageTick.visibility = View.VISIBLE
            mImageRetry.visibility = View.VISIBLE
            mTxtStep3.setText(R.string.internet_available)
            mImageTick.setImageResource(R.drawable.error)
            mTxtStep3.textSize = 24f
            mTxtStatusMessage.setText(R.string.conn_lost_ir_retry)
        })
    }

    /**
     * Tries to bring the gateway back, then after 2000 ms shows either the up-to-date screen with
     * the installed versions or a reconnect prompt. status only decides which flag the failure
     * path sets; checkFirmwareAPI passes true.
     */
    private fun firmwareUpdateToDate(status: Boolean) {
        if (BLEUtils.getInstance().getConnectedGFBGateway(gc) == null) {
            BLEUtils.getInstance().reconnectToLastConnectedGFBGateway(gc)
        }
        val handler = Handler()
        handler.postDelayed(runpostDelayed@{
            if (BLEUtils.getInstance().getConnectedGFBGateway(gc) != null) {
                gc.runOnUiThread(Runnable {
                    setButtonBasedOnStatus(true, root)
                    mProgress.visibility = View.GONE
                    mProgress1.visibility = View.GONE
                    mImageTick.visibility = View.GONE
                    mTxtStep3.textSize = 24f
                    mTxtStep3.visibility = View.GONE
                    mTxtStatusMessage.visibility = View.GONE
                    mImageStatus.visibility = View.GONE
                    firmwareUpdateLayout.visibility = View.VISIBLE
                    mTxtStep1.setText(R.string.firmware_uptodate)
                    updateProductImage(gc, gc.currentMeasurements, imageProduct)
                    imageProduct.visibility = View.VISIBLE

                    var applicationSwVersion = gc.currentMeasurements.getMeasure(LdmUris.MIXIT_APPLICATION_SW)
                    var bleSwVersion =gc.currentMeasurements.getMeasure(LdmUris.MIXIT_BLE_SW)

                    tvFirmwareVersion1.visibility = View.VISIBLE
                    // The version lines are filled only when both the application and BLE
                    // measurements exist.
                    if (applicationSwVersion != null && bleSwVersion!= null ) {
                        val applicationSwValue = applicationSwVersion.stringValue
                        // Each version is split on "V" and only the part between the first and
                        // second "V" is shown after a fresh " V". Example: "X12V3.1" splits into
                        // ["X12", "3.1"] and is shown as "<current_version> V3.1".
                        val applicationSubStringValue = applicationSwValue.split("V").toTypedArray()
                        val bleSwValue = bleSwVersion.stringValue
                        val bleSubStringValue = bleSwValue.split("V").toTypedArray()
                        setFirmwareVersion(tvFirmwareVersion, true, context!!.getString(R.string.current_version) + " V" + applicationSubStringValue[1], null)
                        setFirmwareVersion(tvFirmwareVersion1, true, context!!.getString(R.string.current_version) + " V" + bleSubStringValue[1], null)
                    }
                    mTxtStep1.visibility = View.VISIBLE
                    mTxtStep2.visibility = View.GONE
                    iconStatusUpdate.setImageResource(R.drawable.fw_done)
                    iconStatusUpdate.visibility=View.VISIBLE
                })
            } else {
                gc.runOnUiThread(Runnable {
                    setButtonBasedOnStatus(true, root)
                    mImageRetry.visibility = View.GONE
                    mProgress.visibility = View.GONE
                    mProgress1.visibility = View.GONE
                    mImageTick.visibility = View.GONE
                    mTxtStep3.setText(R.string.try_to_reconnect)
                    mTxtStep3.textSize = 24f
                    mImageTick.setImageResource(R.drawable.error)
                    mTxtStatusMessage.setText(R.string.conn_lost_ir_retry)
                    // Records which path failed to reconnect.
                    if (status) {
                        mRetryConnection = true
                    } else {
                        mDownloadFirmwareConnection = true
                    }
                })
            }
        }, 2000)
    }

    /**
     * Shows the update-needed state and sets download_update as the button text. The first update
     * fills tvFirmwareVersion as current->new. The second line is filled only when exactly two
     * updates exist, so with three or more only the first one is shown.
     */
    private fun firmwareUpdateAvailable(updateList: List<Update?>) {
        gc.runOnUiThread(Runnable {
            setButtonBasedOnStatus(true, root)
            mRetryConnection = false
            mTxtStep1.visibility = View.GONE
            mTxtStep2.visibility = View.GONE
            mTxtStep3.setText(R.string.ov_firmware_need_update)
            mTxtStep3.textSize = 24f
            mTxtStep3.visibility = View.VISIBLE
            mTxtStatusMessage.setText(R.string.download_update)
            firmwareUpdateLayout.visibility = View.VISIBLE
            noInternetLayout.visibility = View.GONE
            iconStatusUpdate.visibility = View.VISIBLE
            progressIcon.visibility = View.GONE
            iconStatusUpdate.setImageResource(R.drawable.fw_in)
            updateProductImage(gc, gc.currentMeasurements, imageProduct)
            if (updateList.isNotEmpty()) {
                // Versions are cut at "V" as in firmwareUpdateToDate. Example: old "AV1.0" and new
                // "AV1.1" give "<current_version> V1.0-><new_version> V1.1".
                val oldSwVersion = StringBuilder(updateList[0]!!.oldSwSapNoVer)
                val subsOldString = oldSwVersion.toString().split("V").toTypedArray()
                val newSwVersion = StringBuilder(updateList[0]!!.newSwSapNoVer)
                val subsNewString = newSwVersion.toString().split("V").toTypedArray()
                val oldVersionText = context!!.getString(R.string.current_version) + " V" + subsOldString[1]
                val newVersionText = context!!.getString(R.string.new_version) + " V" + subsNewString[1]
                setFirmwareVersion(tvFirmwareVersion, false, oldVersionText, newVersionText)

                if (updateList.size == 2) {
                    val oldSw1Version = StringBuilder(updateList[1]!!.oldSwSapNoVer)
                    val subs1OldString = oldSw1Version.toString().split("V").toTypedArray()
                    val newSw1Version = StringBuilder(updateList[1]!!.newSwSapNoVer)
                    val subs1NewString = newSw1Version.toString().split("V").toTypedArray()
                    val old1VersionText = context!!.getString(R.string.current_version) + " V" + subs1OldString[1]
                    val new1VersionText = context!!.getString(R.string.new_version) + " V" + subs1NewString[1]

                    setFirmwareVersion(tvFirmwareVersion1, false, old1VersionText, new1VersionText)
                }
            }
        })
    }

    /**
     * Makes the view visible and shows either the current version alone or "current->new".
     * newVersion is read only when isFirmwareUpdated is false, so callers pass null in the true
     * case.
     */
    private fun setFirmwareVersion(tvFirmwareVersion: TextView, isFirmwareUpdated: Boolean, currentVersion: String, newVersion: String?) {
        tvFirmwareVersion.visibility = View.VISIBLE
        if (isFirmwareUpdated) {
            tvFirmwareVersion.text = currentVersion
        } else {
            val versionText = "$currentVersion->$newVersion"
            tvFirmwareVersion.text = versionText
        }
    }

    /**
     * The UI switch to downloading-to-phone is posted to the UI thread, while the download starts
     * right away on the calling thread. firmwareProtocolVersion chooses between the per-update
     * queue (true) and a single combined request (false).
     */
    private fun firmwareOnClickAction(){
        gc.runOnUiThread {
            noInternetLayout.visibility = View.GONE
            firmwareUpdateLayout.visibility = View.VISIBLE
            imageProduct.setImageResource(R.drawable.firmware_phone_img)
            progressIcon.visibility = View.VISIBLE
            iconStatusUpdate.visibility = View.GONE
            mTxtStep3.setText(R.string.firmware_downloading_to_phone)
            mTxtStep3.visibility = View.VISIBLE
            mTxtStep1.visibility = View.GONE
            mTxtStep2.visibility = View.GONE
            tvFirmwareVersion.visibility = View.GONE
            mTxtStatusMessage.visibility = View.GONE
        }
        if (Utils.getInstance().firmwareProtocolVersion(gc)) {
            downloadFirmwareForProtocol3()
        } else {
            downloadFirmwareFile()
        }
    }

    /** Update product image  */
    fun updateProductImage(gc: GuiContext, measurements: LdmValues, imageView: ImageView) {
        val pictureId = PumpUtil.getPictureId(measurements, gc.switchDevicePreference)
        imageView.setImageResource(pictureId)
    }

    /** Download firmware file from server. */
    private fun downloadFirmwareFile() {
        if (CloudUtils.isConnectingToInternet()) {
            directory = context!!.filesDir
            // The request body is empty and has no media type.
            val body = RequestBody.create(null, "")
            val call = CloudManager.getFirmwareApi(gc).getFirmwareUpdateFiles(body)
            call.enqueue(object : Callback<ResponseBody> {
                override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                    fileName = response.headers().get("filename")
                    val contentLength = response.headers().get("content-length")
                    val target = if (fileName != null) fileInDirectory(directory!!, fileName!!) else null
                    if (target != null) {
                        file = target
                        // A write error is only logged; the size check that follows then decides
                        // the outcome on a partial or empty file.
                        try {
                            outputStream = FileOutputStream(file!!)
                            outputStream.use { it.write(response.body()!!.bytes()) }
                        } catch (e: Exception) {
                            Log.e("Error", e.message!!)
                        }

                        firmwarePath = file!!.absolutePath
                        if (compareFirmwareFileSize()) {
                            setDownloadResult()
                        } else {
                            setDownloadFailureResult()
                        }
                    } else {
                        setDownloadFailureResult()
                    }
                    // The content-length header is only logged and plays no part in the size
                    // check.
                    com.obnefen.r10k.Log.d("File Length", contentLength)
                }

                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    val request = call.request()
                    Logger.responseLog(request, t)
                    setDownloadFailureResult()
                }
            })
        } else {
            setDownloadFailureResult()
        }
    }

    /**
     * Its success callback restarts the same download path that firmwareOnClickAction would
     * choose; its failure callback finishes this widget. Nothing is shown while context is still
     * null.
     */
    fun showConnectionFailedDialog() {
        val ctx: Context? = context
        if (gc != null && ctx != null) {
            FirmwareDialogs(gc, context, id + 1, ecuName).showConnectionFailedDialog(
                    object : CallBackResponse {
                        override fun onSuccess() {
                            if (Utils.getInstance().firmwareProtocolVersion(gc)) {
                                downloadFirmwareForProtocol3()
                            } else {
                                downloadFirmwareFile()
                            }
                        }

                        override fun onFailure() {
                            gc.widgetFinished()
                        }
                    })
        }
    }

    /**
     * Resolves name against base and returns the file only if its canonical path lies below base.
     * Comparing with base plus the separator keeps a sibling such as "filesX" from matching
     * "files". Example: "fw.bin" gives base/fw.bin, "../fw.bin" gives null, and "." resolves to
     * base itself, which also gives null.
     */
    private fun fileInDirectory(base: File, name: String): File? {
        val target = File(base, name)
        val basePath = base.canonicalFile.path
        return if (target.canonicalFile.path.startsWith(basePath + File.separator)) target else null
    }

    /**
     * Compares the length of the last written file, cut to Int, with the expected size. The
     * expected size is chosen by the same protocol switch as firmwareOnClickAction: the head of
     * mFileRequest for the queued path, or the first sorted recipe update otherwise.
     */
    private fun compareFirmwareFileSize():Boolean{
        return file!!.length().toInt() == if (Utils.getInstance()
                    .firmwareProtocolVersion(gc)
            ) {
            actualFileSize(mFileRequest)
        } else {
            actualFWFileSize
        }
    }

    /** get actual file size. */
    private fun actualFileSize(fileRequestList: ArrayList<Update>?): Int {
        var actualFileSize = 0
        if (!fileRequestList!!.isEmpty()) {
            actualFileSize = if (fileRequestList[0].filesize != null) fileRequestList[0].filesize.toInt() else 0
        }
        return actualFileSize
    }

    /** get actual file size. */
    private val actualFWFileSize: Int
        get() {
            var actualFileSize = 0
            val recipeResponseObj = gc.recipeResponse
            val updates = recipeResponseObj.recipe.updates
            Collections.sort(updates, SortbySeqNo())
            if (!updates!!.isEmpty()) {
                actualFileSize = if (updates[0].filesize != null) updates[0].filesize.toInt() else 0
            }
            return actualFileSize
        }

    /** Continue firmware file transafer screen to download and install screen.  */
    private fun firmwareInstallNavigation() {
        if (ecuName != null && ecuName != "" && firmwarePath != null && firmwarePath != "") {
            val firmwareProgressUIWidget = FirmwareProgressUIWidget(gc, id + 1, ecuName!!, firmwarePath!!, mFileRequest!!, mDownloadedFiles!!)
            gc.enterGuiWidget(firmwareProgressUIWidget)
        } else {
            Toast.makeText(gc.context, "Path or board name empty!!...", Toast.LENGTH_LONG).show()
        }
    }

    /** Download firmware file from server. */
    private fun downloadFirmwareForProtocol3() {
        if (CloudUtils.isConnectingToInternet()) {
            directory = context!!.filesDir
            val recipeResponseObj = gc.recipeResponse
            val updates = recipeResponseObj.recipe.updates
            if (!updates!!.isEmpty()) {
                mFileRequest = ArrayList()

                mDownloadedFiles = ArrayList()
                Collections.sort(updates, SortbySeqNo())
                mFileRequest!!.addAll(updates)
                sendFirmwareFileRequest()
            }
        } else {
            setDownloadFailureResult()
        }
    }

    /** Downloads the firmware files in mFileRequest one after the other.  */
    private fun sendFirmwareFileRequest() {
        if (mFileRequest!!.size > 0) {
            val rxHwSapNoRevFromResponse = getRxHwSapNoRevFromResponse(mFileRequest)
            // The board name is worked out again on each call from the remaining queue; if neither
            // comparison matches, mBoardName keeps its previous value.
            if (getRxHwSapNoRevFromPump() == rxHwSapNoRevFromResponse) {
                mBoardName = "RX"
            } else if (bleEcuNumber == rxHwSapNoRevFromResponse) {
                mBoardName = "BLE"
            }
            val body = RequestBody.create(null, "")
            val call = CloudManager.getFirmwareFileRequestAPI(mFileRequest!!).getFirmwareUpdateFiles(body)
            call.enqueue(object : Callback<ResponseBody> {
                override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                    fileName = response.headers().get("filename")
                    val target = if (fileName != null) fileInDirectory(directory!!, fileName!!) else null
                    if (target != null) {
                        file = target
                        try {
                            outputStream = FileOutputStream(file!!)
                            outputStream.use { it.write(response.body()!!.bytes()) }
                        } catch (e: Exception) {
                            Log.e("Error", e.message!!)
                        }

                        firmwarePath = file!!.absolutePath
                        if (compareFirmwareFileSize()) {
                            mDownloadedFiles!!.add(EcuBoardDetail(mBoardName!!, firmwarePath!!))
                            mFileRequest!!.removeAt(0)
                            if (!mFileRequest!!.isEmpty()) {
                                sendFirmwareFileRequest()
                            } else {
                                setDownloadResult()
                            }
                        } else {
                            setDownloadFailureResult()
                        }
                    } else {
                        setDownloadFailureResult()
                    }
                }

                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    val request = call.request()
                    Logger.responseLog(request, t)
                    setDownloadFailureResult()
                }
            })
        }
    }

    /**
     * Shows the download-done state and sets firmware_reconnect as the button text, so the next
     * click runs reconnectMixit. The reconnect hint is HTML: FROM_HTML_MODE_LEGACY is used from
     * API 24 (N) onward, and the one-argument form before that.
     */
    fun setDownloadResult() {
        mTxtStep2.visibility = View.VISIBLE
        mTxtStatusMessage.setText(R.string.firmware_reconnect)
        mTxtStep1.setText(R.string.firmware_download_info)
        mTxtStep1.visibility = View.VISIBLE
        mTxtStatusMessage.visibility = View.VISIBLE
        imageProduct.setImageResource(R.drawable.firmware_phone_img)
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            mTxtStep2.text = Html.fromHtml(gc.context.getString(R.string.mixit_firmware_reconnect), Html.FROM_HTML_MODE_LEGACY)
        } else {
            mTxtStep2.text = Html.fromHtml(gc.context.getString(R.string.mixit_firmware_reconnect))
        }
        tvFirmwareVersion.visibility = View.GONE
        mTxtStep3.visibility = View.GONE
        progressIcon.visibility = View.GONE
        iconStatusUpdate.setImageResource(R.drawable.fw_done)
        iconStatusUpdate.visibility = View.VISIBLE
    }

    /**
     * Sets the retry status text together with the firmware_download_failed step text. The click
     * handler's first check matches exactly this pair and restarts the download instead of
     * searching for network again.
     */
    fun setDownloadFailureResult() {
        mTxtStep2.visibility = View.VISIBLE
        mTxtStatusMessage.setText(R.string.conn_lost_ir_retry)
        mTxtStep1.setText(R.string.firmware_download_failed)
        mTxtStep1.visibility = View.VISIBLE
        mTxtStatusMessage.visibility = View.VISIBLE
        imageProduct.setImageResource(R.drawable.firmware_phone_img)
        tvFirmwareVersion.visibility = View.GONE
        mTxtStep3.visibility = View.GONE
        progressIcon.visibility = View.GONE
        mBtnStatusCheck.visibility=View.VISIBLE
        setButtonBasedOnStatus(true, root)
        iconStatusUpdate.setImageResource(R.drawable.fw_error)
        iconStatusUpdate.visibility = View.VISIBLE
    }

}
