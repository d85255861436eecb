/*
 * Runs an Ethernet connection check screen inside a remote-app widget. showAsRootWidget inflates
 * the layout and wires the views. A tap on the bottom bar starts a timed search on the link-status
 * measurement. The search then sends a request set that rewrites the DNS domain name value, and on
 * delivery it checks the domain name and the four IPv4 octets before showing success or failure.
 * updateStatusView, searchingStatusUpdate and upgradeBottomButtonStatus all change the same view
 * fields. Both click handlers choose their branch by comparing the displayed text with string
 * resources, so those texts act as the screen's state.
 */
package com.obnefen.r10k.gui.freemonitoring

import android.content.Context
import android.graphics.PorterDuff
import android.os.Handler
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.soldarel.go.R
import com.obnefen.adobeanalytics.TrackerUtils
import com.obnefen.r10k.R10kHomeScreen
import com.obnefen.r10k.gui.GuiContext
import com.obnefen.r10k.gui.GuiWidget
import com.obnefen.r10k.gui.RefreshKind
import com.obnefen.r10k.gui.RequestSetStatus
import com.obnefen.r10k.gui.mixit.util.Utils
import com.obnefen.r10k.ldm.LdmRequestSet
import com.obnefen.r10k.ldm.LdmUri
import com.obnefen.r10k.ldm.LdmUris
import com.obnefen.r10k.ldm.LdmValueGroup
import com.obnefen.r10k.ldm.LdmValues
import com.obnefen.r10k.ldm.geni.GeniClass10Value
import com.obnefen.r10k.ldm.geni.GeniClass10ValueType
import com.obnefen.r10k.ldm.impl.LdmValueGroupImpl

import java.util.ArrayList

import kotlin.text.Charsets

class EthernetPairing(gc: GuiContext, name: String, id: Int) : GuiWidget(gc, name, id) {

    /**
     * The two outcomes updateStatusView can render.
     */
    enum class StatusType {
        SUCCESS,
        FAILURE
    }

    /**
     * All views and mContext are assigned in showAsRootWidget and injectViews; any method here
     * that touches them before showAsRootWidget runs throws UninitializedPropertyAccessException.
     */
    private lateinit var mImageStatus: ImageView
    private lateinit var mTxtMainDesc: TextView
    private lateinit var mTxtStatusUpdate: TextView
    private lateinit var mTxtStaticIP: TextView
    private lateinit var mProgressLoader: ProgressBar
    private lateinit var mFrameLayout: LinearLayout
    private lateinit var mBtnNext: TextView
    private lateinit var mImgNext: ImageView
    private lateinit var mContext: Context
    private lateinit var root: ViewGroup
    private val TAG = "EthernetPairing"
    /**
     * Built with the no-argument constructor, so it posts to the Looper of the thread that
     * constructs the widget. The search, verification and success paths all run their delayed
     * steps through it.
     */
    private val mHandler = Handler()

    override fun getAppKind(): App {
        return App.REMOTE
    }

    override fun showAsRootWidget(rootLayout: ViewGroup) {
        super.showAsRootWidget(rootLayout)
        mContext = rootLayout.context
        // mContext must be set before injectViews, because initViewUpdate reads strings and colors
        // through it.
        root = inflateViewGroup(R.layout.ethernet_pairing, rootLayout)
        injectViews()
        TrackerUtils.getTrackerInstance().trackPage("connectUpgradShown")
    }

    private fun injectViews() {
        mImageStatus = root.findViewById(R.id.img_ethernet_status)
        mTxtMainDesc = root.findViewById(R.id.txt_text1)
        mTxtStatusUpdate = root.findViewById(R.id.txt_text2)
        mTxtStaticIP = root.findViewById(R.id.txt_text3)
        mProgressLoader = root.findViewById(R.id.ethernet_progress_dialog)
        mFrameLayout = root.findViewById(R.id.linear_view)
        mBtnNext = root.findViewById(R.id.next_btn)
        mImgNext = root.findViewById(R.id.img_right_area)

        initViewUpdate()
    }

