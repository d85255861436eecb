/*
 * Shows the manual valve product number, lets the user edit it, and writes the new number to the
 * device. The constructor picks up the first MixitGuiContextDelegate, and addUrisForRootWidget
 * adds the manual product number URI. showAsRootWidget inflates the layout and prefills the field
 * from the valve details measure. Tapping the field enters edit mode: it shows the save button and
 * dummy text, hides the navigation bar and opens the keyboard. Save parses the text as a Long,
 * writes it into the current value object and sends it in a request set.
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

/**
 * Widget to display the product number or valve type
 */

class MixitValveProductNumberWidget(gc: GuiContext, name: String, id: Int, nextDisability: NextDisability?) :
    GuiWidget(gc, name, id), View.OnTouchListener {

    /**
     * Provided by the wrapper; showAsRootWidget calls setNextDisability(true) on it with !!, so it
     * must be non-null before the widget is shown.
     */
    private val nextDisability: NextDisability? = nextDisability
    /**
     * The init block sets this to the first MixitGuiContextDelegate in gc.listDelegate; it stays
     * null when there is none.
     */
    private var gcd: MixitGuiContextDelegate? = null

    /**
     * These lateinit fields are assigned only in showAsRootWidget, and onTouch and the save
     * handler read them, so neither may run before it.
     */
    private lateinit var context: Context
    private lateinit var viewGroup: ViewGroup
    private lateinit var productDetail: ImageView
    private lateinit var productSerial: TextView
    private lateinit var valveProductNo: TextView
    private lateinit var productNumber: EditText
    private lateinit var dummyText: TextView
    private lateinit var scrollView: ScrollView
    private lateinit var saveButton: R10kButton
    private lateinit var prodDetails: String

    init {
        for (delegate in gc.listDelegate) {
            if (delegate is MixitGuiContextDelegate) {
                gcd = delegate
                break
            }
        }
    }

    override fun addUrisForRootWidget(valueGroup: LdmValueGroup) {
        super.addUrisForRootWidget(valueGroup)
        // The save handler later reads this URI from gc.currentMeasurements and casts it to
        // GeniClass10ValueType.
        valueGroup.addChild(LdmUris.MIXIT_MANUAL_VALVE_PRODUCT_NUMBER)
    }

    override fun showAsRootWidget(rootLayout: ViewGroup) {
        super.showAsRootWidget(rootLayout)
        val root = super.makeScrollView(rootLayout)
        context = rootLayout.context
        viewGroup = GuiWidget.inflateViewGroup(R.layout.mixit_product_details, rootLayout)
        (root.context as Activity).getWindow()
            .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        productDetail = viewGroup.findViewById(R.id.productDetail)
        productDetail.setImageDrawable(context.getDrawable(R.drawable.mixit_service_product_number))
        productSerial = viewGroup.findViewById(R.id.productSerial)
        valveProductNo = viewGroup.findViewById(R.id.valveProductNo)
        valveProductNo.setText(context.getString(R.string.mixit_manual_valve_product_number))
        productNumber = viewGroup.findViewById(R.id.productNumber)
        dummyText = viewGroup.findViewById(R.id.dummyText)
        productNumber.setOnTouchListener(this)
        scrollView = viewGroup.findViewById(com.ti.ti_oad.R.id.scrollView)
        // The two-argument fromHtml overload exists only from API 24 (N). Newlines are turned into
        // <br/> because HTML rendering collapses plain line breaks.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            productSerial.text = Html.fromHtml(gc.context.getString(R.string.mixit_manual_valve_product_number_msg).replace("\n", "<br/>"), Html.FROM_HTML_MODE_LEGACY)
        }
        else {
            productSerial.text = Html.fromHtml(gc.context.getString(R.string.mixit_manual_valve_product_number_msg).replace("\n", "<br/>"))
        }
        saveButton = viewGroup.findViewById(R.id.saveButton)
        // prodDetails is empty when the valve details measure is absent.
        var prodNumber = gc.currentMeasurements.getMeasure(LdmUris.MIXIT_VALVE_DETAILS)
        prodDetails = if (prodNumber != null) prodNumber.stringValue else ""
        if (prodDetails.isNotEmpty()) {
            // Only the first 8 characters of the details string are shown; for example,
            // "12345678ABC" prefills "12345678".
            productNumber.setText(prodDetails.substring(0, 8))
        } else {
            // A dash marks a missing value. It does not parse as a Long, so pressing save with it
            // sends nothing.
            productNumber.setText("-")
        }
        // Places the cursor after the last character.
        productNumber.setSelection(productNumber.text.length)

        // The save button is hidden and the navigation bar restored before parsing. Both therefore
        // happen even when the handler returns early without sending.
        saveButton.setOnClickListener{
            saveButton.setVisibility(View.GONE)
            setNavigationBarVisibility(true)
            val request = LdmRequestSet()
            // toLongOrNull gives null for empty, "-", non-digit text such as "12a", or a number
            // beyond the Long range; the handler then returns.
            val prodNumber = productNumber.getText().toString().trim().toLongOrNull() ?: return@setOnClickListener
            // The same value object from current measurements gets the parsed number and is then
            // set on the request.
            val updateProdNumber = gc.currentMeasurements.getValue(LdmUris.MIXIT_MANUAL_VALVE_PRODUCT_NUMBER) as GeniClass10ValueType
            updateProdNumber.updateDataValueToParent(0, 0, prodNumber, 32)
            request.setObject(LdmUris.MIXIT_MANUAL_VALVE_PRODUCT_NUMBER, updateProdNumber)
            request.setNoPiggyBackPoll(true)
            // Every callback is empty and handleTimeOut returns false, so replies, rejections and
            // timeouts cause no reaction here.
            gc.sendRequestSet(request,object :RequestSetStatus{
                override fun geniReply(
                        request: GeniTelegram,
                        reply: GeniTelegram,
                        measures: LdmValues,
                        everythingOkay: Boolean
                ) {
                }

                override fun cancelled() {}
                override fun rejected() {}
                override fun delivered() {}
                override fun handleTimeOut(): Boolean {
                    return false
                }
            })
            // These run right after sending, without waiting for a reply.
            dummyText.setVisibility(View.GONE)
            gc.hideVirtualKeyboard()

        }
        productNumber.setText(productNumber.text.toString().trim())
        nextDisability!!.setNextDisability(true)
    }

    private fun setNavigationBarVisibility(b: Boolean) {
        // The bar is looked up from the root view on every call; if it is missing, only a log line
        // is written.
        val view = rootLayoutGroup.rootView.findViewById<LinearLayout?>(R.id.security_navigation_bar)
        var visibility: Int = View.GONE
        if (b)
            visibility = View.VISIBLE
        if(view != null) {
            view.setVisibility(visibility)
            Log.d("Good Work","Work fine"+view)
        }
        else {
            Log.d("Good Work","<<<<<<<<<NULL>>>>>>>>>>>>>")
        }
    }

    override fun onTouch(view: View, motionEvent: MotionEvent): Boolean {
        if (view == productNumber) {
            Log.d("next", "yeyy")
            val action = motionEvent.action
            // Only ACTION_UP reacts, so edit mode starts once per tap rather than on every down or
            // move event.
            if (action == MotionEvent.ACTION_UP) {
                saveButton.setVisibility(View.VISIBLE)
                dummyText.setVisibility(View.VISIBLE)
                setNavigationBarVisibility(false)
                productNumber.showKeyboard(productNumber)
                productNumber.setSelection(productNumber.text.toString().length)
                // Scrolls back to the top once the keyboard has been requested.
                scrollView.fullScroll(ScrollView.FOCUS_UP)
            }
        }
        // Returning true consumes every touch on the field, so the EditText's own touch handling
        // never runs. Focus and the keyboard come from showKeyboard instead.
        return true
    }


    override fun onBackPressed(): Boolean {
        return false
    }

    override fun getAppKind(): App {
        return App.REMOTE
    }

    fun View.showKeyboard(view: View) {
        // Focus is requested first because the input method shows the keyboard only for the
        // focused view; the context is the widget's own field.
        view.requestFocus()
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }
    fun View.hideKeyboard() {
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(windowToken, 0)
    }
}
