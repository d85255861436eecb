/*
 * Lets the user enter the valve serial number and stores it in the shared
 * AssistConfigurationHandler singleton, from which the wrapper's Next action later sends it.
 * showAsRootWidget fills the field from the handler and enables the save button only at eight
 * characters. Touching the field opens an editing state: the save button and spacer are shown, the
 * navigation bar is hidden, the keyboard opens and the view scrolls down. Saving stores the
 * trimmed text and closes that state. The lateinit views are set only in showAsRootWidget, so
 * onTouch and the save handler need it to have run first.
 */
package com.obnefen.r10k.gui.mixit.assistconfig

import android.app.Activity
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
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
import com.obnefen.adobeanalytics.TrackerUtils
import com.obnefen.r10k.Log
import com.obnefen.r10k.gui.GuiContext
import com.obnefen.r10k.gui.GuiWidget
import com.obnefen.r10k.gui.R10kButton
import com.obnefen.r10k.gui.io.NextDisability
import com.obnefen.r10k.gui.mixit.setpoint.assistsetpoint.MixitGuiContextDelegate
import com.obnefen.r10k.ldm.LdmUris
import com.obnefen.r10k.ldm.LdmValueGroup

class AssistSerialNumberWidget(
    gc: GuiContext,
    name: String,
    id: Int,
    disability: NextDisability?
) :
    GuiWidget(gc, name, id),
    View.OnTouchListener {

    private lateinit var viewGroup :ViewGroup
    private lateinit var gcd :MixitGuiContextDelegate
    private lateinit var context: Context
    private lateinit var saveButton: R10kButton
    private lateinit var valveProductNo :TextView
    private lateinit var productDetail :ImageView
    private lateinit var scrollView : ScrollView
    private lateinit var dummyText : TextView
    private lateinit var root: ViewGroup
    private lateinit var productNumber:EditText
    private lateinit var productSerial:TextView

    private val INextDisable: NextDisability? = disability

    override fun showAsRootWidget(rootLayout: ViewGroup) {
        super.showAsRootWidget(rootLayout)
        context = rootLayout.context
        root = rootLayout
        viewGroup = inflateViewGroup(R.layout.mixit_product_details,rootLayout)

        val act = rootLayout.context as Activity
        // This applies to the whole activity window, so the layout shrinks above the soft keyboard
        // and the scroll view can bring the field and save button into sight.
        act.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        TrackerUtils.getTrackerInstance().trackPage("valveIdentificationShown")
        productDetail = viewGroup.findViewById(R.id.productDetail)
        productDetail.setImageDrawable(context.getDrawable(R.drawable.img_serial_number))
        productSerial = viewGroup.findViewById(R.id.productSerial)
        valveProductNo = viewGroup.findViewById(R.id.valveProductNo)
        scrollView = viewGroup.findViewById(R.id.scrollView)
        dummyText = viewGroup.findViewById(R.id.dummyText)
        valveProductNo.text = context.getString(R.string.mixit_manual_valve_serial_number)
        productNumber = viewGroup.findViewById(R.id.productNumber)
        productNumber.setOnTouchListener(this)
        val assistConfigurationHandler = AssistConfigurationHandler.

        instance
        // The field is prefilled before the watcher is attached, so this initial text does not
        // change the save button's state.
        productNumber.setText(assistConfigurationHandler.getSerialNumber(gc))
        productNumber.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }
            override fun afterTextChanged(s: Editable) {
                // Saving is enabled only at exactly eight characters; seven or nine both leave the
                // button at half opacity and unclickable.
                if(s.length == 8){
                    enableOrDisable(1.0F,true)
                }else{
                    enableOrDisable(0.5F, false)
                }
            }
        })

        // The message is handed on as HTML, where plain newlines would collapse, so each one is
        // replaced by a break tag first.
        setHTML(productSerial,gc.getContext().getString(R.string.mixit_manual_valve_serial_number_msg).replace("\n","<br/>"))
        saveButton = viewGroup.findViewById(R.id.saveButton)
        saveButton.setOnClickListener(View.OnClickListener {
            val value = productNumber.text.toString()
            // Non-empty text is trimmed and stored; otherwise the handler keeps its earlier serial
            // number, but the editing state is still closed.
            if(value != ""){
                assistConfigurationHandler.mSerialNumber = value.trim()
            }

            saveButton.visibility = View.GONE
            setNavigationBarVisibility(true)
            dummyText.visibility = View.GONE
            gc.hideVirtualKeyboard()
        })
    }

    override fun getAppKind(): GuiWidget.App? {
        return GuiWidget.App.REMOTE
    }

    override fun onBackPressed(): Boolean {
       return false
    }

    override fun addUrisForRootWidget(valueGroup: LdmValueGroup) {
        super.addUrisForRootWidget(valueGroup)
        valueGroup.addChild(LdmUris.MIXIT_MANUAL_VALVE_SERIAL_NUMBER)
    }

    override fun onTouch(view: View, motionEvent: MotionEvent): Boolean {

        // Returning true consumes the event, so the EditText's own touch handling does not run;
        // that is why, on ACTION_UP, the cursor is moved to the end and the keyboard is requested
        // by hand.
        if (view == productNumber) {
            Log.d("ProductNumber", "ok")
            if(motionEvent.action  == MotionEvent.ACTION_UP) {
                saveButton.visibility = View.VISIBLE
                dummyText.visibility = View.VISIBLE
                setNavigationBarVisibility(false)
                productNumber.setSelection(productNumber.text.toString().length)
                productNumber.showKeyboard()
                scrollView.scrollToBottom()
            }
        }
        return true
    }
    private fun setNavigationBarVisibility(visible: Boolean) {
        // The search starts from the window's root view because the navigation bar lies outside
        // this widget's layout; if the bar is not found, the nullable cast gives null and nothing
        // changes.
        val securityNavigationBar = rootLayoutGroup.rootView.findViewById(R.id.security_navigation_bar) as LinearLayout?
        securityNavigationBar?.visibility = if (visible) View.VISIBLE else View.GONE
    }
    fun View.showKeyboard() {
        // The view is focused first because showSoftInput only acts on the focused view.
        this.requestFocus()
        (this.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
            .showSoftInput(this, InputMethodManager.SHOW_IMPLICIT)
    }

    fun ScrollView.scrollToBottom() {
        // Scrolls until the last child's bottom plus the bottom padding meets the viewport's lower
        // edge: with child bottom 1200, padding 20, scrollY 300 and height 800, delta is 1220 −
        // 1100 = 120 pixels down, and a negative delta scrolls up.
        val lastChild = getChildAt(childCount - 1)
        val bottom = lastChild.bottom + paddingBottom
        val delta = bottom - (scrollY + height)
        smoothScrollBy(0, delta)

    }

    override fun onLoosingFocus() {
        super.onLoosingFocus()
        // Closes the keyboard opened in onTouch when another widget takes over.
        gc.hideVirtualKeyboard()
    }

    override fun skipWidgetOnReturn(): Boolean {
        // Whether this screen is skipped on return depends on the handler's shared isReturn flag.
        return AssistConfigurationHandler.instance.isReturn
    }

    fun enableOrDisable(value: Float, isEnable: Boolean) {
        saveButton.setAlpha(value)
        // Enabled and clickable are set together, so the dimmed button ignores taps.
        saveButton.isEnabled = isEnable
        saveButton.isClickable = isEnable
    }

}