    /**
     * Sets the starting screen: no loader or icon, the underlined static IP link shown, the status
     * line invisible but still taking layout space, and the bottom bar enabled.
     */
    private fun initViewUpdate() {
        visibilityViewUpdate(mProgressLoader, View.GONE)
        visibilityViewUpdate(mImageStatus, View.GONE)
        visibilityViewUpdate(mTxtStaticIP, View.VISIBLE)
        visibilityViewUpdate(mTxtStatusUpdate, View.INVISIBLE)
        mTxtStaticIP.text = EthernetPairingHandler.getInstance().underline(
            mContext.resources.getString(R.string.ethernet_static_ip_msg))

        val btnNextText = mContext.getString(R.string.general_next)
        upgradeBottomButtonStatus(
            R.color.free_monitoring_grey, true, btnNextText, R.color.mixit_initial_setup_dark)
        mFrameLayout.setOnClickListener {
            val textUpdate = mTxtStatusUpdate.text.toString()
            // The status text equals the pairing-successful string only after
            // updateStatusView(SUCCESS), so this branch means the check passed. Removing pending
            // callbacks stops the delayed step from updateSuccess from entering the next widget a
            // second time.
            if (textUpdate == mContext.getString(R.string.mixit_pairing_successful)) {
                mHandler.removeCallbacksAndMessages(null)
                Utils.getInstance().setConnectivityStatusOfEthernet(true)
                gc.enterGuiWidget(MonitorRandomNoGeneration(gc,name,id))
            } else {
                // Any other status, including the starting and error states, restarts the search.
                // searchingStatusUpdate disables the bar, so further taps are not delivered until
                // a result enables it again.
                Utils.getInstance().setConnectivityStatusOfEthernet(false)
                searchingEthernetAvailability()
            }
        }

        mFrameLayout.requestFocus()
        mFrameLayout.isFocusable = true
        mFrameLayout.isFocusableInTouchMode = true
        mFrameLayout.isClickable = true

        mTxtStaticIP.setOnClickListener {
            val textUpdate = mTxtStaticIP.text.toString()
            // The link shows either the static IP message or, after a failure, the skip-connection
            // text. A match with the first opens static IP configuration; anything else skips the
            // test with connectivity marked false.
            if (textUpdate == mContext.getString(R.string.ethernet_static_ip_msg)) {
                TrackerUtils.getTrackerInstance().trackEvent(
                    "setAStaticIPAddressClicked")
                gc.enterGuiWidget(StaticIPAddrConfiguration(gc, name, id))
            } else {
                Utils.getInstance().setConnectivityStatusOfEthernet(false)
                gc.enterGuiWidget(MonitorRandomNoGeneration(gc,name,id))
            }
        }
    }

    /**
     * Checks the link after 15 s and, if it is still down, once more 15 s later. For example, a
     * link that comes up at 20 s is caught by the check at 30 s, while one still down at 30 s ends
     * in FAILURE. A nonzero status at either check moves on to verificationIPAddress.
     */
    fun searchingEthernetAvailability() {
        searchingStatusUpdate()
        val linkStatusRunnable = Runnable {
            if (ethernetLinkStatus() != 0) {
                verificationIPAddress()
            } else {
                mHandler.postDelayed(Runnable {
                    if (ethernetLinkStatus() != 0) {
                        verificationIPAddress()
                    } else {
                        updateStatusView(StatusType.FAILURE)
                    }
                }, 15000L)
            }
        }
        mHandler.postDelayed(linkStatusRunnable, 15000L)
    }

    /**
     * The title comes from Utils, keyed by this widget's name.
     */
    override fun getTopTitle(context: Context): String {
        return Utils.getInstance().getTitle(context, name)
    }

    /**
     * Shows the success state first and moves on 500 ms later. A tap on the bar within that window
     * enters the next widget directly and cancels this step.
     */
    fun updateSuccess() {
        updateStatusView(StatusType.SUCCESS)
        mHandler.postDelayed({
            Utils.getInstance().setConnectivityStatusOfEthernet(true)
            gc.enterGuiWidget(MonitorRandomNoGeneration(gc,name,id))
        }, 500)
    }

