/*
 * Shows five dotted IPv4 fields (address, subnet mask, gateway, primary and secondary DNS) and a
 * DHCP toggle, fills them from per-octet measurements in gc.currentMeasurements, and writes edited
 * octets back as LDM request sets. showAsRootWidget inflates the layout, then injectViews and
 * initUpdate bind views, wire listeners and do a first fill, which shows "0" for any octet not yet
 * measured. valueNotificationAsRootWidget refills once, the first time IPADDRESS_0 has a measure,
 * guarded by filledFromDevice. Toggling DHCP writes the DHCP value at once through setDHCP, first
 * writing IP octets 1,0,0,0 via setIPaddress when getValidIPAddress returns "00:00:00:00". The OK
 * button sends all twenty octets only in static mode and only after every field passes
 * isValidIPAddress; with DHCP on it just finishes the widget.
 */
package com.obnefen.r10k.gui.freemonitoring

import android.content.Context
import android.os.Handler
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.ToggleButton
import com.soldarel.go.R
import com.obnefen.adobeanalytics.TrackerUtils
import com.obnefen.r10k.R10kHomeScreen
import com.obnefen.r10k.geni.GeniTelegram
import com.obnefen.r10k.gui.GuiContext
import com.obnefen.r10k.gui.GuiWidget
import com.obnefen.r10k.gui.KeyboardManager
import com.obnefen.r10k.gui.KeyboardNumericView
import com.obnefen.r10k.gui.R10kEditText
import com.obnefen.r10k.gui.RefreshKind
import com.obnefen.r10k.gui.RequestSetStatus
import com.obnefen.r10k.ldm.LdmRequestSet
import com.obnefen.r10k.ldm.LdmUri
import com.obnefen.r10k.ldm.LdmUris
import com.obnefen.r10k.ldm.LdmValueGroup
import com.obnefen.r10k.ldm.LdmValues
import com.obnefen.r10k.ldm.geni.GeniClass10ValueType
import com.obnefen.r10k.ldm.impl.LdmUriImpl
import java.util.regex.Pattern

/**
 * This class contains the setting parameters for the static IP address configuration of the free monitoring option.
 * 1. Enter static IP address
 * 2. Enter static Subnet mask address
 * 3. Enter static gateWay address
 * 4. Enter Primary DNS address
 * 5. Enter Secondary DNS address
 */
class StaticIPAddrConfiguration(gc: GuiContext, name: String, id: Int) : GuiWidget(gc, name, id) {
    private val ip4Regex = "^(25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\.(25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\.(25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\.(25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\$"
    /**
     * isValidIPAddress rejects this text when called with true, although it matches the IPv4 pattern.
     */
    val inValidMacAddress="0.0.0.0"
    /**
     * Compiled once here and reused by every isValidIPAddress call.
     */
    private val ip4Pattern = Pattern.compile(ip4Regex)
    /**
     * root is the layout inflated in showAsRootWidget; the view fields below are looked up from it
     * in injectViews, so none of them may be used before the widget has been shown.
     */
    private lateinit var root: ViewGroup
    private lateinit var scrollView:ScrollView
    private lateinit var mIpAddress:R10kEditText
    private lateinit var mSubnetMask:R10kEditText
    private lateinit var mGateway:R10kEditText
    private lateinit var mPrimaryDNS:R10kEditText
    private lateinit var mSecondaryDNS:R10kEditText
    private lateinit var stub: ViewStub
    /**
     * Taken from rootLayout in showAsRootWidget and used only to read the DHCP label string.
     */
    private lateinit var mContext: Context
    /**
     * Checked means DHCP mode and unchecked means static addressing; the OK button, dhcp and
     * setDHCP all key off this state.
     */
    private lateinit var toggle: ToggleButton
    private lateinit var btnOk: Button
    private lateinit var mainView: LinearLayout

    // KeyBoardNumeric view
    private lateinit var keyboardNumericView: KeyboardNumericView

    // Set once the fields and toggle have been filled from the device's values after showing, so
    // later polls do not overwrite what the user types.
    private var filledFromDevice = false

    /**
     * Each show inflates a fresh layout and clears filledFromDevice, so a re-shown widget takes a
     * new fill from the device; rootLayout must be non-null or the !! throws.
     */
    override fun showAsRootWidget(rootLayout: ViewGroup?) {
        super.showAsRootWidget(rootLayout)
        mContext = rootLayout!!.context
        root = inflateViewGroup(R.layout.static_ip_address, rootLayout)
        filledFromDevice = false
       injectViews()
    }

