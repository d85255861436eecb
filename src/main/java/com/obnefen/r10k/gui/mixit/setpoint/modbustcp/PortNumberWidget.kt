/*
 * Drives one numeric input screen whose mode is chosen by resourceID: a Modbus TCP port, an IPv4
 * address, a subnet mask or a gateway. showAsRootWidget inflates the layout, and initView wires
 * the app keyboard, fills the field from the current measurements through PortNumberHandler and
 * attaches text watchers. Each edit re-checks the input and colours the navigation bar's Next
 * control as enabled or disabled. That colour is the only validity state: validateInputs reads it
 * back to decide between storing the value and showing a toast. storeGCDInfo writes an accepted
 * value into the delegate's uriKeyValue map and into SetPointUtil.AssistUriKeyValue.
 */
package com.obnefen.r10k.gui.mixit.setpoint.modbustcp

import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.text.method.DigitsKeyListener
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.soldarel.go.R
import com.obnefen.adobeanalytics.TrackerUtils
import com.obnefen.r10k.gui.GuiContext
import com.obnefen.r10k.gui.GuiWidget
import com.obnefen.r10k.gui.KeyboardManager
import com.obnefen.r10k.gui.R10kEditText
import com.obnefen.r10k.gui.mixit.setpoint.SetPointUtil
import com.obnefen.r10k.gui.mixit.setpoint.assistsetpoint.MixitGuiContextDelegate
import com.obnefen.r10k.gui.mixit.util.Utils
import com.obnefen.r10k.ldm.LdmUris
import com.obnefen.r10k.ldm.LdmValueGroup
import com.obnefen.r10k.ldm.LdmValues
import java.util.regex.Pattern

/**
 * This widget is used for IP address, submask, gateway and tcp port settings
 * in mixit app.
 */