    fun updateStatusView(type: StatusType) {
        // Both StatusType values assign a string resource below, so getString never receives the
        // initial 0.
        var bottomViewText = 0
        visibilityViewUpdate(mProgressLoader, View.GONE)
        visibilityViewUpdate(mTxtStatusUpdate, View.VISIBLE)
        visibilityViewUpdate(mImageStatus, View.VISIBLE)
        if (type == StatusType.FAILURE) {
            visibilityViewUpdate(mTxtStaticIP, View.VISIBLE)
            mTxtStaticIP.text = EthernetPairingHandler.getInstance()
                .underline(mContext.resources.getString(R.string.skip_connection_test))
            mImageStatus.setImageResource(R.drawable.error)
            mTxtStatusUpdate.setText(R.string.mixit_ethernet_error)
            bottomViewText = R.string.conn_lost_ir_retry
        } else if (type == StatusType.SUCCESS) {
            bottomViewText = R.string.general_next
            visibilityViewUpdate(mTxtStaticIP, View.GONE)
            mImageStatus.setImageResource(R.drawable.status_ok)
            mTxtStatusUpdate.setText(R.string.mixit_pairing_successful)
        }
        // The result line uses 24 sp, larger than the 16 sp used while searching. The bar is
        // enabled again for both outcomes, so after a failure it shows the retry text and a tap
        // starts a new search.
        mTxtStatusUpdate.textSize = 24f
        val btnNextText = mContext.getString(bottomViewText)
        upgradeBottomButtonStatus(
            R.color.free_monitoring_grey, true, btnNextText, R.color.mixit_initial_setup_dark)
    }

    fun searchingStatusUpdate() {
        visibilityViewUpdate(mImageStatus, View.GONE)
        visibilityViewUpdate(mTxtStaticIP, View.GONE)
        visibilityViewUpdate(mProgressLoader, View.VISIBLE)
        visibilityViewUpdate(mTxtStatusUpdate, View.VISIBLE)
        mTxtStatusUpdate.setText(R.string.searching)
        mTxtStatusUpdate.textSize = 16f
        val btnNextText = mContext.getString(R.string.general_next)
        // The bar is disabled with the activation colors while the search runs; only
        // updateStatusView enables it again.
        upgradeBottomButtonStatus(
            R.color.mixit_code_activation_button, false, btnNextText,
            R.color.mixit_code_activation_text)
    }

    /**
     * Resolves both color resources through mContext and tints the arrow image with the text
     * color, so the text and the arrow always match.
     */
    fun upgradeBottomButtonStatus(
        backgroundColor: Int, enableStatus: Boolean, text: String,
        textColor: Int
    ) {
        mFrameLayout.setBackgroundColor(ContextCompat.getColor(mContext, backgroundColor))
        mFrameLayout.isFocusableInTouchMode = enableStatus
        mFrameLayout.isClickable = enableStatus
        mFrameLayout.isEnabled = enableStatus
        mBtnNext.text = text
        mBtnNext.setTextColor(ContextCompat.getColor(mContext, textColor))
        enableOrDisableBtnImage(mImgNext, textColor)
    }

    fun visibilityViewUpdate(viewUpdate: View, i: Int) {
        viewUpdate.visibility = i
    }

    private fun enableOrDisableBtnImage(imgView: ImageView, textColor: Int) {
        imgView.setColorFilter(
            ContextCompat.getColor(mContext, textColor), PorterDuff.Mode.SRC_ATOP)
    }

    /**
     * Reads the latest link-status measure. A missing measure or a missing scaled value gives 0,
     * which the search treats as no link; any nonzero value counts as link up.
     */
    fun ethernetLinkStatus(): Int {
        val measure = gc.currentMeasurements.getMeasure(LdmUris.ETHERNET_LINK_STATUS)
        return measure?.scaledValue?.toInt() ?: 0
    }

    /**
     * Requests the link-status and DNS parent URIs on top of the superclass entries;
     * ethernetLinkStatus reads the first of these from the current measurements.
     */
    override fun addUrisForRootWidget(valueGroup: LdmValueGroup) {
        super.addUrisForRootWidget(valueGroup)
        val ethernetLinkMeasureList: MutableList<LdmUri> = ArrayList()
        ethernetLinkMeasureList.add(LdmUris.ETHERNET_LINK_STATUS)
        ethernetLinkMeasureList.add(LdmUris.MIXIT_DNS_PARENT)
        addUriList(valueGroup, ethernetLinkMeasureList)
        ethernetLinkMeasureList.clear()

    }

    /**
     * Registers the same two URIs as addUrisForRootWidget, here for the display set.
     */
    override fun addUrisRequiredForDisplay(valueGroup: LdmValueGroup) {
        super.addUrisRequiredForDisplay(valueGroup)
        val measures: MutableList<LdmUri> = ArrayList()
        measures.add(LdmUris.ETHERNET_LINK_STATUS)
        measures.add(LdmUris.MIXIT_DNS_PARENT)
        addUriList(valueGroup, measures)
        measures.clear()
    }