    /**
     * Binds all views and then calls initUpdate straight away, so listeners and the first fill are
     * in place before valueNotificationAsRootWidget can act, since that method skips until toggle
     * is initialized.
     */
    private fun injectViews() {
        btnOk = root.findViewById<View>(R.id.btn_static_ip_address) as Button
        stub = root.findViewById(R.id.schedule_toggle)
        mIpAddress = root.findViewById<View>(R.id.edt_ip_address) as R10kEditText
        mSubnetMask = root.findViewById<View>(R.id.edt_subnet_mask) as R10kEditText
        mGateway = root.findViewById<View>(R.id.edt_txt_gateway) as R10kEditText
        mPrimaryDNS= root.findViewById<View>(R.id.edt_primary_dns) as R10kEditText
        mSecondaryDNS= root.findViewById<View>(R.id.edt_secondary_dns) as R10kEditText
        scrollView = root.findViewById(R.id.smoothScroll)
        mainView=root.findViewById(R.id.mainView)
        initUpdate()
    }

    private fun initUpdate() {
        // A ViewStub can be inflated only once; calling it here is repeatable only because root,
        // and with it the stub, is re-created on every showAsRootWidget.
        val inflatedView = stub.inflate() as RelativeLayout
        toggle = inflatedView.findViewById(R.id.schedule_on_and_off_switch)
        val textView = inflatedView.findViewById<View>(R.id.tvToggle) as TextView
        textView.text = mContext.resources.getString(R.string.dhcp)
        textView.textSize = 18f
        inflatedView.visibility = View.VISIBLE
        // Only in static mode (toggle unchecked) does OK validate and send. checkTextViews runs
        // before getAllIpIsOk so bad fields get the error background even when the dialog is
        // shown. With DHCP on, the mode was already written when the toggle was clicked, so OK
        // just finishes the widget without a request.
        btnOk.setOnClickListener {
            if(toggle.isChecked.not()){
                checkTextViews();
                if(getAllIpIsOk()){
                    handleOkStaticIP();
                } else{
                    // Shown when any of the five fields fails getAllIpIsOk; nothing is sent in
                    // that case.
                    EthernetPairingHandler.getInstance().commonDialog(gc,name,id,true)
                }
            }else{
                (gc.context as R10kHomeScreen).widgetFinished(true,true)
            }
        }
        // The click has already flipped isChecked, so the new state is passed on as the requested
        // DHCP mode. If the four parts from EthernetPairingHandler join to exactly "00:00:00:00",
        // setIPaddress first writes octets 1,0,0,0 and calls setDHCP only after that write is
        // delivered; otherwise setDHCP is sent directly.
        toggle.setOnClickListener {
            if (getValidIPAddress()!="00:00:00:00") {
                val isChecked = toggle.isChecked
                setDHCP(isChecked,toggle)
            } else{
                val isChecked = toggle.isChecked
                setIPaddress(isChecked,toggle)
            }
            //track the DHCP switch state
            if(toggle.isChecked){
                // The tracked event follows the toggle state right after the click, not whether
                // the device later accepted the change.
                TrackerUtils.getTrackerInstance().trackEvent("useDHCPSwitchEnabled")
            }else{
                TrackerUtils.getTrackerInstance().trackEvent("useDHCPSwitchDisabled")
            }
        }
        // Configures the shared keyboard once per show as the numeric keyboard with the point key
        // enabled for IP entry; onLoosingFocus turns that point status off again.
        keyboardNumericView = createKeyboardView()
        //detach the keyboard when its OK key is pressed
        keyboardNumericView.setOnOkay{
            // Resets the negative top padding set by the DNS fields, so the layout returns to its
            // normal position when the keyboard closes.
            gc.keyboardManager.detach()
            mainView.setPadding(0,0,0,0)
        }
        mIpAddress.setFromIpScreen(true)
        mSubnetMask.setFromIpScreen(true)
        mGateway.setFromIpScreen(true)
        mPrimaryDNS.setFromIpScreen(true)
        mSecondaryDNS.setFromIpScreen(true)
        mIpAddress.addTextChange();
        mSubnetMask.addTextChange()
        mGateway.addTextChange()
        mPrimaryDNS.addTextChange()
        mSecondaryDNS.addTextChange()
        //attach keyboard to each textview
        mIpAddress.setOnClickListener {
            var t1=mIpAddress.getTextView()
            enableKeyBoard(t1);
            scrollView.smoothScrollTo(0, scrollView.bottom)
        }
        mSubnetMask.setOnClickListener {
            var t1=mSubnetMask.getTextView();
            enableKeyBoard(t1);
            scrollView.smoothScrollTo(0, scrollView.bottom)
        }
        mGateway.setOnClickListener {
            var t1=mGateway.textView;
            enableKeyBoard(t1)
            scrollView.smoothScrollTo(0, scrollView.bottom)

        }
        // The two DNS fields sit lowest on the screen, so while keyboards are enabled mainView is
        // shifted up by the keyboard height through a negative top padding; the keyboard's OK key
        // and onBackPressed set it back to zero.
        mPrimaryDNS.setOnClickListener {
            val tv=mPrimaryDNS.getTextView();
            enableKeyBoard(tv)
            if(isKeyboardEnabled){
                mainView.setPadding(0,-gc.keyboardManager.keyboardHeight,0,0)
            }
            scrollView.smoothScrollTo(0, scrollView.bottom)
        }
        mSecondaryDNS.setOnClickListener {
            var t1=mSecondaryDNS.getTextView()
            enableKeyBoard(t1)
            if(isKeyboardEnabled){
                mainView.setPadding(0,-gc.keyboardManager.keyboardHeight,0,0)
            }
            scrollView.smoothScrollTo(0, scrollView.bottom)
        }
        // dhcp runs before parsingIPInfo so the fields are enabled or greyed for the current mode
        // before they are filled.
        dhcp()
        parsingIPInfo()
    }