class PortNumberWidget(gc: GuiContext, name: String, id: Int, val resourceID :
Int) : GuiWidget(gc, name, id) {

    /**
     * Navigation bar found from rootLayoutGroup's root view rather than from the inflated layout.
     * Every use casts it to LinearLayout, and its enabled colour, set through PortNumberHandler,
     * also records whether the current input is valid.
     */
    private var mNextNavigationButton: ViewGroup? = null
    /**
     * The input the user sees and types into through the app keyboard; its textView supplies the
     * value read on okay and by storeGCDInfo.
     */
    var edtTxt: R10kEditText? = null
    /**
     * Plain EditText that initView hides; it still gets digit filtering, an editor action listener
     * and a text watcher.
     */
    var editText: EditText? = null
    /**
     * Private and never assigned in this class, so storeGCDInfo always passes its initial null to
     * Utils.gcdDelegate.
     */
    private var mGCD: MixitGuiContextDelegate?=null

    override fun getAppKind(): GuiWidget.App {
        return GuiWidget.App.REMOTE
    }


    public override fun showAsRootWidget(root: ViewGroup) {
        super.showAsRootWidget(root)

        //Inflate the Port Number screen
        val view = inflateViewGroup(R.layout.port_number_tcp, root)

        // Must run before any other method here, since it sets the view fields that later code
        // dereferences with !!.
        initView(view)

        // Reports the screen to analytics each time it is shown as root.
        TrackerUtils.getTrackerInstance().trackPage("enterTCPPortNumberShown")
    }

    private fun initView(view: ViewGroup) {

        //Find views
        val numbersWidgetMainFrame = view.findViewById<FrameLayout>(R.id
                .numbers_widget_main_frame)

        // Hidden, because confirmation comes from the keyboard's okay callback registered below.
        numbersWidgetMainFrame.findViewById<Button>(R.id.general_ok_button).visibility =
                View.GONE

        val generalDescriptionLabel = view.findViewById<TextView>(R.id.label_desc)
        val generalTitleLabel = view.findViewById<TextView>(R.id.label_title)
        editText = view.findViewById<EditText>(R.id.edit_input_text)
        edtTxt = view.findViewById<R10kEditText>(R.id.txt_edt)
        mNextNavigationButton = rootLayoutGroup.rootView.findViewById(R.id
                .security_navigation_bar)
        // Digits and dots are enough for both a port number and a dotted address.
        editText!!.keyListener = DigitsKeyListener.getInstance("0123456789.")

        // The keyboard is configured again on every tap. The port mode calls
        // setPointStatusForIP(false) and hides the point and sign keys; the address-like modes,
        // including foreign device and DNS settings, which get no title or initial value below,
        // call setPointStatusForIP(true) and hidePointKey. Any other resource ID leaves the
        // keyboard as attached.
        edtTxt!!.setOnClickListener {
            gc.keyboardManager.attachToTextView(edtTxt!!.textView)
            if (resourceID == R.string.choose_tcp_port) {
                gc.keyboardManager.setPointStatusForIP(false)
                gc.keyboardManager.hidePointAndSignKey()
            } else if (resourceID == R.string.choose_ip_address || resourceID ==
                    R.string.choose_subnet_mask || resourceID == R.string.choose_gateway ||
                    resourceID == R.string.enter_foreign_device_title || resourceID ==
                    R.string.dns_settings) {
                gc.keyboardManager.setPointStatusForIP(true)
                gc.keyboardManager.hidePointKey()
            }
        }

        //Set Numeric Keyboard
        gc.keyboardManager.setActiveKeyboard(KeyboardManager.Type.NUMERIC_KEYBOARD)
        edtTxt!!.setTextFieldGravity(gc.keyboardManager.keyboard)
        // validateInputs runs before enableNextBasedOnResource, but it reads the state the text
        // watcher already left for the current text, so the okay press judges the same input the
        // watcher last saw.
        gc.keyboardManager.keyboard.setOnOkay {
            validateInputs()
            enableNextBasedOnResource(edtTxt!!.textView.text.toString())
            gc.keyboardManager.hideKeyboard()
        }

        // Only the R10kEditText is shown and editable; the plain EditText is hidden.
        edtTxt!!.isEnabled = true
        edtTxt!!.isFocusable = true
        edtTxt!!.visibility = View.VISIBLE
        editText!!.visibility = View.GONE

        when (resourceID) {

            R.string.choose_tcp_port -> {
                generalDescriptionLabel.text = gc.context.getString(R.string.tcp_desc)
                getTCPValue(gc.currentMeasurements, edtTxt!!)
                // Five characters are enough for the largest port, 65535; the numeric bound itself
                // is checked in enableNextBasedOnResource.
                edtTxt!!.textView.filters = arrayOf<InputFilter>(InputFilter.LengthFilter
                (5))
                generalTitleLabel.setText(R.string.wn_port_number)
            }

            R.string.choose_ip_address -> {
                generalDescriptionLabel.text = gc.context.getString(R.string.ip_address_desc)
                getInitialIPAddress(gc.currentMeasurements, edtTxt!!)
                generalTitleLabel.setText(R.string.wn_ip_address)
            }

            R.string.choose_subnet_mask -> {
                generalDescriptionLabel.text = gc.context.getString(R.string.subnet_mask_desc)
                getInitialSubnetMask(gc.currentMeasurements, edtTxt!!)
                generalTitleLabel.setText(R.string.wn_subnet_mask)
            }

            R.string.choose_gateway -> {
                generalDescriptionLabel.text = gc.context.getString(R.string.gateway_desc)
                getInitialGateWay(gc.currentMeasurements, edtTxt!!)
                generalTitleLabel.setText(R.string.wn_gateway)
            }

            else -> {
            }

        }

        // Validation runs for any editor action, but the action is reported as consumed only for
        // IME_ACTION_DONE.
        editText!!.setOnEditorActionListener { _, actionId, _ ->

            gc.hideVirtualKeyboard()
            validateInputs()
            actionId == EditorInfo.IME_ACTION_DONE
        }


        //Adding listener to enable the "next" button based on Input
        editText!!.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after:
            Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count:
            Int) {}

            override fun afterTextChanged(s: Editable) {
                val string = s.toString()
                enableNextBasedOnResource(string)
            }
        })


        //Adding listener to enable the "next" button based on r10kEditText
        edtTxt!!.textView?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after:
            Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count:
            Int) {}

            override fun afterTextChanged(s: Editable) {
                val string = s.toString()
                enableNextBasedOnResource(string)
            }
        })
    }

    /**
     * Branches are tried in order. Empty text always disables. In port mode a value of at most
     * 65535 enables, while a larger one such as 70000 falls through and is judged by isValidIP. A
     * subnet mask needs isValidIP to accept it and isInValidSubnetMask to reject it. Every other
     * mode only needs isValidIP to accept the text.
     */
    private fun enableNextBasedOnResource(string: String) {
        when {
            string.isEmpty() -> {
                PortNumberHandler.getInstance().setTextViewDrawableColor(false, gc.context,
                        mNextNavigationButton as LinearLayout)
            }

            resourceID == R.string.choose_tcp_port && Integer.parseInt(string) <= 65535 -> {
                PortNumberHandler.getInstance().setTextViewDrawableColor(true, gc.context, mNextNavigationButton as LinearLayout)
            }

            resourceID == R.string.choose_subnet_mask -> {
                if (PortNumberHandler.getInstance().isValidIP(string) && !PortNumberHandler.getInstance().isInValidSubnetMask(string))
                    PortNumberHandler.getInstance().setTextViewDrawableColor(true, gc.context,
                            mNextNavigationButton as LinearLayout)
                else
                    PortNumberHandler.getInstance().setTextViewDrawableColor(false, gc.context,
                            mNextNavigationButton as LinearLayout)
            }

            PortNumberHandler.getInstance().isValidIP(string) -> PortNumberHandler.getInstance().setTextViewDrawableColor(true, gc.context, mNextNavigationButton as LinearLayout)

            else -> PortNumberHandler.getInstance().setTextViewDrawableColor(false, gc.context, mNextNavigationButton as LinearLayout)
        }
    }

    /**
     * PortNumberHandler reports a missing port as "-". In that case the field stays empty with a
     * "Value" hint and Next is disabled; otherwise the stored port is shown and Next is enabled.
     */
    fun getTCPValue(currentMeasurements: LdmValues, editText: R10kEditText) {
        val tcpValue = PortNumberHandler.getInstance().getTCPValue(currentMeasurements)
        if (tcpValue != "-") {
            editText.textView.setText(tcpValue)
            PortNumberHandler.getInstance().setTextViewDrawableColor(true, gc.context, mNextNavigationButton as LinearLayout)
        } else {
            editText.textView.hint = "Value"
            PortNumberHandler.getInstance().setTextViewDrawableColor(false, gc.context, mNextNavigationButton as LinearLayout)
        }
    }


    fun getInitialIPAddress(currentMeasurements: LdmValues, editText: R10kEditText) {
        val iPValue = PortNumberHandler.getInstance().getInitialIPAddress(currentMeasurements)
        if (iPValue != INVALID_MAC_ADDRESS) {
            editText.textView.setText(iPValue)

        } else {
            editText.textView.setText(VALID_MAC_ADDRESS)
        }
        PortNumberHandler.getInstance().setTextViewDrawableColor(true, gc.context, mNextNavigationButton as LinearLayout)
    }


    fun getInitialGateWay(currentMeasurements: LdmValues, editText: R10kEditText) {
        val gatewayValue = PortNumberHandler.getInstance().getInitialGateWay(currentMeasurements)
        if (gatewayValue != INVALID_MAC_ADDRESS) {
            editText.textView.setText(gatewayValue)
            PortNumberHandler.getInstance().setTextViewDrawableColor(true, gc.context, mNextNavigationButton as LinearLayout)
        } else {
            editText.textView.hint = gatewayValue
            PortNumberHandler.getInstance().setTextViewDrawableColor(false, gc.context, mNextNavigationButton as LinearLayout)
        }
    }


    fun getInitialSubnetMask(currentMeasurements: LdmValues, editText: R10kEditText) {
        val subnetValue = PortNumberHandler.getInstance().getInitialSubnetMask(currentMeasurements)
        if (subnetValue != INVALID_MAC_ADDRESS && !PortNumberHandler.getInstance().isInValidSubnetMask(subnetValue)) {
            editText.textView.setText(subnetValue)
            PortNumberHandler.getInstance().setTextViewDrawableColor(true, gc.context, mNextNavigationButton as LinearLayout)
        } else {
            editText.textView.hint = subnetValue
            PortNumberHandler.getInstance().setTextViewDrawableColor(false, gc.context, mNextNavigationButton as LinearLayout)
        }
    }

    /**
     * Registers the Ethernet IPv4 and Modbus TCP parent URIs in the root widget's value group,
     * next to those added by the superclass.
     */
    override fun addUrisForRootWidget(valueGroup: LdmValueGroup) {
        super.addUrisForRootWidget(valueGroup)
        valueGroup.addChild(LdmUris.MIXIT_ETHERNET_IPV4_PARENT)
        valueGroup.addChild(LdmUris.MIXIT_MODBUS_TCP_SETTING_PARENT)
    }


    override fun onBackPressed(): Boolean {
        return false
    }

    /**
     * Hides the system keyboard, then sets Next back to enabled on the UI thread, whatever the
     * input was.
     */
    override fun onLoosingFocus() {
        super.onLoosingFocus()
        gc.hideVirtualKeyboard()
        gc.runOnUiThread {
            PortNumberHandler.getInstance().setTextViewDrawableColor(true, gc.context, mNextNavigationButton as LinearLayout)
        }
    }

    fun storeGCDInfo(edtTxt: R10kEditText) {
        val gcd = Utils.getInstance().gcdDelegate(gc, mGCD)
        val text = edtTxt.textView.text.toString()
        if (text.length > 0) {
            when (resourceID) {


                R.string.choose_ip_address -> {
                    gcd.uriKeyValue.put(LdmUris.IPADDRESS_0.uri, text.split(".").toTypedArray()[0].toFloat())
                    gcd.uriKeyValue.put(LdmUris.IPADDRESS_1.uri, text.split(".").toTypedArray()[1].toFloat())
                    gcd.uriKeyValue.put(LdmUris.IPADDRESS_2.uri, text.split(".").toTypedArray()[2].toFloat())
                    gcd.uriKeyValue.put(LdmUris.IPADDRESS_3.uri, text.split(".").toTypedArray()[3].toFloat())

                    SetPointUtil.AssistUriKeyValue.put(LdmUris.IPADDRESS_0, text.split(".").toTypedArray()[0])
                    SetPointUtil.AssistUriKeyValue.put(LdmUris.IPADDRESS_1, text.split(".").toTypedArray()[1])
                    SetPointUtil.AssistUriKeyValue.put(LdmUris.IPADDRESS_2, text.split(".").toTypedArray()[2])
                    SetPointUtil.AssistUriKeyValue.put(LdmUris.IPADDRESS_3, text.split(".").toTypedArray()[3])


                }

                R.string.choose_subnet_mask -> {
                    gcd.uriKeyValue.put(LdmUris.SUBNET_MASK_0.uri, text.split(".").toTypedArray()[0].toFloat())
                    gcd.uriKeyValue.put(LdmUris.SUBNET_MASK_1.uri, text.split(".").toTypedArray()[1].toFloat())
                    gcd.uriKeyValue.put(LdmUris.SUBNET_MASK_2.uri, text.split(".").toTypedArray()[2].toFloat())
                    gcd.uriKeyValue.put(LdmUris.SUBNET_MASK_3.uri, text.split(".").toTypedArray()[3].toFloat())

                    SetPointUtil.AssistUriKeyValue.put(LdmUris.SUBNET_MASK_0, text.split(".").toTypedArray()[0])
                    SetPointUtil.AssistUriKeyValue.put(LdmUris.SUBNET_MASK_1, text.split(".").toTypedArray()[1])
                    SetPointUtil.AssistUriKeyValue.put(LdmUris.SUBNET_MASK_2, text.split(".").toTypedArray()[2])
                    SetPointUtil.AssistUriKeyValue.put(LdmUris.SUBNET_MASK_3, text.split(".").toTypedArray()[3])

                }

                R.string.choose_gateway -> {
                    gcd.uriKeyValue.put(LdmUris.GATEWAY_0.uri, text.split(".").toTypedArray()[0].toFloat())
                    gcd.uriKeyValue.put(LdmUris.GATEWAY_1.uri, text.split(".").toTypedArray()[1].toFloat())
                    gcd.uriKeyValue.put(LdmUris.GATEWAY_2.uri, text.split(".").toTypedArray()[2].toFloat())
                    gcd.uriKeyValue.put(LdmUris.GATEWAY_3.uri, text.split(".").toTypedArray()[3].toFloat())

                    SetPointUtil.AssistUriKeyValue.put(LdmUris.GATEWAY_0, text.split(".").toTypedArray()[0])
                    SetPointUtil.AssistUriKeyValue.put(LdmUris.GATEWAY_1, text.split(".").toTypedArray()[1])
                    SetPointUtil.AssistUriKeyValue.put(LdmUris.GATEWAY_2, text.split(".").toTypedArray()[2])
                    SetPointUtil.AssistUriKeyValue.put(LdmUris.GATEWAY_3, text.split(".").toTypedArray()[3])
                }

                // The port is stored whole, for example "502" as 502.0 and "502".
                R.string.choose_tcp_port -> {
                    gcd.uriKeyValue.put(LdmUris.MIXIT_MODBUS_TCP_PORT.uri, text
                            .toFloat())
                    SetPointUtil.AssistUriKeyValue.put(LdmUris
                            .MIXIT_MODBUS_TCP_PORT, text)

                }
            }
        }
    }

    /**
     * Picks the toast text by mode. Subnet masks and ports have their own messages, and every
     * other mode, foreign device and DNS included, gets the static IP message.
     */
    private fun showError() {
        when {
            resourceID == R.string.choose_subnet_mask -> {
                Toast.makeText(gc.context, R.string.invalid_subnet_mask, Toast.LENGTH_SHORT).show()
            }
            resourceID == R.string.choose_tcp_port -> Toast.makeText(gc.context, gc.context
                    .getString(R.string.u16_range), Toast.LENGTH_SHORT).show()

            else -> Toast.makeText(gc.context, gc.context.getString(R.string.alert_staticIP_invalid_desc), Toast.LENGTH_SHORT).show()
        }
    }


    /**
     * Uses the Next control's colour state as the validity check instead of parsing the text
     * again; a valid state stores the edited value, anything else shows the mode's error toast.
     */
    private fun validateInputs() {
        if (PortNumberHandler.getInstance().getTextViewStatus(mNextNavigationButton as LinearLayout))
            storeGCDInfo(edtTxt!!)
        else showError()
    }


    companion object {
        const val mIPRegex = "^(25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\.(25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\.(25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\.(25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)$"
        /**
         * Compiled once, when the companion object is initialised.
         */
        val mIPPattern: Pattern = Pattern.compile(mIPRegex)
        /**
         * Value that PortNumberHandler returns for an unset IP address, gateway or subnet mask,
         * compared against in the getInitial helpers.
         */
        const val INVALID_MAC_ADDRESS = "0.0.0.0"
        /**
         * Address put in the IP field when the stored address equals INVALID_MAC_ADDRESS.
         */
        const val VALID_MAC_ADDRESS = "1.0.0.0"
    }


}