    /**
     * The returned status is discarded, so notifications change nothing on screen; the timed
     * checks in searchingEthernetAvailability read the value themselves.
     */
    override fun valueNotificationAsRootWidget(measurements: LdmValues, rk: RefreshKind) {
        ethernetLinkStatus()
    }

    /**
     * Runs once the request set is delivered. It fails at once if the domain name value is not a
     * GeniClass10ValueType or its parsed name is null or empty. Otherwise it waits 2 s and
     * succeeds only if the joined IPv4 string differs from 00:00:00:00.
     */
    fun getipAddress() {
        val domainNameObj = gc.currentMeasurements
            .getValue(LdmUris.MIXIT_DNS_DOMAIN_NAME)
        if (domainNameObj is GeniClass10ValueType) {
            val objectDataBytes = domainNameObj.dataObject.objectDataBytes
            val domainName = EthernetPairingHandler.getInstance().getDomainName(objectDataBytes)
            if (domainName == null || domainName.isEmpty()) {
                updateStatusView(StatusType.FAILURE)
            } else {
                // get the updated value after some delay of 2 sec after the above verification
                mHandler.postDelayed({
                    if (getValidIPAddress() != "00:00:00:00") {
                        updateSuccess()
                    } else {
                        updateStatusView(StatusType.FAILURE)
                    }
                }, 2000L)
            }
        } else {
            updateStatusView(StatusType.FAILURE)
        }
    }

    /**
     * Writes the bytes of a fixed domain name into the current DNS domain name object starting at
     * byte offset 20, then sends that object together with a poll of the DNS parent group. The
     * arraycopy throws if the data array is shorter than 20 plus the name length, and it
     * overwrites only that many bytes.
     */
    private fun verificationIPAddress() {
        val requestSet = LdmRequestSet()
        val ethDNSAddr = gc.currentMeasurements.getValue(LdmUris.MIXIT_DNS_DOMAIN_NAME)

        if (ethDNSAddr is GeniClass10ValueType) {
            val DNSName = "vendor.example"
            val field = DNSName.toByteArray(Charsets.UTF_8)
            // size 20  -- offset
            System.arraycopy(
                field, 0, ethDNSAddr.dataObject.objectDataBytes, 20,
                field.size)

            // Build ids field
            val notes = LdmValueGroupImpl()
            notes.addChild(LdmUris.MIXIT_DNS_PARENT)
            requestSet.setPollGroup(notes)
            // Build values list
            requestSet.setObject(LdmUris.MIXIT_DNS_DOMAIN_NAME, ethDNSAddr as GeniClass10Value)
        }

        // Delivery continues to getipAddress. Rejection, timeout and cancellation all show
        // FAILURE, and handleTimeOut returns false.
        val requestSetListener: RequestSetStatus = object : GuiContext.RequestSetStatusAdapter() {
            override fun delivered() {
                R10kHomeScreen.initialSetupUnit = false
                getipAddress()
            }

            override fun rejected() {
                R10kHomeScreen.initialSetupUnit = false
                updateStatusView(StatusType.FAILURE)
            }

            override fun handleTimeOut(): Boolean {
                R10kHomeScreen.initialSetupUnit = false
                updateStatusView(StatusType.FAILURE)
                return false
            }

            override fun cancelled() {
                R10kHomeScreen.initialSetupUnit = false
                updateStatusView(StatusType.FAILURE)
            }
        }
        requestSet.setNoPiggyBackPoll(true)
        // initialSetupUnit is true only while this request is outstanding; each of the four
        // listener callbacks sets it back to false.
        R10kHomeScreen.initialSetupUnit = true
        gc.sendRequestSet(requestSet, requestSetListener)
    }

    /**
     * Joins the four octets from EthernetPairingHandler with colons. Calls returning 192, 168, 1
     * and 10 give 192:168:1:10, which getipAddress compares with 00:00:00:00.
     */
    fun getValidIPAddress(): String {
        return (EthernetPairingHandler.getInstance().geIpv4_address0(gc)
                + ":" + EthernetPairingHandler.getInstance()
                .geIpv4_address1(gc) + ":" + EthernetPairingHandler
                .getInstance().geIpv4_address2(gc) + ":" + EthernetPairingHandler
                .getInstance().geIpv4_address3(gc))
    }

    override fun onLoosingFocus() {
        super.onLoosingFocus()
        // All delayed steps, including those in updateSuccess and getipAddress, are posted on
        // mHandler, so they are all removed here.
        mHandler.removeCallbacksAndMessages(null)
    }
}