    /**
     * Joins the four values from EthernetPairingHandler with colons, not dots; the toggle listener
     * compares the result only with the literal "00:00:00:00".
     */
    fun getValidIPAddress(): String {
       var ipv4_address0 = EthernetPairingHandler.getInstance().geIpv4_address0(gc)
       var ipv4_address1 = EthernetPairingHandler.getInstance().geIpv4_address1(gc)
       var ipv4_address2 = EthernetPairingHandler.getInstance().geIpv4_address2(gc)
       var ipv4_address3 = EthernetPairingHandler.getInstance().geIpv4_address3(gc)
        return ipv4_address0+":"+ipv4_address1+":"+ipv4_address2+":"+ipv4_address3
    }

    override fun enterWidget() {
        super.enterWidget()
    }

    /**
     * Any nonzero DHCP value counts as DHCP on: the toggle is checked and the fields are disabled
     * at 0.7 alpha. Zero, which DNHP also returns while DHCP is not measured, gives static mode
     * with the fields enabled at full alpha.
     */
    private fun dhcp() {
        val readDhcpMode = DNHP()
        if(readDhcpMode!=0){
            updateScrollViewStatus(false,0.7f)
            toggle.isChecked = true
        }else{
            toggle.isChecked = false
            updateScrollViewStatus(true,1.0f)
        }
    }

    private fun parsingIPInfo() {
        setIPV4(ipAddress0(),ipAddress1(),ipAddress2(),ipAddress3())
        subnetMask(subnetMask0(),subnetMask1(),subnetMask2(),subnetMask3())
        gateWay(gateWay0(),gateWay1(),gateWay2(),gateWay3())
        primaryDNS(primaryDNS0(),primaryDNS1(),primaryDNS2(),primaryDNS3())
        secondaryDNS(secondaryDNS0(),secondaryDNS1(),secondaryDNS2(),secondaryDNS3())
    }

    /**
     * Despite the parameter names, parsingIPInfo passes the secondary DNS octets here, and the
     * result goes to mSecondaryDNS.
     */
    private fun secondaryDNS(primaryDNS_0: String, primaryDNS_1: String, primaryDNS_2: String, primaryDNS_3: String) {
        mSecondaryDNS.setText(primaryDNS_0 + "." + primaryDNS_1 + "." + primaryDNS_2 + "." + primaryDNS_3)
    }

    private fun primaryDNS(primaryDNS_0: String, primaryDNS_1: String, primaryDNS_2: String, primaryDNS_3: String) {
        mPrimaryDNS.setText(primaryDNS_0 + "." + primaryDNS_1 + "." + primaryDNS_2 + "." + primaryDNS_3)
    }

    private fun gateWay(gateWay0: String, gateWay1: String, gateWay2: String, gateWay3: String) {
        mGateway.setText(gateWay0 + "." + gateWay1 + "." + gateWay2 + "." + gateWay3)
    }

    private fun subnetMask(subnetMask0: String, subnetMask1: String, subnetMask2: String, subnetMask3: String) {
        mSubnetMask.setText(subnetMask0 + "." + subnetMask1 + "." + subnetMask2 + "." + subnetMask3)
    }

    private fun setIPV4(ipAddr0: String, ipAddr1: String, ipAddr2: String, ipAddr3: String) {
        mIpAddress.setText(ipAddr0 + "." + ipAddr1 + "." + ipAddr2 + "." + ipAddr3)
    }


