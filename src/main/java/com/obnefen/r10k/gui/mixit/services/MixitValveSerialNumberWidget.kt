/*
 * Shows a screen where the user views and edits the valve serial number, then writes it to the
 * device. showAsRootWidget inflates the layout, fills the field from the valve details measurement
 * and wires the save button. Touching the field shows the save button and spacer text, hides the
 * navigation bar and opens the keyboard; saving reverses that and sends the number in a request
 * set. All views are lateinit and assigned in showAsRootWidget, so onTouch and the save handler
 * rely on that method having run first.
 */
package com.obnefen.r10k.gui.mixit.services

import android.app.Activity
import android.content.Context
import android.os.Build
import android.text.Html
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

import com.soldarel.go.R
import com.obnefen.r10k.Log
import com.obnefen.r10k.geni.GeniTelegram
import com.obnefen.r10k.gui.GuiContext
import com.obnefen.r10k.gui.GuiWidget
import com.obnefen.r10k.gui.R10kButton
import com.obnefen.r10k.gui.RequestSetStatus
import com.obnefen.r10k.gui.io.NextDisability
import com.obnefen.r10k.gui.mixit.setpoint.assistsetpoint.MixitGuiContextDelegate
import com.obnefen.r10k.ldm.LdmRequestSet
import com.obnefen.r10k.ldm.LdmUris
import com.obnefen.r10k.ldm.LdmValueGroup
import com.obnefen.r10k.ldm.LdmValues
import com.obnefen.r10k.ldm.geni.GeniClass10ValueType

class MixitValveSerialNumberWidget(gc: GuiContext, name: String, id: Int, private val INextDisable: NextDisability?) : GuiWidget(gc, name, id), View.OnTouchListener {

    private var gcd: MixitGuiContextDelegate? = null
    private lateinit var viewGroup: ViewGroup
    private lateinit var context: Context
    private lateinit var prodDetails: String
    private lateinit var productSerial: TextView
    private lateinit var valveProductNo: TextView
    private lateinit var productDetail: ImageView
    private lateinit var productNumber: EditText
    private lateinit var saveButton: R10kButton
    private lateinit var scrollView: ScrollView
    private lateinit var dummyText: TextView

    init {
        // Takes the first MixitGuiContextDelegate in the list; gcd stays null if there is none.
        for (delegate in gc.listDelegate) {
            if (delegate is MixitGuiContextDelegate) {
                gcd = delegate
                break
            }
        }
    }

    override fun showAsRootWidget(rootLayout: ViewGroup) {
        super.showAsRootWidget(rootLayout)
        context = rootLayout.context
        viewGroup = inflateViewGroup(R.layout.mixit_product_details, rootLayout)
        (rootLayout.context as Activity).window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        productDetail = viewGroup.findViewById(R.id.productDetail)
        productDetail.setImageDrawable(context.getDrawable(R.drawable.mixit_service_serial_number))
        productSerial = viewGroup.findViewById(R.id.productSerial)
        valveProductNo = viewGroup.findViewById(R.id.valveProductNo)
        scrollView = viewGroup.findViewById(R.id.scrollView)
        dummyText = viewGroup.findViewById(R.id.dummyText)
        valveProductNo.text = context.getString(R.string.mixit_manual_valve_serial_number)

        // The two-argument fromHtml needs API 24, so older releases use the one-argument form;
        // newlines become <br/> first because HTML parsing collapses plain line breaks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            productSerial.text = Html.fromHtml(gc.context.getString(R.string.mixit_manual_valve_serial_number_msg).replace("\n", "<br/>"), Html.FROM_HTML_MODE_LEGACY)
        } else {
            productSerial.text = Html.fromHtml(gc.context.getString(R.string.mixit_manual_valve_serial_number_msg).replace("\n", "<br/>"))
        }

        saveButton = viewGroup.findViewById(R.id.saveButton)
        productNumber = viewGroup.findViewById(R.id.productNumber)
        productNumber.setOnTouchListener(this)

