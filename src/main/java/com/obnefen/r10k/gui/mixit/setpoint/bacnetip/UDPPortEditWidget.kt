/*
 * Shows one BACnet/IP setup page, chosen by resourceID, for a network setting: an IP address,
 * subnet mask, gateway, DNS server, foreign device address, UDP port, device name, device location
 * or instance number. showAsRootWidget inflates the layout, initView finds the views, and
 * setupPageView labels the page and fills in the current value through PortNumberHandler. Every
 * text change re-validates the input. The result is kept as the colour of the shared navigation
 * bar through setTextViewDrawableColor, and getTextViewStatus reads it back later. On Done or OK,
 * validateInputs or storeInstanceNumberValue uses that status to choose between storing the value
 * and showing a toast. Stored values go as strings into SetPointUtil.AssistUriKeyValue and as
 * floats into the delegate's uri key map.
 */
package com.obnefen.r10k.gui.mixit.setpoint.bacnetip

import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.text.method.DigitsKeyListener
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.obnefen.adobeanalytics.TrackerUtils
import com.obnefen.r10k.gui.GuiContext
import com.obnefen.r10k.gui.GuiWidget
import com.obnefen.r10k.gui.KeyboardManager
import com.obnefen.r10k.gui.R10kEditText
import com.obnefen.r10k.gui.mixit.setpoint.SetPointUtil
import com.obnefen.r10k.gui.mixit.setpoint.assistsetpoint.MixitGuiContextDelegate
import com.obnefen.r10k.gui.mixit.setpoint.modbustcp.PortNumberHandler
import com.obnefen.r10k.gui.mixit.util.Utils
import com.obnefen.r10k.ldm.GeniClass10ValueType375
import com.obnefen.r10k.ldm.LdmUris
import com.obnefen.r10k.ldm.LdmValueGroup
import com.obnefen.r10k.ldm.LdmValues

import java.text.DecimalFormat

/**
 * resourceID is a string resource id that works as a page selector: setupPageView,
 * enableNextBasedOnResource, showError and storeGCDInfo all branch on it. An id that matches no
 * branch leaves the page without labels or an initial value, and its input is judged as an IP
 * address.
 */
class UDPPortEditWidget(gc: GuiContext, name: String, id: Int, resourceID: Int) : GuiWidget(gc, name, id) {
    /**
     * Assigned once in init from the constructor argument and never changed, so one instance
     * always serves the same page.
     */
    val resourceID: Int
    /**
     * Found from the root view of rootLayoutGroup, not from the inflated page, and cast to
     * LinearLayout at every use. The view with that id must be a LinearLayout. Its drawable colour
     * stands in for the page's validity flag.
     */
    private var mNextNavigationButton: ViewGroup? = null

    /**
     * Plain field, shown only on the device name and device location pages.
     */
    var editText: EditText? = null
    /**
     * Field driven by the app's own keyboard, shown on all address and port pages;
     * setCustomEdtText keeps exactly one of the two fields visible.
     */
    var edtTxt: R10kEditText? = null
    /**
     * Used only by setInstanceNumberView, which clears its background.
     */
    private var topLayout: LinearLayout? = null

    /**
     * Passed with gc to Utils.getInstance().gcdDelegate, which returns the delegate whose uri key
     * map receives the float values.
     */
    private var mGCD: MixitGuiContextDelegate? = null

    /**
     * Copies the constructor argument into the read-only property declared above.
     */
    init {
        this.resourceID = resourceID
    }

    /**
     * The base class runs first, then the page layout is inflated into root. initView must come
     * after the inflation because it looks up its views in that inflated group.
     */
    override fun showAsRootWidget(root: ViewGroup) {
        super.showAsRootWidget(root)
        // The same port_number_tcp layout serves every resourceID; only visibility and labels
        // differ per page.
        val v: ViewGroup = GuiWidget.inflateViewGroup(com.soldarel.go.R.layout.port_number_tcp, root)
        initView(v)
    }