    private fun checkTextViews() {
        val et_ip_address=root.findViewById<View>(R.id.layout_ip_address);
        checkIsSet(et_ip_address, mIpAddress.getTextView().text.toString(), true)
        val et_subnet_mask=root.findViewById<View>(R.id.layout_subnet_mask);
        checkIsSet(et_subnet_mask, mSubnetMask.getTextView().text.toString(), true)
        val et_txt_gateway=root.findViewById<View>(R.id.layout_gateway);
        checkIsSet(et_txt_gateway, mGateway.getTextView().text.toString(), false)
        val et_primary_dns=root.findViewById<View>(R.id.layout_primary_dns);
        checkIsSet(et_primary_dns, mPrimaryDNS.getTextView().text.toString(), false)
        val et_secondary_dns=root.findViewById<View>(R.id.layout_secondary_dns);
        checkIsSet(et_secondary_dns, mSecondaryDNS.getTextView().text.toString(), false)

    }


    // shows the normal background if the value is valid, else the error background
    // (isValidIp is passed on to isValidIPAddress as the validation mode)
    fun checkIsSet(tv: View, value: String, isValidIp: Boolean) {
        if (isValidIPAddress(value,isValidIp)) {
            tv.setBackgroundResource(R.drawable.go_merge_white_elem_single)
        } else {
            tv.setBackgroundResource(R.drawable.error_editext_bg)
        }
    }

    override fun getAppKind(): GuiWidget.App {
      return  GuiWidget.App.REMOTE
    }


    override fun getTopTitle(context: Context): String? {
        return context.getString(R.string.static_ip_address)
    }

    fun isValidIPAddress(ip: String?, isValidIp4Pattern: Boolean): Boolean {
        var ip=ip
        if (ip == null ) {
            return false
        }
        var isValid=false
        if(isValidIp4Pattern){
            isValid=ip!=inValidMacAddress && ip4Pattern.matcher(ip).matches()
        }else{
            val matcher = ip4Pattern.matcher(ip)
            isValid= matcher.matches()
        }
        return isValid
    }

    /**
     * private methods
     */
    private fun createKeyboardView(): KeyboardNumericView {
        // Selects the numeric keyboard and enables its point key for IP input before returning the
        // keyboard instance that initUpdate keeps in keyboardNumericView.
        gc.keyboardManager.setActiveKeyboard(KeyboardManager.Type.NUMERIC_KEYBOARD)
        gc.keyboardManager.setPointStatusForIP(true)
        return gc.keyboardManager.keyboard
    }

    /**
     * When keyboards are enabled, attaches to the tapped field and then hides the point key;
     * otherwise detaches so no keyboard stays attached.
     */
    private fun enableKeyBoard(t1:TextView) {
        if (isKeyboardEnabled) {
            gc.keyboardManager.attachToTextView(t1)
            gc.keyboardManager.hidePointKey()
        } else {
            gc.keyboardManager.detach()
        }
    }

    /**
     * Undoes the point-key setting from createKeyboardView and detaches, so the keyboard manager
     * is taken out of IP mode when this widget loses focus.
     */
    override fun onLoosingFocus() {
        super.onLoosingFocus()
        gc.keyboardManager.setPointStatusForIP(false)
        gc.keyboardManager.detach()
    }

    /**
     * Back first closes an attached keyboard and resets the DNS padding, consuming the press; only
     * with no keyboard attached is the press handed to keyboardManager.onBackPressed.
     */
    override fun onBackPressed(): Boolean {
        if(gc.keyboardManager.isAttached){
            gc.keyboardManager.detach()
            mainView.setPadding(0,0,0,0)
            return true
        }
        return gc.keyboardManager.onBackPressed()
    }


    /**
     * Checks the fields top to bottom and stops at the first failure, using the same strict and
     * lenient modes as checkTextViews; handleOkStaticIP relies on this so that each field splits
     * into exactly four numeric parts.
     */
    fun getAllIpIsOk():Boolean{
       var  ipAddr=mIpAddress.getTextView().text.toString()
       if(isValidIPAddress(ipAddr,true)){
           ipAddr=mSubnetMask.getTextView().text.toString()
           if(isValidIPAddress(ipAddr,true)){
               ipAddr=mGateway.getTextView().text.toString()
               if(isValidIPAddress(ipAddr,false)){
                   ipAddr=mPrimaryDNS.getTextView().text.toString()
                   if(isValidIPAddress(ipAddr,false)){
                       ipAddr=mSecondaryDNS.getTextView().text.toString()
                       if(isValidIPAddress(ipAddr,false)){
                           return true
                       }
                   }
               }
           }
       }
        return false
    }