        // prodDetails is assigned only when this measurement exists.
        gc.currentMeasurements.getMeasure(LdmUris.MIXIT_VALVE_DETAILS)?.let {
            prodDetails = it.stringValue
        }
        if (prodDetails.isNotEmpty()) {
            // The serial number is the 8 characters following "SN" in the valve details
            val parts = prodDetails.split("SN")
            // For details such as "XYZ SN12345678 ABC", parts[1] is "12345678 ABC" and
            // substring(0, 8) keeps "12345678".
            val afterSn = parts[1]
            val serialNumber = afterSn.substring(0, 8)
            productNumber.setText(serialNumber)
        } else {
            // A dash does not parse as a number, so pressing save with it sends nothing.
            productNumber.setText("-")
        }
        saveButton.setOnClickListener(fun(_: View) {
            // Undoes what onTouch showed by hiding the button and spacer and restoring the
            // navigation bar.
            saveButton.visibility = View.GONE
            setNavigationBarVisibility(true)
            dummyText.visibility = View.GONE

            val set = LdmRequestSet()
            // Blank or non-numeric input returns from the handler here, so no request is sent and
            // the keyboard is not hidden, though the button and bar are already restored.
            val genValue = productNumber.text.toString().trim().toLongOrNull() ?: return

            val uri = LdmUris.MIXIT_MANUAL_VALVE_SERIAL_NUMBER
            // The current value object for the same URI is reused as the container for the new
            // number; the cast throws if it is not a GeniClass10ValueType.
            val region: GeniClass10ValueType = gc.currentMeasurements.getValue(LdmUris.MIXIT_MANUAL_VALVE_SERIAL_NUMBER) as GeniClass10ValueType

            // The last argument evaluates to 4 * 8 = 32.
            region.updateDataValueToParent(4,0, genValue, 4 * 8)
            set.setObject(uri, region)

            set.setNoPiggyBackPoll(true)


            // Every callback is empty and handleTimeOut returns false, so this screen shows no
            // outcome for a delivered, rejected, cancelled or timed-out write.
            gc.sendRequestSet(set, object : RequestSetStatus {
                override fun delivered() {}

                override fun rejected() {}

                override fun cancelled() {}

                override fun geniReply(request: GeniTelegram, reply: GeniTelegram, measures: LdmValues, everythingOkay: Boolean) {
                }

                override fun handleTimeOut(): Boolean {
                    return false
                }

            })
            gc.hideVirtualKeyboard()
        })
        productNumber.setText(productNumber.text.toString().trim())
        // Passes true to the NextDisability given by the wrapper; the !! throws if the wrapper had
        // none when it created this widget.
        INextDisable!!.setNextDisability(true)
        productNumber.setText(productNumber.text.toString().trim())
    }

    /**
     * Only touches on the product number field are acted on, and returning true consumes every
     * touch, so the field's own touch handling does not run and focus and keyboard come from
     * showKeyboard.
     */
    override fun onTouch(view: View, motionEvent: MotionEvent): Boolean {
        if (view == productNumber) {
            Log.d("ProductNumber", "ok")
            if (motionEvent.action == MotionEvent.ACTION_UP) {
                saveButton.visibility = View.VISIBLE
                dummyText.visibility = View.VISIBLE
                setNavigationBarVisibility(false)
                // Puts the cursor after the last character, e.g. at position 8 for a filled-in
                // serial.
                productNumber.setSelection(productNumber.text.toString().length)
                productNumber.showKeyboard()
                scrollView.scrollToBottom()
            }
        }
        return true
    }

    override fun onBackPressed(): Boolean {
        return false
    }

    /**
     * Adds the serial number URI to the base widget's URIs; the save handler later reads this
     * URI's current value.
     */
    override fun addUrisForRootWidget(valueGroup: LdmValueGroup) {
        super.addUrisForRootWidget(valueGroup)
        valueGroup.addChild(LdmUris.MIXIT_MANUAL_VALVE_SERIAL_NUMBER)
    }

    override fun getAppKind(): App = App.REMOTE

    private fun setNavigationBarVisibility(isVisible: Boolean) {
        // Searches from the top of the view hierarchy, not just this widget's layout; if no view
        // has that id, nothing changes and only a log line is written.
        val view: LinearLayout? = rootLayoutGroup.rootView.findViewById(R.id.security_navigation_bar)
        if (view != null) {
            view.visibility = if (isVisible) View.VISIBLE else View.GONE
            Log.d("Good Work", "Work fine$view")
        }
        else {
            Log.d("Good Work", "<<<<<<<<<NULL>>>>>>>>>>>>>")
        }
    }

    /**
     * Focus is requested first so the view receiving the soft input is the focused one.
     */
    fun View.showKeyboard() {
        requestFocus()
        context.getSystemService(Context.INPUT_METHOD_SERVICE).let {
            it as InputMethodManager
            it.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT)
        }
    }

    fun View.hideKeyboard() {
        (context.getSystemService(Context.INPUT_METHOD_SERVICE)).let {
            it as InputMethodManager
            it.hideSoftInputFromWindow(windowToken, 0)
        }
    }

    /**
     * Scrolls from the visible bottom to the end of the last child plus bottom padding; e.g. child
     * bottom 900, padding 20, scrollY 100 and height 600 give delta 920 - 700 = 220.
     */
    fun ScrollView.scrollToBottom() {
        val lastChild = getChildAt(childCount - 1)
        val bottom = lastChild.bottom + paddingBottom
        val delta = bottom - (scrollY + height)
        smoothScrollBy(0, delta)
    }

}
