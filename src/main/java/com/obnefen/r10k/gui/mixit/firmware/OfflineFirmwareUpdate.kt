/*
 * Shows a firmware screen for a pump widget that, on request, checks the network, fetches the
 * firmware recipe and then shows whether an update is available. showAsRootWidget must run first:
 * it inflates the layout and sets root, context and the view fields that every later method uses.
 * A click on the check button goes through checkOnlineConnection to either checkFirmwareAPI or the
 * offline status widget. A successful recipe request feeds firmwareRequest, which picks the update
 * target and adds one of three layouts to root. The version text comes from the recipe already
 * held by the GuiContext, not from the new request.
 */
package com.obnefen.r10k.gui.mixit.firmware

import android.content.Context
import android.os.AsyncTask
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import com.soldarel.go.R
import com.obnefen.r10k.firmware.CallBackFirmwareResponse
import com.obnefen.r10k.firmware.FirmwareGetRecipeAPITask
import com.obnefen.r10k.firmware.response.GetRecipeResponse
import com.obnefen.r10k.firmware.response.Update
import com.obnefen.r10k.gui.FirmwareDialogs
import com.obnefen.r10k.gui.GuiContext
import com.obnefen.r10k.gui.GuiWidget
import com.obnefen.r10k.gui.PumpUtil
import com.obnefen.r10k.gui.mixit.util.Utils
import com.obnefen.r10k.ldm.LdmValues

import java.util.Collections

/**
 * Passes the fixed title "Firmware" to GuiWidget; the name argument is only handed on to
 * OfflineStatusHandling when the screen switches to the offline state.
 */