    private fun setIPaddress(checked: Boolean, toggle: ToggleButton) {
        // getParentUris and setLdmRequest fill this map keyed by URI text; each entry then becomes
        // one object on the request under an LdmUriImpl built from its key.
        val map = HashMap<String, GeniClass10ValueType>()
        getParentUris(LdmUris.IPADDRESS_0, map)
        getParentUris(LdmUris.IPADDRESS_1, map)
        getParentUris(LdmUris.IPADDRESS_2, map)
        getParentUris(LdmUris.IPADDRESS_3, map)
        setLdmRequest(LdmUris.IPADDRESS_0, map, 1.0F)
        setLdmRequest(LdmUris.IPADDRESS_1, map, 0.0F)
        setLdmRequest(LdmUris.IPADDRESS_2, map, 0.0F)
        setLdmRequest(LdmUris.IPADDRESS_3, map, 0.0F)
        val request = LdmRequestSet()
        for (entry in map.entries) {
            request.setObject(LdmUriImpl(entry.key), entry.value)
        }

        request.setNoPiggyBackPoll(true)
        val status: RequestSetStatus = object : GuiContext.RequestSetStatusAdapter() {
            override fun delivered() {
               setDHCP(checked,toggle)
            }

            override fun rejected() {
               gc.setDisableEntireGui(false)
            }

            override fun handleTimeOut(): Boolean {
                gc.setDisableEntireGui(false)
                return false
            }

            override fun geniReply(
                    request: GeniTelegram,
                    reply: GeniTelegram,
                    unsolirited: LdmValues,
                    caughtOnReceive: Boolean
            ) {
                Log.d("GuiWidget","geniReply")
            }

            override fun cancelled() {
                gc.setDisableEntireGui(false)
            }
        }

        gc.sendRequestSet(request, status)

    }

    /**
     * Sends all five fields as twenty octet writes in one request set and asks for a refresh of
     * the URIs from refreshURI. It must be called only after getAllIpIsOk returns true: each field
     * is split on "." and parts 0 to 3 are parsed with toFloat, so fewer than four parts or a
     * non-number would throw.
     */
    private fun handleOkStaticIP() {
        val map = HashMap<String, GeniClass10ValueType>()
        getParentUris(LdmUris.IPADDRESS_0, map)
        getParentUris(LdmUris.IPADDRESS_1, map)
        getParentUris(LdmUris.IPADDRESS_2, map)
        getParentUris(LdmUris.IPADDRESS_3, map)
        setLdmRequest(LdmUris.IPADDRESS_0, map, mIpAddress.textView.text.toString().split("\\.".toRegex()).toTypedArray()[0].toFloat())
        setLdmRequest(LdmUris.IPADDRESS_1, map, mIpAddress.textView.text.toString().split("\\.".toRegex()).toTypedArray()[1].toFloat())
        setLdmRequest(LdmUris.IPADDRESS_2, map, mIpAddress.textView.text.toString().split("\\.".toRegex()).toTypedArray()[2].toFloat())
        setLdmRequest(LdmUris.IPADDRESS_3, map, mIpAddress.textView.text.toString().split("\\.".toRegex()).toTypedArray()[3].toFloat())

        getParentUris(LdmUris.SUBNET_MASK_0, map)
        getParentUris(LdmUris.SUBNET_MASK_1, map)
        getParentUris(LdmUris.SUBNET_MASK_2, map)
        getParentUris(LdmUris.SUBNET_MASK_3, map)
        setLdmRequest(LdmUris.SUBNET_MASK_0, map, mSubnetMask.textView.text.toString().split("\\.".toRegex()).toTypedArray()[0].toFloat())
        setLdmRequest(LdmUris.SUBNET_MASK_1, map, mSubnetMask.textView.text.toString().split("\\.".toRegex()).toTypedArray()[1].toFloat())
        setLdmRequest(LdmUris.SUBNET_MASK_2, map, mSubnetMask.textView.text.toString().split("\\.".toRegex()).toTypedArray()[2].toFloat())
        setLdmRequest(LdmUris.SUBNET_MASK_3, map, mSubnetMask.textView.text.toString().split("\\.".toRegex()).toTypedArray()[3].toFloat())

        getParentUris(LdmUris.GATEWAY_0, map)
        getParentUris(LdmUris.GATEWAY_1, map)
        getParentUris(LdmUris.GATEWAY_2, map)
        getParentUris(LdmUris.GATEWAY_3, map)
        setLdmRequest(LdmUris.GATEWAY_0, map, mGateway.textView.text.toString().split("\\.".toRegex()).toTypedArray()[0].toFloat())
        setLdmRequest(LdmUris.GATEWAY_1, map, mGateway.textView.text.toString().split("\\.".toRegex()).toTypedArray()[1].toFloat())
        setLdmRequest(LdmUris.GATEWAY_2, map, mGateway.textView.text.toString().split("\\.".toRegex()).toTypedArray()[2].toFloat())
        setLdmRequest(LdmUris.GATEWAY_3, map, mGateway.textView.text.toString().split("\\.".toRegex()).toTypedArray()[3].toFloat())

        getParentUris(LdmUris.PRIMARY_DNS_0, map)
        getParentUris(LdmUris.PRIMARY_DNS_1, map)
        getParentUris(LdmUris.PRIMARY_DNS_2, map)
        getParentUris(LdmUris.PRIMARY_DNS_3, map)
        setLdmRequest(LdmUris.PRIMARY_DNS_0, map, mPrimaryDNS.textView.text.toString().split("\\.".toRegex()).toTypedArray()[0].toFloat())
        setLdmRequest(LdmUris.PRIMARY_DNS_1, map, mPrimaryDNS.textView.text.toString().split("\\.".toRegex()).toTypedArray()[1].toFloat())
        setLdmRequest(LdmUris.PRIMARY_DNS_2, map, mPrimaryDNS.textView.text.toString().split("\\.".toRegex()).toTypedArray()[2].toFloat())
        setLdmRequest(LdmUris.PRIMARY_DNS_3, map, mPrimaryDNS.textView.text.toString().split("\\.".toRegex()).toTypedArray()[3].toFloat())

        getParentUris(LdmUris.SECONDARY_DNS_0, map)
        getParentUris(LdmUris.SECONDARY_DNS_1, map)
        getParentUris(LdmUris.SECONDARY_DNS_2, map)
        getParentUris(LdmUris.SECONDARY_DNS_3, map)
        setLdmRequest(LdmUris.SECONDARY_DNS_0, map, mSecondaryDNS.textView.text.toString().split("\\.".toRegex()).toTypedArray()[0].toFloat())
        setLdmRequest(LdmUris.SECONDARY_DNS_1, map, mSecondaryDNS.textView.text.toString().split("\\.".toRegex()).toTypedArray()[1].toFloat())
        setLdmRequest(LdmUris.SECONDARY_DNS_2, map, mSecondaryDNS.textView.text.toString().split("\\.".toRegex()).toTypedArray()[2].toFloat())
        setLdmRequest(LdmUris.SECONDARY_DNS_3, map, mSecondaryDNS.textView.text.toString().split("\\.".toRegex()).toTypedArray()[3].toFloat())


        // Entries are added in HashMap iteration order, which need not match the order of the
        // calls above.
        val request = LdmRequestSet()
        for (entry in map.entries) {
            request.setObject(LdmUriImpl(entry.key), entry.value)
        }
        request.setNoPiggyBackPoll(true)
        val refreshURI = refreshURI()
        request.setRefreshInfo(*refreshURI.toTypedArray())
        val status: RequestSetStatus = object : GuiContext.RequestSetStatusAdapter() {
            // The widget is finished at once, while the GUI-wide disable is turned off only one
            // second later, through a Handler tied to the calling thread's looper.
            override fun delivered() {
                Handler().postDelayed({
                    gc.setDisableEntireGui(false)
                }, 1000);
                (gc.context as R10kHomeScreen).widgetFinished(true,true)
            }

            // On rejection, timeout or cancel only the GUI-wide disable is turned off; the widget
            // stays open with the entered values.
            override fun rejected() {
               gc.setDisableEntireGui(false)
            }

            override fun handleTimeOut(): Boolean {
                gc.setDisableEntireGui(false)
                return false
            }

            override fun geniReply(
                    request: GeniTelegram,
                    reply: GeniTelegram,
                    unsolirited: LdmValues,
                    caughtOnReceive: Boolean
            ) {

                Log.d("GuiWidget","geniReply")
            }

            override fun cancelled() {
                gc.setDisableEntireGui(false)
            }
        }

        gc.sendRequestSet(request, status)

    }