    /**
     * The `as` casts throw if a view is missing or of another type. editText and edtTxt are then
     * dereferenced with !!, so the layout must contain both. The navigation bar is looked up
     * before setupPageView because the initial-value helpers colour it straight away. Both text
     * listeners are attached after setupPageView, so its initial setText calls do not trigger
     * validation, and the helpers set the first status themselves.
     */
    private fun initView(root: ViewGroup) {
        val numberWidgetLayout =
            root.findViewById<View>(com.soldarel.go.R.id.numbers_widget_main_frame) as FrameLayout
        val labelDesc = root.findViewById<View>(com.soldarel.go.R.id.label_desc) as TextView
        val labelTitle = root.findViewById<View>(com.soldarel.go.R.id.label_title) as TextView

        editText = root.findViewById<View>(com.soldarel.go.R.id.edit_input_text) as EditText?
        edtTxt = root.findViewById<View>(com.soldarel.go.R.id.txt_edt) as R10kEditText?

        topLayout = root.findViewById<View>(com.soldarel.go.R.id.top_layout) as LinearLayout?

        mNextNavigationButton =
            rootLayoutGroup
                .getRootView()
                .findViewById<View>(com.soldarel.go.R.id.security_navigation_bar) as ViewGroup?

        setupPageView(resourceID, editText!!, edtTxt!!, labelTitle, labelDesc, numberWidgetLayout)

        // Any editor action hides the soft keyboard and validates. The listener reports the event
        // as handled only for IME_ACTION_DONE, so other actions also get their default handling.
        editText!!.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(textView: TextView?, actionID: Int, keyEvent: KeyEvent?): Boolean {
                gc.hideVirtualKeyboard()
                validateInputs()
                // Returning false for Next or other actions lets the framework still move focus
                // after validation has run.
                return actionID == EditorInfo.IME_ACTION_DONE
            }
        })

        // Runs the validity check after every edit of the plain field, so the navigation bar
        // colour always matches the current text when validateInputs reads it.
        editText!!.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable) {
                // Only afterTextChanged does work; the other two callbacks are required by
                // TextWatcher and stay empty.
                enableNextBasedOnResource(s.toString())
            }
        })
        // The inner text view of the custom field is null-checked here before the watcher is
        // attached.
        val edt = edtTxt!!.textView
        if (edt != null) {
            // Same check as for the plain field. Both watchers can share it because only one field
            // is visible on a page.
            edt.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                }

                override fun afterTextChanged(s: Editable) {
                    // Feeds the custom field's text into the same resource-based check.
                    enableNextBasedOnResource(s.toString())
                }
            })
        }
    }

    // Empty input is only accepted for device name and location; port numbers must fit in 16 bits,
    // anything else has to be a valid IP address.
    private fun enableNextBasedOnResource(s: String) {
        // The result is not returned but written into the navigation bar colour. validateInputs
        // and storeInstanceNumberValue later read that colour back as the page's status.
        var status = false
        // Empty text: only the device name and location pages stay valid; every other page becomes
        // invalid.
        if (0 == s.length) {
            if (resourceID == com.soldarel.go.R.string.wn_device_name
                || resourceID == com.soldarel.go.R.string.wn_device_location
            ) {
                status = true
            }
        } else {
            // Non-empty text: the name and location pages accept any content.
            if (resourceID == com.soldarel.go.R.string.wn_device_name
                || resourceID == com.soldarel.go.R.string.wn_device_location
            ) {
                status = true
            } else if ((resourceID == com.soldarel.go.R.string.choose_udp_port_number
                        || resourceID == com.soldarel.go.R.string.choose_udp_port_title)
                && s.toInt() <= 65535
            ) {
                // Port pages pass when the number is at most 65535: "8080" gives true. For "70000"
                // the port condition fails, so the final else judges the text with isValidIP.
                status = true
            } else if (resourceID == com.soldarel.go.R.string.choose_subnet_mask) {
                if (PortNumberHandler.Companion.getInstance().isValidIP(s) && !PortNumberHandler.Companion.getInstance()
                        .isInValidSubnetMask(s)
                ) {
                    status = true
                }
            } else {
                // IP address, gateway, DNS, foreign device address, instance number and unknown
                // ids all land here and are judged only by isValidIP.
                status = PortNumberHandler.Companion.getInstance().isValidIP(s)
            }
        }
        // Writes the status to the shared bar; this call is the only output of the method.
        PortNumberHandler.Companion.getInstance()
            .setTextViewDrawableColor(status, gc.getContext(), mNextNavigationButton as LinearLayout)
    }

    /**
     * Runs the setup common to all pages, wires the keyboard, then branches on resourceID. In that
     * branch it sets field visibility, input limits, labels, analytics page and initial value.
     */
    private fun setupPageView(
        resourceID: Int,
        editText: EditText,
        edtTxt: R10kEditText,
        labelTitle: TextView,
        labelDesc: TextView,
        numberWidgetLayout: FrameLayout
    ) {
        // Limits the plain field to digits and dot. The name and location branches below call
        // setInputType(TYPE_CLASS_TEXT), which replaces this key listener so free text can be
        // typed there.
        editText.keyListener =
            DigitsKeyListener.getInstance("0" + "1" + "2" + "3" + "4" + "5" + "6" + "7" + "8" + "9" + ".")
        // The number widget and its own OK button start hidden; only the instance-number page
        // shows the frame again, at setInstanceNumberView.
        val button = numberWidgetLayout.findViewById<View>(com.soldarel.go.R.id.general_ok_button) as Button
        button.visibility = View.GONE
        numberWidgetLayout.visibility = View.GONE
        // Tapping the custom field attaches the app keyboard to its text view and then adjusts the
        // keys by page. IP-style pages call setPointStatusForIP(true) and hidePointKey. Port and
        // instance pages call setPointStatusForIP(false) and hidePointAndSignKey. Other ids only
        // attach.
        edtTxt.setOnClickListener {
            gc.getKeyboardManager().attachToTextView(edtTxt.textView)
            when (resourceID) {
                com.soldarel.go.R.string.choose_gateway, com.soldarel.go.R.string.choose_ip_address, com.soldarel.go.R.string.choose_subnet_mask, com.soldarel.go.R.string.dns_settings, com.soldarel.go.R.string.enter_foreign_device_title -> {
                    gc.getKeyboardManager().setPointStatusForIP(true)
                    gc.getKeyboardManager().hidePointKey()
                }

                com.soldarel.go.R.string.choose_udp_port_number, com.soldarel.go.R.string.choose_udp_port_title, com.soldarel.go.R.string.title_instance_number_view_mixit -> {
                    gc.getKeyboardManager().setPointStatusForIP(false)
                    gc.getKeyboardManager().hidePointAndSignKey()
                }
            }
        }

        // The numeric keyboard is made active for every page, including the text pages that use
        // the plain field.
        gc.getKeyboardManager().setActiveKeyboard(KeyboardManager.Type.NUMERIC_KEYBOARD)
        edtTxt.setTextFieldGravity(gc.getKeyboardManager().getKeyboard())
        // OK first validates and stores using the status left by the last text change, then
        // re-checks the current text, then hides the keyboard. setInstanceNumberView registers its
        // own OK handler later on the instance-number page.
        gc.getKeyboardManager().getKeyboard().setOnOkay {
            validateInputs()
            enableNextBasedOnResource(edtTxt.textView.text.toString())
            gc.getKeyboardManager().hideKeyboard()
        }
        // Enabled by default; the IP address branch turns both off again when DHCP is reported.
        edtTxt.isEnabled = true
        edtTxt.isFocusable = true

        when (resourceID) {
            // Port number page: a five-character limit, and the value comes from
            // getForeignPortNumber.
            com.soldarel.go.R.string.choose_udp_port_number -> {
                setCustomEdtText(true)
                edtTxt.setFromIpScreen(false)
                // With only digits allowed, five characters cap typed values at 99999;
                // enableNextBasedOnResource then rejects anything above 65535.
                edtTxt.textView.setFilters(arrayOf<InputFilter>(InputFilter.LengthFilter(5)))
                labelDesc.setText(com.soldarel.go.R.string.udp_port_number_desc)
                labelTitle.setText(com.soldarel.go.R.string.wn_udp_port_no)
                TrackerUtils.getTrackerInstance().trackPage("chooseUDPPortNumberShown")
                getInitialForeignPortNumber(edtTxt, gc.getCurrentMeasurements())
            }

            // IP address page: when getDHCP reports true, the field is read-only and shows the
            // DHCP description instead of the static one.
            com.soldarel.go.R.string.choose_ip_address -> {
                setCustomEdtText(true)
                edtTxt.setFromIpScreen(true)
                edtTxt.addTextChange()
                if (PortNumberHandler.Companion.getInstance().getDHCP(gc.getCurrentMeasurements())) {
                    labelDesc.setText(com.soldarel.go.R.string.bacnet_dhcp_ip_address_desc)
                    edtTxt.isEnabled = false
                    edtTxt.isFocusable = false
                } else {
                    labelDesc.setText(com.soldarel.go.R.string.bacnet_ip_address_desc)
                }
                labelTitle.setText(com.soldarel.go.R.string.wn_ip_address)
                getInitialIPAddress(edtTxt, gc.getCurrentMeasurements())
                TrackerUtils.getTrackerInstance().trackPage("chooseIPAddressShown")
            }

            // Subnet mask page: it uses the same IP-style field setup, and no analytics page is
            // tracked.
            com.soldarel.go.R.string.choose_subnet_mask -> {
                edtTxt.setFromIpScreen(true)
                edtTxt.addTextChange()
                setCustomEdtText(true)
                labelDesc.setText(com.soldarel.go.R.string.bacnet_subnet_mask_desc)
                labelTitle.setText(com.soldarel.go.R.string.wn_subnet_mask)
                getInitialSubNetMask(edtTxt, gc.getCurrentMeasurements())
            }

            // Gateway page; the value comes from getInitialGateWay.
            com.soldarel.go.R.string.choose_gateway -> {
                setCustomEdtText(true)
                edtTxt.setFromIpScreen(true)
                edtTxt.addTextChange()
                labelDesc.setText(com.soldarel.go.R.string.bacnet_gateway_desc)
                labelTitle.setText(com.soldarel.go.R.string.wn_gateway)
                getInitialGateway(edtTxt, gc.getCurrentMeasurements())
            }

            // DNS page; the value comes from getInitialDNSServer.
            com.soldarel.go.R.string.dns_settings -> {
                setCustomEdtText(true)
                edtTxt.setFromIpScreen(true)
                edtTxt.addTextChange()
                labelDesc.setText(com.soldarel.go.R.string.bacnet_dns_desc)
                labelTitle.setText(com.soldarel.go.R.string.wn_dns_server)
                getInitialDNSServer(edtTxt, gc.getCurrentMeasurements())
            }

            // Device location page: it uses the plain field with text input, and its initial value
            // needs no measurements.
            com.soldarel.go.R.string.wn_device_location -> {
                setCustomEdtText(false)
                editText.setInputType(InputType.TYPE_CLASS_TEXT)
                labelDesc.setText(com.soldarel.go.R.string.device_location_desc)
                labelTitle.setText(com.soldarel.go.R.string.report_location)
                TrackerUtils.getTrackerInstance().trackPage("deviceLocationShown")
                getInitialDeviceLocation(editText)
            }

            // Device name page: it uses the plain field with text input, and its initial value
            // comes from the measurements.
            com.soldarel.go.R.string.wn_device_name -> {
                setCustomEdtText(false)
                editText.setInputType(InputType.TYPE_CLASS_TEXT)
                labelDesc.setText(com.soldarel.go.R.string.device_name_desc)
                labelTitle.setText(com.soldarel.go.R.string.ov_name)
                TrackerUtils.getTrackerInstance().trackPage("deviceNameShown")
                getInitialDeviceName(editText, gc.getCurrentMeasurements())
            }

            // Second port page: like the port number page, but it reads getForeignUDPPort. It sets
            // the point status when the page is built, not only on tap.
            com.soldarel.go.R.string.choose_udp_port_title -> {
                setCustomEdtText(true)
                edtTxt.setFromIpScreen(false)
                gc.getKeyboardManager().setPointStatusForIP(false)
                edtTxt.textView.setFilters(arrayOf<InputFilter>(InputFilter.LengthFilter(5)))
                labelDesc.setText(com.soldarel.go.R.string.udp_port_number_desc)
                labelTitle.setText(com.soldarel.go.R.string.wn_udp_port_no)
                getInitialForeignPort(edtTxt, gc.getCurrentMeasurements())
            }

            // Foreign device address page; it uses the IP-style setup with the foreign
            // description.
            com.soldarel.go.R.string.enter_foreign_device_title -> {
                setCustomEdtText(true)
                edtTxt.setFromIpScreen(true)
                edtTxt.addTextChange()
                labelDesc.setText(com.soldarel.go.R.string.foreign_ip_address_desc)
                labelTitle.setText(com.soldarel.go.R.string.wn_ip_address)
                getInitialForeignIPAddress(edtTxt, gc.getCurrentMeasurements())
            }

            // Instance number page: it hides both text fields and the title, and builds a number
            // widget instead.
            com.soldarel.go.R.string.title_instance_number_view_mixit -> {
                edtTxt.setVisibility(View.GONE)
                editText.setVisibility(View.GONE)
                labelTitle.setVisibility(View.GONE)
                setInstanceNumberView(numberWidgetLayout, labelDesc)
            }
        }
    }

    /**
     * true shows the custom field and hides the plain one; false does the reverse.
     */
    private fun setCustomEdtText(isCustomEdtText: Boolean) {
        if (isCustomEdtText) {
            edtTxt!!.setVisibility(View.VISIBLE)
            editText!!.setVisibility(View.GONE)
        } else {
            editText!!.setVisibility(View.VISIBLE)
            edtTxt!!.setVisibility(View.GONE)
        }
    }

    /**
     * Builds the instance-number editor inside the number frame from a one-number fragment. It
     * takes the label, unit and precision from the MIXIT_BACNET_DEVICE_NO_VALUE measurement, and
     * limits input to 1..4194302.
     */
    private fun setInstanceNumberView(numberWidgetLayout: FrameLayout, labelDesc: TextView) {
        // Initial validity, computed from the text shown after the measurement is applied.
        var status = false
        numberWidgetLayout.visibility = View.VISIBLE
        // Resource id 0 removes the top layout's background.
        topLayout!!.setBackgroundResource(0)
        editText!!.setVisibility(View.GONE)

        val fragmentArea = numberWidgetLayout.findViewById<View>(com.soldarel.go.R.id.numbers_widget_number_frame) as ViewGroup
        GuiWidget.inflateViewGroup(
            com.soldarel.go.R.layout.numbers_1number_fragment,
            fragmentArea
        )

        val numberLayout = fragmentArea.findViewById<View>(com.soldarel.go.R.id.numbers_left) as ViewGroup
        val numberValue = numberLayout.findViewById<View>(com.soldarel.go.R.id.numbers_value) as R10kEditText
        val labelUnit = numberLayout.findViewById<View>(com.soldarel.go.R.id.numbers_unit) as TextView

        val measurement =
            gc.getCurrentMeasurements().getMeasure(LdmUris.MIXIT_BACNET_DEVICE_NO_VALUE)
        // Caches the current device number string in AssistUriKeyValue before any edit, so a value
        // is present even if the user changes nothing.
        if (measurement != null && measurement.getStringValue() != null) {
            SetPointUtil.AssistUriKeyValue
                .put(LdmUris.MIXIT_BACNET_DEVICE_NO_VALUE, measurement.getStringValue())
        }

        // Uses the default locale. When a measurement exists, the fraction digits are pinned:
        // minimum equals maximum. With 0 digits, 12.0 formats as "12".
        val formatter = DecimalFormat()
        if (measurement != null) {
            labelUnit.setText(measurement.getDisplayMeasurement().displayUnit())
            numberValue.setText(measurement.getDisplayMeasurement().displayValue())

            formatter.setMaximumFractionDigits(measurement.getDisplayMeasurement().getMaximumFractionDigits())
            formatter.setMinimumFractionDigits(measurement.getDisplayMeasurement().getMaximumFractionDigits())
        }
        // Grouping is turned off, so the maximum prints as "4194302" rather than with thousands
        // separators.
        formatter.setGroupingUsed(false)

        // Tapping attaches the keyboard and disables the point and sign keys, so only whole
        // positive numbers can be typed.
        numberValue.setOnClickListener {
            gc.getKeyboardManager().attachToTextView(numberValue.getTextView())
            gc.getKeyboardManager().getKeyboard().disablePointAndSignKey()
        }

        val minValue =
            numberLayout.findViewById<View>(com.soldarel.go.R.id.numbers_value_min) as TextView
        // Lower bound label, formatted with the same formatter as the value.
        minValue.setText(formatter.format(1L))

        val maxValue =
            numberLayout.findViewById<View>(com.soldarel.go.R.id.numbers_value_max) as TextView
        // Upper bound label; it matches the keyboard max set below and the range checks.
        maxValue.setText(formatter.format(4194302L))

        gc.getKeyboardManager().setActiveKeyboard(KeyboardManager.Type.NUMERIC_KEYBOARD)
        val keyboard = gc.getKeyboardManager().getKeyboard()
        // Read once here, after the display value was set. The initial check further down uses
        // this text.
        val s = numberValue.getTextView().getText().toString()

        // Parses the typed text with the formatter and writes it back normalised. It sets the bar
        // colour, then stores or shows an error. Any exception is logged, and the keyboard is
        // hidden in every case.
        keyboard.setOnOkay {
            try {
                val value =
                    GuiWidget.parseDecimalValue(numberValue.getTextView().getText().toString(), formatter)
                // Rewrites the field in the formatter's form: with 0 fraction digits, "00012"
                // becomes "12".
                numberValue.setText(formatter.format(value.toDouble()))
                var status = false

                if (0 < s.length && 1 <= value && 4194302 >= value) {
                    status = true
                }
                // Updates the shared status before storeInstanceNumberValue reads it back.
                PortNumberHandler.Companion.getInstance()
                    .setTextViewDrawableColor(status, gc.getContext(), mNextNavigationButton as LinearLayout)
                storeInstanceNumberValue(numberValue)
            } catch (e: Exception) {
                Log.e("Error", e.message!!)
            }
            // Outside the try, so the keyboard also closes after a parse failure.
            gc.getKeyboardManager().hideKeyboard()
        }

        // The keyboard gets the same 1..4194302 bounds as the labels and the checks.
        keyboard.setMin(1.0)
        keyboard.setMax(4194302.0)

        labelDesc.setText(com.soldarel.go.R.string.bacnet_instance_num_desc)

        // Parses the captured text twice. "4194302" passes, while "0" and "4194303" fail.
        if (0 < s.length && 1 <= GuiWidget.parseDecimalValue(s, formatter)
            && 4194302 >= GuiWidget.parseDecimalValue(s, formatter)
        ) {
            status = true
        }
        // This colour is overwritten right after by getInitialInstanceNumber, which sets its own
        // status.
        PortNumberHandler.Companion.getInstance()
            .setTextViewDrawableColor(status, gc.getContext(), mNextNavigationButton as LinearLayout)
        // If the handler has a number, it replaces the displayed text and marks the page valid.
        // With "-" the status becomes false, and the measurement text stays.
        getInitialInstanceNumber(numberValue, gc.getCurrentMeasurements())
        // Runs once when the page opens: a valid status stores the number at once, and an invalid
        // one shows showError's last toast, because this resourceID matches neither earlier
        // branch.
        storeInstanceNumberValue(numberValue)
    }

    /**
     * Gates the instance-number store on the navigation bar status rather than re-parsing the
     * text.
     */
    private fun storeInstanceNumberValue(numberValue: R10kEditText) {
        if (PortNumberHandler.Companion.getInstance().getTextViewStatus(mNextNavigationButton as LinearLayout)) {
            storeGCDInstanceNumberInfo(numberValue)
        } else {
            showError()
        }
    }

    /**
     * Store gate for every page except instance number: a valid status stores through
     * storeGCDInfo, and an invalid one shows a toast.
     */
    private fun validateInputs() {
        if (PortNumberHandler.Companion.getInstance().getTextViewStatus(mNextNavigationButton as LinearLayout)) {
            storeGCDInfo()
        } else {
            showError()
        }
    }

    /**
     * Chooses the message by page: the u16_range string for both port pages, the subnet mask
     * message for the mask page, and the static-IP message for everything else, including name,
     * location and instance number.
     */
    private fun showError() {
        if (resourceID == com.soldarel.go.R.string.choose_udp_port_number
            || resourceID == com.soldarel.go.R.string.choose_udp_port_title
        ) {
            Toast.makeText(gc.getContext(), gc.getContext().getString(com.soldarel.go.R.string.u16_range), Toast.LENGTH_SHORT).show()
        } else if (resourceID == com.soldarel.go.R.string.choose_subnet_mask) {
            Toast.makeText(
                gc.getContext(),
                gc.getContext().getString(com.soldarel.go.R.string.invalid_subnet_mask),
                Toast.LENGTH_SHORT
            ).show()
        } else {
            Toast.makeText(
                gc.getContext(),
                gc.getContext().getString(com.soldarel.go.R.string.alert_staticIP_invalid_desc),
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    private fun getInitialIPAddress(edtTxt: R10kEditText, ldmValues: LdmValues) {
        val ip = PortNumberHandler.Companion.getInstance().getInitialIPAddress(ldmValues)
        if (ip != "0.0.0.0") {
            edtTxt.textView.setText(ip)
        } else {
            edtTxt.textView.setText("1.0.0.0")
        }
        PortNumberHandler.Companion.getInstance()
            .setTextViewDrawableColor(true, gc.getContext(), mNextNavigationButton as LinearLayout)
    }

    private fun getInitialSubNetMask(edtTxt: R10kEditText, ldmValues: LdmValues) {
        var status = false
        val subNetMask = PortNumberHandler.Companion.getInstance().getInitialSubnetMask(ldmValues)
        if (subNetMask != "0.0.0.0" && !PortNumberHandler.Companion.getInstance().isInValidSubnetMask(subNetMask)) {
            edtTxt.textView.setText(subNetMask)
            status = true
        } else {
            edtTxt.textView.setHint(subNetMask)
        }
        PortNumberHandler.Companion.getInstance()
            .setTextViewDrawableColor(status, gc.getContext(), mNextNavigationButton as LinearLayout)
    }

    private fun getInitialGateway(edtTxt: R10kEditText, ldmValues: LdmValues) {
        var status = false
        val gateWay = PortNumberHandler.Companion.getInstance().getInitialGateWay(ldmValues)
        if (gateWay != "0.0.0.0") {
            edtTxt.textView.setText(gateWay)
            status = true
        } else {
            edtTxt.textView.setHint(gateWay)
        }
        PortNumberHandler.Companion.getInstance()
            .setTextViewDrawableColor(status, gc.getContext(), mNextNavigationButton as LinearLayout)
    }

    private fun getInitialDNSServer(edtTxt: R10kEditText, ldmValues: LdmValues) {
        var status = false
        val dns = PortNumberHandler.Companion.getInstance().getInitialDNSServer(ldmValues)
        if (dns != "0.0.0.0") {
            edtTxt.textView.setText(dns)
            status = true
        } else {
            edtTxt.textView.setHint(dns)
        }
        PortNumberHandler.Companion.getInstance()
            .setTextViewDrawableColor(status, gc.getContext(), mNextNavigationButton as LinearLayout)
    }

    /**
     * The handler returns "-" when no value is available. The page then shows the hint "Value" and
     * starts invalid.
     */
    private fun getInitialForeignPortNumber(edtTxt: R10kEditText, ldmValues: LdmValues) {
        var status = false
        val portNumber = PortNumberHandler.Companion.getInstance().getForeignPortNumber(ldmValues)
        if (portNumber != "-") {
            edtTxt.textView.setText(portNumber)
            status = true
        } else {
            edtTxt.textView.setHint("Value")
        }
        PortNumberHandler.Companion.getInstance()
            .setTextViewDrawableColor(status, gc.getContext(), mNextNavigationButton as LinearLayout)
    }

    /**
     * Same as getInitialForeignPortNumber, but it reads getForeignUDPPort.
     */
    private fun getInitialForeignPort(edtTxt: R10kEditText, ldmValues: LdmValues) {
        var status = false
        val portNumber = PortNumberHandler.Companion.getInstance().getForeignUDPPort(ldmValues)
        if (portNumber != "-") {
            edtTxt.textView.setText(portNumber)
            status = true
        } else {
            edtTxt.textView.setHint("Value")
        }
        PortNumberHandler.Companion.getInstance()
            .setTextViewDrawableColor(status, gc.getContext(), mNextNavigationButton as LinearLayout)
    }

    /**
     * A "-" name shows the custom-name hint. Either way the page starts valid, since an empty name
     * is accepted.
     */
    private fun getInitialDeviceName(editText: EditText, ldmValues: LdmValues) {
        val name = PortNumberHandler.Companion.getInstance().getDeviceName(ldmValues)
        if (name != "-") {
            editText.setText(name)
        } else {
            editText.setHint(com.soldarel.go.R.string.wn_custom_device_name)
        }
        PortNumberHandler.Companion.getInstance()
            .setTextViewDrawableColor(true, gc.getContext(), mNextNavigationButton as LinearLayout)
    }

    /**
     * The location is read from the handler without measurements. The page always starts valid.
     */
    private fun getInitialDeviceLocation(editText: EditText) {
        val location = PortNumberHandler.Companion.getInstance().getDeviceLocation()
        if (location != "-") {
            editText.setText(location)
        } else {
            editText.setHint(com.soldarel.go.R.string.wn_custom_device_loc)
        }
        PortNumberHandler.Companion.getInstance()
            .setTextViewDrawableColor(true, gc.getContext(), mNextNavigationButton as LinearLayout)
    }

    /**
     * No hint on "-"; the field keeps whatever text setInstanceNumberView put there, and only the
     * colour turns invalid.
     */
    private fun getInitialInstanceNumber(editText: R10kEditText, ldmValues: LdmValues) {
        var status = false
        val no = PortNumberHandler.Companion.getInstance().getInstanceNumber(ldmValues)
        if (no != "-") {
            editText.textView.setText(no)
            status = true
        }

        PortNumberHandler.Companion.getInstance()
            .setTextViewDrawableColor(status, gc.getContext(), mNextNavigationButton as LinearLayout)
    }

    private fun getInitialForeignIPAddress(edtTxt: R10kEditText, ldmValues: LdmValues) {
        var status = false
        val foreignIP = PortNumberHandler.Companion.getInstance().getForeignIPAddress(ldmValues)
        if (foreignIP != "0.0.0.0") {
            edtTxt.textView.setText(foreignIP)
            status = true
        } else {
            edtTxt.textView.setHint(foreignIP)
        }
        PortNumberHandler.Companion.getInstance()
            .setTextViewDrawableColor(status, gc.getContext(), mNextNavigationButton as LinearLayout)
    }

    /**
     * When the page loses focus, the keyboard is hidden and the shared bar is reset to valid on
     * the UI thread, so the next screen does not inherit a failed state.
     */
    override fun onLoosingFocus() {
        super.onLoosingFocus()
        gc.hideVirtualKeyboard()
        gc.runOnUiThread(object : Runnable {
            override fun run() {
                PortNumberHandler.getInstance()
                    .setTextViewDrawableColor(true, gc.context, mNextNavigationButton as LinearLayout)
            }
        })
    }

    /**
     * This widget always reports the REMOTE app kind.
     */
    override fun getAppKind(): GuiWidget.App {
        return GuiWidget.App.REMOTE
    }

    /**
     * After the base class's own URIs, three parent groups are added to the root value group.
     */
    override fun addUrisForRootWidget(rootVG: LdmValueGroup) {
        super.addUrisForRootWidget(rootVG)
        rootVG.addChild(LdmUris.MIXIT_ETHERNET_IPV4_PARENT)
        rootVG.addChild(LdmUris.MIXIT_BACNET_CFG_PARENT)
        rootVG.addChild(LdmUris.BACNETIP_SETTINGS_UDP_PARENT)
    }

    fun storeGCDInfo() {
        val gcda: MixitGuiContextDelegate = Utils.getInstance().gcdDelegate(gc, mGCD)
        when (resourceID) {
            // Gateway octets; the four string entries come first, then the four float entries
            // under each URI's getUri() key.
            com.soldarel.go.R.string.choose_gateway -> if (edtTxt!!.getTextView().getText().toString().length > 0) {
                SetPointUtil.AssistUriKeyValue.put(
                    LdmUris.GATEWAY_0,
                    edtTxt!!.getTextView().getText().toString().split("\\.".toRegex())[0]
                )
                SetPointUtil.AssistUriKeyValue.put(
                    LdmUris.GATEWAY_1,
                    edtTxt!!.getTextView().getText().toString().split("\\.".toRegex())[1]
                )
                SetPointUtil.AssistUriKeyValue.put(
                    LdmUris.GATEWAY_2,
                    edtTxt!!.getTextView().getText().toString().split("\\.".toRegex())[2]
                )
                SetPointUtil.AssistUriKeyValue.put(
                    LdmUris.GATEWAY_3,
                    edtTxt!!.getTextView().getText().toString().split("\\.".toRegex())[3]
                )

                gcda.getUriKeyValue().put(
                    LdmUris.GATEWAY_0.getUri(),
                    edtTxt!!.getTextView().getText().toString().split("\\.".toRegex())[0].toFloat()
                )
                gcda.getUriKeyValue().put(
                    LdmUris.GATEWAY_1.getUri(),
                    edtTxt!!.getTextView().getText().toString().split("\\.".toRegex())[1].toFloat()
                )
                gcda.getUriKeyValue().put(
                    LdmUris.GATEWAY_2.getUri(),
                    edtTxt!!.getTextView().getText().toString().split("\\.".toRegex())[2].toFloat()
                )
                gcda.getUriKeyValue().put(
                    LdmUris.GATEWAY_3.getUri(),
                    edtTxt!!.getTextView().getText().toString().split("\\.".toRegex())[3].toFloat()
                )
            }

            // IP address octets use the same split-and-store pattern as the gateway.
            com.soldarel.go.R.string.choose_ip_address -> if (edtTxt!!.getTextView().getText().toString().length > 0) {
                SetPointUtil.AssistUriKeyValue.put(
                    LdmUris.IPADDRESS_0,
                    edtTxt!!.getTextView().getText().toString().split("\\.".toRegex())[0]
                )
                SetPointUtil.AssistUriKeyValue.put(
                    LdmUris.IPADDRESS_1,
                    edtTxt!!.getTextView().getText().toString().split("\\.".toRegex())[1]
                )
                SetPointUtil.AssistUriKeyValue.put(
                    LdmUris.IPADDRESS_2,
                    edtTxt!!.getTextView().getText().toString().split("\\.".toRegex())[2]
                )
                SetPointUtil.AssistUriKeyValue.put(
                    LdmUris.IPADDRESS_3,
                    edtTxt!!.getTextView().getText().toString().split("\\.".toRegex())[3]
                )
                gcda.getUriKeyValue().put(
                    LdmUris.IPADDRESS_0.getUri(),
                    edtTxt!!.getTextView().getText().toString().split("\\.".toRegex())[0].toFloat()
                )
                gcda.getUriKeyValue().put(
                    LdmUris.IPADDRESS_1.getUri(),
                    edtTxt!!.getTextView().getText().toString().split("\\.".toRegex())[1].toFloat()
                )
                gcda.getUriKeyValue().put(
                    LdmUris.IPADDRESS_2.getUri(),
                    edtTxt!!.getTextView().getText().toString().split("\\.".toRegex())[2].toFloat()
                )
                gcda.getUriKeyValue().put(
                    LdmUris.IPADDRESS_3.getUri(),
                    edtTxt!!.getTextView().getText().toString().split("\\.".toRegex())[3].toFloat()
                )
            }
            com.soldarel.go.R.string.choose_subnet_mask -> if (edtTxt!!.getTextView().getText().toString().length > 0) {
                SetPointUtil.AssistUriKeyValue.put(
                    LdmUris.SUBNET_MASK_0,
                    edtTxt!!.getTextView().getText().toString().split("\\.".toRegex())[0]
                )
                SetPointUtil.AssistUriKeyValue.put(
                    LdmUris.SUBNET_MASK_1,
                    edtTxt!!.getTextView().getText().toString().split("\\.".toRegex())[1]
                )
                SetPointUtil.AssistUriKeyValue.put(
                    LdmUris.SUBNET_MASK_2,
                    edtTxt!!.getTextView().getText().toString().split("\\.".toRegex())[2]
                )
                SetPointUtil.AssistUriKeyValue.put(
                    LdmUris.SUBNET_MASK_3,
                    edtTxt!!.getTextView().getText().toString().split("\\.".toRegex())[3]
                )

                gcda.getUriKeyValue().put(
                    LdmUris.SUBNET_MASK_0.getUri(),
                    edtTxt!!.getTextView().getText().toString().split("\\.".toRegex())[0].toFloat()
                )
                gcda.getUriKeyValue().put(
                    LdmUris.SUBNET_MASK_1.getUri(),
                    edtTxt!!.getTextView().getText().toString().split("\\.".toRegex())[1].toFloat()
                )
                gcda.getUriKeyValue().put(
                    LdmUris.SUBNET_MASK_2.getUri(),
                    edtTxt!!.getTextView().getText().toString().split("\\.".toRegex())[2].toFloat()
                )
                gcda.getUriKeyValue().put(
                    LdmUris.SUBNET_MASK_3.getUri(),
                    edtTxt!!.getTextView().getText().toString().split("\\.".toRegex())[3].toFloat()
                )
            }
            // The port is stored whole: "1234" goes in as the string "1234" and as 1234.0f.
            com.soldarel.go.R.string.choose_udp_port_number -> if (edtTxt!!.getTextView().getText().toString().length > 0) {
                SetPointUtil.AssistUriKeyValue.put(
                    LdmUris.FOREIGN_UDP_PORT_NUMBER,
                    edtTxt!!.getTextView().getText().toString()
                )
                gcda.getUriKeyValue().put(
                    LdmUris.FOREIGN_UDP_PORT_NUMBER.getUri(),
                    edtTxt!!.getTextView().getText().toString().toFloat()
                )
            }
            // The string is always cached, but the float reaches the delegate map only when
            // getForeignDeviceSettingsEnableMode is true.
            com.soldarel.go.R.string.choose_udp_port_title -> if (edtTxt!!.getTextView().getText().toString().length > 0) {
                SetPointUtil.AssistUriKeyValue.put(
                    LdmUris.FOREIGN_UDP_PORT,
                    edtTxt!!.getTextView().getText().toString()
                )
                if (PortNumberHandler.Companion.getInstance().getForeignDeviceSettingsEnableMode(gc
                        .getCurrentMeasurements())
                ) {
                    gcda.getUriKeyValue().put(
                        LdmUris.FOREIGN_UDP_PORT.getUri(),
                        edtTxt!!.getTextView().getText().toString().toFloat()
                    )
                }
            }
            // Primary DNS octets use the same split-and-store pattern.
            com.soldarel.go.R.string.dns_settings -> if (edtTxt!!.getTextView().getText().toString().length > 0) {
                SetPointUtil.AssistUriKeyValue.put(
                    LdmUris.PRIMARY_DNS_0,
                    edtTxt!!.getTextView().getText().toString().split("\\.".toRegex())[0]
                )
                SetPointUtil.AssistUriKeyValue.put(
                    LdmUris.PRIMARY_DNS_1,
                    edtTxt!!.getTextView().getText().toString().split("\\.".toRegex())[1]
                )
                SetPointUtil.AssistUriKeyValue.put(
                    LdmUris.PRIMARY_DNS_2,
                    edtTxt!!.getTextView().getText().toString().split("\\.".toRegex())[2]
                )
                SetPointUtil.AssistUriKeyValue.put(
                    LdmUris.PRIMARY_DNS_3,
                    edtTxt!!.getTextView().getText().toString().split("\\.".toRegex())[3]
                )

                gcda.getUriKeyValue().put(
                    LdmUris.PRIMARY_DNS_0.getUri(),
                    edtTxt!!.getTextView().getText().toString().split("\\.".toRegex())[0].toFloat()
                )
                gcda.getUriKeyValue().put(
                    LdmUris.PRIMARY_DNS_1.getUri(),
                    edtTxt!!.getTextView().getText().toString().split("\\.".toRegex())[1].toFloat()
                )
                gcda.getUriKeyValue().put(
                    LdmUris.PRIMARY_DNS_2.getUri(),
                    edtTxt!!.getTextView().getText().toString().split("\\.".toRegex())[2].toFloat()
                )
                gcda.getUriKeyValue().put(
                    LdmUris.PRIMARY_DNS_3.getUri(),
                    edtTxt!!.getTextView().getText().toString().split("\\.".toRegex())[3].toFloat()
                )
            }
            // The name goes to the GeniClass10ValueType375 instance and to AssistUriKeyValue, but
            // not to the delegate map. An empty name, although valid, stores nothing.
            com.soldarel.go.R.string.wn_device_name -> if (editText!!.getText().toString().length > 0) {
                GeniClass10ValueType375.getInstance().setDeviceName(editText!!.getText().toString())
                SetPointUtil.AssistUriKeyValue
                    .put(LdmUris.MIXIT_BACNET_DEVICE_NAME, editText!!.getText().toString())
            }
            // Location follows the same path as the name, into its own URI.
            com.soldarel.go.R.string.wn_device_location -> if (editText!!.getText().toString().length > 0) {
                GeniClass10ValueType375.getInstance().setDeviceLocation(editText!!.getText().toString())
                SetPointUtil.AssistUriKeyValue
                    .put(LdmUris.MIXIT_BACNET_DEVICE_LOCATION, editText!!.getText().toString())
            }
            // Foreign device octets: the strings are always cached, and the floats are written
            // only when foreign device settings are enabled.
            com.soldarel.go.R.string.enter_foreign_device_title -> if (edtTxt!!.getTextView().getText().toString().length > 0) {
                SetPointUtil.AssistUriKeyValue.put(
                    LdmUris.FOREIGN_IP_ADDRESS_0,
                    edtTxt!!.getTextView().getText().toString().split("\\.".toRegex())[0]
                )
                SetPointUtil.AssistUriKeyValue.put(
                    LdmUris.FOREIGN_IP_ADDRESS_1,
                    edtTxt!!.getTextView().getText().toString().split("\\.".toRegex())[1]
                )
                SetPointUtil.AssistUriKeyValue.put(
                    LdmUris.FOREIGN_IP_ADDRESS_2,
                    edtTxt!!.getTextView().getText().toString().split("\\.".toRegex())[2]
                )
                SetPointUtil.AssistUriKeyValue.put(
                    LdmUris.FOREIGN_IP_ADDRESS_3,
                    edtTxt!!.getTextView().getText().toString().split("\\.".toRegex())[3]
                )
                if (PortNumberHandler.Companion.getInstance().getForeignDeviceSettingsEnableMode(gc
                        .getCurrentMeasurements())
                ) {
                    gcda.getUriKeyValue().put(
                        LdmUris.FOREIGN_IP_ADDRESS_0.getUri(),
                        edtTxt!!.getTextView().getText().toString().split("\\.".toRegex())[0].toFloat()
                    )
                    gcda.getUriKeyValue().put(
                        LdmUris.FOREIGN_IP_ADDRESS_1.getUri(),
                        edtTxt!!.getTextView().getText().toString().split("\\.".toRegex())[1].toFloat()
                    )
                    gcda.getUriKeyValue().put(
                        LdmUris.FOREIGN_IP_ADDRESS_2.getUri(),
                        edtTxt!!.getTextView().getText().toString().split("\\.".toRegex())[2].toFloat()
                    )
                    gcda.getUriKeyValue().put(
                        LdmUris.FOREIGN_IP_ADDRESS_3.getUri(),
                        edtTxt!!.getTextView().getText().toString().split("\\.".toRegex())[3].toFloat()
                    )
                }
            }
        }
    }

    /**
     * A non-empty text is cached as a string. The float goes into the delegate map only when
     * getCustomDeviceObjectInstance reports true.
     */
    private fun storeGCDInstanceNumberInfo(edtTxt: R10kEditText) {
        val gcda: MixitGuiContextDelegate = Utils.getInstance().gcdDelegate(gc, mGCD)
        if (edtTxt.getTextView().getText().toString().length > 0) {
            SetPointUtil.AssistUriKeyValue.put(
                LdmUris.MIXIT_BACNET_DEVICE_NO_VALUE,
                edtTxt.getTextView().getText().toString()
            )
        }
        if (PortNumberHandler.Companion.getInstance().getCustomDeviceObjectInstance(gc.getCurrentMeasurements())) {
            gcda.getUriKeyValue().put(
                LdmUris.MIXIT_BACNET_DEVICE_NO_VALUE.getUri(),
                edtTxt.getTextView().getText().toString().toFloat()
            )
        }
    }

    /**
     * Returns false for the back key and does nothing else.
     */
    override fun onBackPressed(): Boolean {
        return false
    }
}