class OfflineFirmwareUpdate(gc: GuiContext, name: String, id: Int) :
    GuiWidget(gc, "Firmware", id) {
    /**
     * Set by showAsRootWidget and used as the parent of every layout that firmwareRequest adds;
     * null until then.
     */
    private var root: ViewGroup? = null
    private lateinit var mBtnCheckForUpdate: View
    private lateinit var mProductImage: ImageView
    private lateinit var mTxtFirmwareStatus: TextView
    private lateinit var mTxtFirmwareVersion: TextView
    private lateinit var mTxtFirmwareVersion1: TextView
    private lateinit var mProgressLoader: ProgressBar
    /**
     * Taken from root in showAsRootWidget; setFirmwareVersion reads it with !!, so it needs that
     * call first.
     */
    private var context: Context? = null
    private lateinit var mImageLayout: View
    /**
     * Both are filled by setFirmwareVersion from the GuiContext's stored recipe; firmwareRequest
     * works on its own argument instead.
     */
    var getRecipeResponse: GetRecipeResponse? = null
    var updateList: List<Update>? = null
    override fun getAppKind(): App {
        return App.REMOTE
    }

    override fun showAsRootWidget(rootLayout: ViewGroup?) {
        super.showAsRootWidget(rootLayout)
        root =
            inflateViewGroup(R.layout.offline_firmware_update_main, rootLayout)
        // Context must be set here, before setFirmwareVersion below, which reads it and the
        // lateinit text views.
        context = root!!.context
        mBtnCheckForUpdate = root!!.findViewById(R.id.btn_check_for_update)
        mProductImage = root!!.findViewById(R.id.img_product)
        mTxtFirmwareStatus = root!!.findViewById(R.id.txt_firmware_msg)
        mTxtFirmwareVersion = root!!.findViewById(R.id.tv_firmware_version)
        mTxtFirmwareVersion1 = root!!.findViewById(R.id.tv_firmware_version_1)
        mProgressLoader = root!!.findViewById(R.id.progress_loader)
        mTxtFirmwareStatus.setText(R.string.check_for_update)
        mProgressLoader.visibility = View.GONE
        mImageLayout = root!!.findViewById(R.id.imageLayout)
        mImageLayout!!.visibility = View.VISIBLE
        mBtnCheckForUpdate.visibility = View.VISIBLE
        val values: LdmValues = gc.getCurrentMeasurements()
        updateProductImage(gc, values, mProductImage)
        setFirmwareVersion(mTxtFirmwareVersion)
        // The button stays disabled and the loader visible for the whole check; only the failure
        // path of checkFirmwareAPI enables the button again.
        mBtnCheckForUpdate.setOnClickListener {
            mBtnCheckForUpdate.isEnabled = false
            mProgressLoader!!.visibility = View.VISIBLE
            mTxtFirmwareStatus!!.setText(R.string.checking_update)
            checkOnlineConnection()
        }
    }

    /**
     * Writes the first update's version change to mTxtFirmwareVersion and, when there are exactly
     * two updates, the second one's to mTxtFirmwareVersion1. With three or more updates only the
     * first is shown, and with no recipe or no updates both texts keep what the layout gave them.
     */
    private fun setFirmwareVersion(mTxtFirmwareVersion: TextView) {
        getRecipeResponse = this.gc.recipeResponse
        if (getRecipeResponse != null) {
            if (getRecipeResponse!!.recipe != null) {
                updateList = getRecipeResponse!!.recipe.updates
                if (updateList!!.size > 0) {
                    val oldSwSapNoVerInUpdate0 = updateList!!.get(0).oldSwSapNoVer
                    // Each version string must contain a V: the text after the first V and before
                    // any second one becomes the shown number, so a value like "xxxxV1.2" yields
                    // "V1.2". With no V, index 1 is out of range.
                    val currentVersionArryay =
                        oldSwSapNoVerInUpdate0.split("V")
                            .toTypedArray()
                    val newSwSapNoVerInUpdate0 = updateList!!.get(0).newSwSapNoVer
                    val newVersionArryay = newSwSapNoVerInUpdate0.split("V")
                        .toTypedArray()
                    val currentVersion = context!!.getString(R.string.current_version) + " V" +
                                currentVersionArryay[1]
                    val newversion = context!!.getString(R.string.new_version) + " V" +
                                newVersionArryay[1]
                    // The result reads like "<current version label> V1.2 -> <new version label>
                    // V1.3", with both labels taken from string resources.
                    mTxtFirmwareVersion.setText("$currentVersion -> $newversion")

                    if (updateList!!.size == 2) {
                        val oldSwSapNoVerInUpdate1 = updateList!![1].oldSwSapNoVer
                        val currentVersionArryay1 =
                            oldSwSapNoVerInUpdate1.split("V")
                                .toTypedArray()
                        val newSwSapNoVerInUpdate1 = updateList!![1].newSwSapNoVer
                        val newVersionArryay1 = newSwSapNoVerInUpdate1.split("V")
                            .toTypedArray()
                        val currentVersion1 = context!!.getString(R.string.current_version) +
                                    " V" + currentVersionArryay1[1]
                        val newVersion1 = context!!.getString(R.string.new_version) +
                                    " V" + newVersionArryay1[1]
                        mTxtFirmwareVersion1.setText("$currentVersion1 -> $newVersion1")
                    }
                }
            }
        }
    }

    /**
     * Waits briefly, then asks the firmware API when the network is available,
     * otherwise shows the offline status.
     */
    private fun checkOnlineConnection() {
        // Runs on the main looper after 2000 ms, so the widget switch happens on the UI thread;
        // each call posts another check.
        Handler(Looper.getMainLooper()).postDelayed({
            // With a network, the recipe request runs and its answer fills this screen. Without
            // one, this widget is finished first and the offline status widget is entered with the
            // same name and id.
            if (Utils.isNetworkConnected(gc.context)) {
                /* API Call for UpdateAvailable (getRecipe) */
                checkFirmwareAPI()
            } else {
                gc.finishWidget()
                gc.enterGuiWidget(
                    OfflineStatusHandling(
                        gc,
                        name,id
                    )
                )
            }
        }, 2000)
    }

    /**
     * Shows the firmware update state for the response: one or two available
     * updates get an update button, anything else shows the up to date layout.
     */
    fun firmwareRequest(getRecipeResponse: GetRecipeResponse?) {
        // The starting image and the check button are hidden in every branch before one result
        // layout is added.
        mImageLayout!!.visibility = View.GONE
        mBtnCheckForUpdate!!.visibility = View.GONE
        val lstUpdate : MutableList<Update>
        val updShould : String?
        if ((getRecipeResponse != null) && (getRecipeResponse.recipe != null)) {
            lstUpdate = getRecipeResponse.recipe.updates
            if (!lstUpdate.isEmpty()) {
                Log.d(
                    "FirmwareUpdateWidget",
                    "Before sort Update " + lstUpdate.get(0).seqNo
                )
                // Sorts the response's own update list in place with SortbySeqNo, so
                // getRxHwSapNoRevFromResponse sees it in that order.
                Collections.sort(lstUpdate, SortbySeqNo())
                Log.d(
                    "FirmwareUpdateWidget",
                    "After sort Update " + lstUpdate.get(0).seqNo
                )
                val latestHWVerionFromRequest =
                    getRxHwSapNoRevFromResponse(lstUpdate)
                val HW_VERION_FROM_BLE = "00000030R0001"
                val hwVersionFromRx = rxHwSapNoRevFromPump
                // Picks the update target. A match with the pump's own value gives "RX", and it is
                // checked first, so it wins when both match. A match with the fixed value gives
                // "BLE". Anything else gives null, which leads to the up to date layout even
                // though updates exist.
                if (hwVersionFromRx == latestHWVerionFromRequest) {
                    updShould = "RX"
                } else if (HW_VERION_FROM_BLE.equals(latestHWVerionFromRequest)) {
                    updShould = "BLE"
                } else {
                    val nilHWValue = null
                    updShould = nilHWValue
                }
            } else {
                updShould = null
            }

            // One update gives the single update layout, two give the two-update layout, and three
            // or more give the up to date layout. An empty list or no target also shows up to
            // date.
            if (!lstUpdate.isEmpty() && updShould != null && updShould != "") {
                if (lstUpdate.size == 1) {
                    //firmware update layout
                    val update = View.inflate(
                        context, R.layout.firmware_update_common, root
                    )
                    // With a non-null root, View.inflate attaches the layout to root and returns
                    // root itself, so this visibility and the findViewById calls below act on the
                    // whole widget tree.
                    update.visibility = View.VISIBLE
                    //BUTTON
                    val firmwareUpdateButton =
                        update.findViewById<Button>(R.id.firmware_update_one_button)
                    // The dialog gets an id one above this widget's and the chosen target string;
                    // both update layouts pass false to showUpdateFirmwareDialog.
                    firmwareUpdateButton.setOnClickListener {
                        FirmwareDialogs(
                            gc,
                            context,getId() + 1, updShould!!
                        )
                            .showUpdateFirmwareDialog(false)
                    }

                    //product IMAGE
                    val firmwareProductImageView =
                        update.findViewById<ImageView>(R.id.firmware_update_one_image)

                    //status circle IMAGE
                    val fwinoroutCircle: ImageView = update.findViewById(R.id.fw_circle)
                    // fw_in marks a pending update; every up to date layout uses fw_done instead.
                    fwinoroutCircle.setImageResource(R.drawable.fw_in)
                    val values: LdmValues = gc.getCurrentMeasurements()
                    updateProductImage(gc, values, firmwareProductImageView)
                } else if (lstUpdate.size == 2) { // firmware update two
                    val update = View.inflate(
                        context, R.layout.firmware_update_two, root
                    )
                    update.visibility = View.VISIBLE
                    update.bringToFront()
                    //BUTTON
                    val firmwareUpdateTwoButton =
                        update.findViewById<Button>(R.id.firmware_two_update_button)
                    firmwareUpdateTwoButton.setOnClickListener {
                        FirmwareDialogs(
                            gc,
                            context,getId() + 1, updShould!!
                        )
                            .showUpdateFirmwareDialog(false)
                    }

                    //product IMAGE
                    val firmwareProductImageView =
                        update.findViewById<ImageView>(R.id.firmware_update_image_two)

                    //status circle IMAGE
                    val fwinoroutCircle: ImageView = update.findViewById(R.id.fw_circle)
                    fwinoroutCircle.setImageResource(R.drawable.fw_in)
                    val values: LdmValues = gc.getCurrentMeasurements()
                    updateProductImage(gc, values, firmwareProductImageView)
                } else { //upto to date layout
                    val update = View.inflate(
                        context, R.layout.firmware_update_common, root
                    )
                    val firmwareUpdateButton = update.findViewById<Button>(
                        R.id.firmware_update_one_button
                    )
                    // Three or more updates are shown the same as no update: no button, plus the
                    // up to date image and text.
                    firmwareUpdateButton.visibility = View.GONE
                    val firmwareProductImageView =
                        update.findViewById<ImageView>(R.id.firmware_update_one_image)
                    firmwareProductImageView.setImageResource(R.drawable.firmware_uptodate)
                    val firmwareUpdateTextView =
                        update.findViewById<TextView>(R.id.firmware_update_one_textview)
                    firmwareUpdateTextView.setText(R.string.firmware_uptodate)

                    //status circle IMAGE
                    val fwdoneCircle: ImageView = update.findViewById(R.id.fw_circle)
                    fwdoneCircle.setImageResource(R.drawable.fw_done)
                    val values: LdmValues = gc.getCurrentMeasurements()
                    // Sets the same image view again, so the product picture replaces the up to
                    // date picture set above; the same holds in both later up to date branches.
                    updateProductImage(gc, values, firmwareProductImageView)
                }
            } else { //upto to date layout
                // Reached when the list is empty or when updates exist but no target matched.
                val update = View.inflate(
                    context, R.layout.firmware_update_common, root
                )
                val firmwareUpdateButton = update.findViewById<Button>(
                    R.id.firmware_update_one_button
                )
                firmwareUpdateButton.visibility = View.GONE
                val firmwareProductImageView =
                    update.findViewById<ImageView>(R.id.firmware_update_one_image)
                firmwareProductImageView.setImageResource(R.drawable.firmware_uptodate)
                val firmwareUpdateTextView =
                    update.findViewById<TextView>(R.id.firmware_update_one_textview)
                firmwareUpdateTextView.setText(R.string.firmware_uptodate)

                //IMAGE
                val fwdoneCircle: ImageView = update.findViewById(R.id.fw_circle)
                fwdoneCircle.setImageResource(R.drawable.fw_done)
                val values: LdmValues = gc.getCurrentMeasurements()
                updateProductImage(gc, values, firmwareProductImageView)
            }
        } else { //upto to date layout
            // Null response or null recipe; unlike the similar branch above, this one sets the
            // visibility explicitly.
            val update = View.inflate(context, R.layout.firmware_update_common, root)
            update.visibility = View.VISIBLE
            val firmwareUpdateButton =
                update.findViewById<Button>(R.id.firmware_update_one_button)
            firmwareUpdateButton.visibility = View.GONE
            val firmwareProductImageView =
                update.findViewById<ImageView>(R.id.firmware_update_one_image)
            firmwareProductImageView.setImageResource(R.drawable.firmware_uptodate)
            val firmwareUpdateTextView =
                update.findViewById<TextView>(R.id.firmware_update_one_textview)
            firmwareUpdateTextView.setText(R.string.firmware_uptodate)

            //IMAGE
            val fwdoneCircle: ImageView = update.findViewById(R.id.fw_circle)
            fwdoneCircle.setImageResource(R.drawable.fw_done)
            val values: LdmValues = gc.getCurrentMeasurements()
            updateProductImage(gc, values, firmwareProductImageView)
        }
    }

    /**
     * Sets the product picture for the given measurements.
     */
    fun updateProductImage(
        gc: GuiContext,
        measurements: LdmValues,
        imageView: ImageView
    ) {
        // The picture depends on both the live measurements and the stored switch device
        // preference, so the same measurements can give a different image after the preference
        // changes.
        val ctrlType = gc.getSwitchDevicePreference()
        val productImageId = PumpUtil.getPictureId(measurements, ctrlType)
        imageView.setImageResource(productImageId)
    }


    /**
     * Requests the firmware recipe and shows the result.
     */
    private fun checkFirmwareAPI() {
        // The task is started on AsyncTask's thread pool executor rather than the default serial
        // one.
        FirmwareGetRecipeAPITask(gc, object : CallBackFirmwareResponse {
            // A successful answer, even one with null content, goes to firmwareRequest, whose null
            // branch shows the up to date layout.
            override fun onSuccess(responce: GetRecipeResponse?) {
                firmwareRequest(responce)
            }

            override fun onFailure() {
                // Unlike the no-network path, this enters the offline widget without finishing the
                // current one, so its check button is enabled again for the return.
                mBtnCheckForUpdate.isEnabled = true
                gc.enterGuiWidget(
                    OfflineStatusHandling(
                        gc,
                        name,id
                    )
                )
                Log.d("Update Failed", "update fail")
            }
        })
            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
    }
}