    /**
     * MIXIT_ETHERNET_IPV4_PARENT is the only URI this widget adds for value notifications;
     * urisToGet is cleared after addUriList has used it.
     */
    override fun addUrisForRootWidget(urisToReceive: LdmValueGroup) {
        super.addUrisForRootWidget(urisToReceive)
        val urisToGet: MutableList<LdmUri> = ArrayList()
        urisToGet.add(LdmUris.MIXIT_ETHERNET_IPV4_PARENT)
        addUriList(urisToReceive, urisToGet)
        urisToGet.clear()
    }

    /**
     * Fills from the device once per show: it skips until initUpdate has set toggle, after the
     * first fill, and while IPADDRESS_0 has no measure. The first notification carrying
     * IPADDRESS_0 sets filledFromDevice, then dhcp and parsingIPInfo overwrite the toggle and all
     * fields, so later polls do not replace typed text.
     */
    override fun valueNotificationAsRootWidget(measurements: LdmValues, rk: RefreshKind) {
        super.valueNotificationAsRootWidget(measurements, rk)
        if (!::toggle.isInitialized || filledFromDevice
            || gc.currentMeasurements.getMeasure(LdmUris.IPADDRESS_0) == null) return
        filledFromDevice = true
        val readDhcpMode = DNHP()
        val ipAddress0 = ipAddress0()
        val ipAddress1 = ipAddress1()
        val ipAddress2 = ipAddress2()
        val ipAddress3 = ipAddress3()

        val subnetMask0 = subnetMask0()
        val subnetMask1 = subnetMask1()
        val subnetMask2 = subnetMask2()
        val subnetMask3 = subnetMask3()

        val gateWay0 = gateWay0()
        val gateWay1 = gateWay1()
        val gateWay2 = gateWay2()
        val gateWay3 = gateWay3()

        val primaryDNS0 = primaryDNS0()
        val primaryDNS1 = primaryDNS1()
        val primaryDNS2 = primaryDNS2()
        val primaryDNS3 = primaryDNS3()

        val secondaryDNS0 = secondaryDNS0()
        val secondaryDNS1 = secondaryDNS1()
        val secondaryDNS2 = secondaryDNS2()
        val secondaryDNS3 = secondaryDNS3()

        dhcp()
        parsingIPInfo()
    }

    /**
     * Each octet getter reads one measurement and truncates its scaled value to an integer string,
     * so 168.0 gives "168"; a missing measure or null scaled value gives "0". All twenty getters
     * below follow this pattern with their own URI.
     */
    fun secondaryDNS0(): String {
        val measure = gc.currentMeasurements.getMeasure(LdmUris.SECONDARY_DNS_0)
        val v = measure?.scaledValue
        return if (v != null) v.toInt().toString() else "0"
    }

    fun secondaryDNS1(): String {
        val measure = gc.currentMeasurements.getMeasure(LdmUris.SECONDARY_DNS_1)
        val v = measure?.scaledValue
        return if (v != null) v.toInt().toString() else "0"
    }

    fun secondaryDNS2(): String {
        val measure = gc.currentMeasurements.getMeasure(LdmUris.SECONDARY_DNS_2)
        val v = measure?.scaledValue
        return if (v != null) v.toInt().toString() else "0"
    }

    fun secondaryDNS3(): String {

        val measure = gc.currentMeasurements.getMeasure(LdmUris.SECONDARY_DNS_3)
        val v = measure?.scaledValue
        return if (v != null) v.toInt().toString() else "0"
    }

    fun primaryDNS3(): String {
        val measure = gc.currentMeasurements.getMeasure(LdmUris.PRIMARY_DNS_3)
        val v = measure?.scaledValue
        return if (v != null) v.toInt().toString() else "0"
    }

    fun primaryDNS2(): String {
        val measure = gc.currentMeasurements.getMeasure(LdmUris.PRIMARY_DNS_2)
        val v = measure?.scaledValue
        return if (v != null) v.toInt().toString() else "0"
    }

    fun primaryDNS1(): String {
        val measure = gc.currentMeasurements.getMeasure(LdmUris.PRIMARY_DNS_1)
        val v = measure?.scaledValue
        return if (v != null) v.toInt().toString() else "0"
    }

    fun primaryDNS0(): String {
        val measure = gc.currentMeasurements.getMeasure(LdmUris.PRIMARY_DNS_0)
        val v = measure?.scaledValue
        return if (v != null) v.toInt().toString() else "0"
    }

    fun gateWay3(): String {
        val measure = gc.currentMeasurements.getMeasure(LdmUris.GATEWAY_3)
        val v = measure?.scaledValue
        return if (v != null) v.toInt().toString() else "0"
    }

    fun gateWay2(): String {
        val measure = gc.currentMeasurements.getMeasure(LdmUris.GATEWAY_2)
        val v = measure?.scaledValue
        return if (v != null) v.toInt().toString() else "0"
    }

    fun gateWay1(): String {
        val measure = gc.currentMeasurements.getMeasure(LdmUris.GATEWAY_1)
        val v = measure?.scaledValue
        return if (v != null) v.toInt().toString() else "0"
    }

    fun gateWay0(): String {
        val measure = gc.currentMeasurements.getMeasure(LdmUris.GATEWAY_0)
        val v = measure?.scaledValue
        return if (v != null) v.toInt().toString() else "0"
    }

    fun subnetMask3(): String {
        val measure = gc.currentMeasurements.getMeasure(LdmUris.SUBNET_MASK_3)
        val v = measure?.scaledValue
        return if (v != null) v.toInt().toString() else "0"
    }

    fun subnetMask2(): String {
        val measure = gc.currentMeasurements.getMeasure(LdmUris.SUBNET_MASK_2)
        val v = measure?.scaledValue
        return if (v != null) v.toInt().toString() else "0"
    }

    fun subnetMask1(): String {
        val measure = gc.currentMeasurements.getMeasure(LdmUris.SUBNET_MASK_1)
        val v = measure?.scaledValue
        return if (v != null) v.toInt().toString() else "0"
    }

    fun subnetMask0(): String {
        val measure = gc.currentMeasurements.getMeasure(LdmUris.SUBNET_MASK_0)
        val v = measure?.scaledValue
        return if (v != null) v.toInt().toString() else "0"
    }

    fun ipAddress3(): String {
        val measure = gc.currentMeasurements.getMeasure(LdmUris.IPADDRESS_3)
        val v = measure?.scaledValue
        return if (v != null) v.toInt().toString() else "0"
    }

    fun ipAddress2(): String {
        val measure = gc.currentMeasurements.getMeasure(LdmUris.IPADDRESS_2)
        val v = measure?.scaledValue
        return if (v != null) v.toInt().toString() else "0"
    }

    fun ipAddress1(): String {
        val measure = gc.currentMeasurements.getMeasure(LdmUris.IPADDRESS_1)
        val v = measure?.scaledValue
        return if (v != null) v.toInt().toString() else "0"
    }

    fun ipAddress0(): String {
        val measure = gc.currentMeasurements.getMeasure(LdmUris.IPADDRESS_0)
        val v = measure?.scaledValue
        return if (v != null) v.toInt().toString() else "0"
    }

    // current DHCP mode, 0 if not measured
    fun DNHP(): Int {
        // The scaled value is truncated with toInt, so only its integer part decides the mode in
        // dhcp; for example 0.5 becomes 0 and counts as static.
        val measure = gc.currentMeasurements.getMeasure(LdmUris.DHCP)
        val v = measure?.scaledValue
        return if (v != null) v.toInt() else 0
    }

    /**
     * status sets both isEnabled and isClickable of the scroll view and all five fields, and
     * alphaStatus their opacity; the toggle and OK button are left alone, so the mode can still be
     * switched while the fields are greyed.
     */
    fun updateScrollViewStatus(status:Boolean,alphaStatus:Float){
        scrollView.isClickable = status
        scrollView.isEnabled = status
        scrollView.alpha = alphaStatus
        mIpAddress.isClickable = status
        mIpAddress.isEnabled = status
        mIpAddress.alpha = alphaStatus
        mSecondaryDNS.isClickable = status
        mSecondaryDNS.isEnabled = status
        mSecondaryDNS.alpha = alphaStatus
        mPrimaryDNS.isClickable = status
        mPrimaryDNS.isEnabled = status
        mPrimaryDNS.alpha = alphaStatus
        mGateway.isClickable = status
        mGateway.isEnabled = status
        mGateway.alpha = alphaStatus
        mSubnetMask.isClickable = status
        mSubnetMask.isEnabled = status
        mSubnetMask.alpha = alphaStatus
    }
    /**
     * Updates the current DHCP value object in place, cast to GeniClass10ValueType; the two
     * branches differ only in the third argument, 1 for DHCP on and 0 for off. The cast throws if
     * the DHCP value is missing or of another type.
     */
    fun setDHCP(useDhcp: Boolean, view: ToggleButton) {
        val request = LdmRequestSet()
        val uri = LdmUris.DHCP
        val value = gc.currentMeasurements.getValue(LdmUris.DHCP) as GeniClass10ValueType
        if (useDhcp) {
            value.updateDataValueToParent(14, 0, 1, 8)
        } else {
            value.updateDataValueToParent(14, 0, 0, 8)
        }
        request.setObject(uri, value)
        request.setNoPiggyBackPoll(true)
        val refreshURI = refreshURI()
        request.setRefreshInfo(*refreshURI.toTypedArray())
        val response: RequestSetStatus = object : GuiContext.RequestSetStatusAdapter() {
            // On delivery the fields follow the new mode; on rejection, timeout or cancel the
            // toggle is set back to !useDhcp, undoing the flip made by the click.
            override fun delivered() {
                gc.setDisableEntireGui(false)
                if (useDhcp) {
                    updateScrollViewStatus(false, 0.7f)
                } else {
                    updateScrollViewStatus(true, 1.0f)
                }
            }

            override fun rejected() {
                gc.setDisableEntireGui(false)
                view.isChecked = !useDhcp
            }

            override fun handleTimeOut(): Boolean {
                gc.setDisableEntireGui(false)
                view.isChecked = !useDhcp
                return false
            }

            override fun cancelled() {
                gc.setDisableEntireGui(false)
                view.isChecked = !useDhcp
            }
        }
        gc.sendRequestSet(request, response)
    }
    /**
     * Returns a new list on each call holding only MIXIT_ETHERNET_IPV4_PARENT, used as refresh
     * info after the DHCP and static-address writes.
     */
    fun refreshURI(): MutableList<LdmUri> {
        val urisToReceive: MutableList<LdmUri> = ArrayList()
        urisToReceive.add(LdmUris.MIXIT_ETHERNET_IPV4_PARENT)
        return urisToReceive
    }
}
