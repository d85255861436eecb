/*
 * Shows the sample-interval step: a single numeric field bounded from 1 to 3600 seconds and edited
 * through gc's numeric keyboard. showAsRootWidget inflates the layout, nests a one-number fragment
 * in its frame, seeds the field and LogHelper.sampleInterval, and wires the keyboard's Okay
 * action. That action parses the text into LogHelper and, while a log is being edited, into that
 * log's data. The run-time switch and OK button of the inflated layout are hidden, so within this
 * class a typed value is stored by the keyboard's Okay action.
 */
package com.obnefen.r10k.gui.userconfigurablelogs

import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.soldarel.go.R
import com.obnefen.adobeanalytics.TrackerUtils
import com.obnefen.r10k.gui.GuiContext
import com.obnefen.r10k.gui.GuiWidget
import com.obnefen.r10k.gui.KeyboardManager
import com.obnefen.r10k.gui.R10kEditText
import com.obnefen.r10k.gui.io.IOEnumValues
import com.obnefen.r10k.gui.io.NextDisability

class UserConfigLog4UI(gc: GuiContext, name: String, id: Int, val nextDisability: NextDisability?) : GuiWidget(gc, name, id), IOEnumValues {
    private var gcd: UserConfigLogGuiContextDelegate? = null

    /**
     * These bounds are shown as the min and max labels and are also passed to the keyboard.
     */
    private val MIN_VALUE = 1
    private val MAX_VALUE = 3600

    private lateinit var numberFrame: LinearLayout
    private lateinit var inner: LinearLayout
    private lateinit var runTimeSwitch: RelativeLayout

    private lateinit var sampleTextView: R10kEditText
    private lateinit var minView: TextView
    private lateinit var maxView: TextView
    private lateinit var unitView: TextView
    private lateinit var okButton: Button

    override fun getAppKind(): GuiWidget.App {
        return GuiWidget.App.REMOTE
    }

    override fun showAsRootWidget(root: ViewGroup) {
        super.showAsRootWidget(root)

        TrackerUtils.getTrackerInstance().trackPage("userLogNumberViewShown")
        val view = GuiWidget.inflateViewGroup(R.layout.initialsetup_scala_max_runtime, root)
        numberFrame = view.findViewById<View>(R.id.numbers_widget_number_frame) as LinearLayout
        runTimeSwitch = view.findViewById<View>(R.id.maxruntime_switch_layout) as RelativeLayout

        // The fragment is inflated into numberFrame, so the value, unit and min/max views are
        // looked up under the inner numbers_left layout.
        GuiWidget.inflateViewGroup(R.layout.numbers_1number_fragment, numberFrame)
        inner = numberFrame.findViewById<View>(R.id.numbers_left) as LinearLayout
        sampleTextView = inner.findViewById<View>(R.id.numbers_value) as R10kEditText
        unitView = inner.findViewById<View>(R.id.numbers_unit) as TextView

        // Tapping the field attaches the keyboard to the field's inner text view, which is the
        // text the Okay action later reads.
        sampleTextView.setOnClickListener {
            val keyboardManager = gc.keyboardManager
            keyboardManager.attachToTextView(sampleTextView.textView)
        }

        minView = inner.findViewById<View>(R.id.numbers_value_min) as TextView
        maxView = inner.findViewById<View>(R.id.numbers_value_max) as TextView

        minView.setText(MIN_VALUE.toString())
        maxView.setText(MAX_VALUE.toString())

        unitView.setText("sec")
        unitView.setTextColor(-0x1)

        // LogHelper.sampleInterval is taken from the "60" default before an existing log's
        // interval replaces the text, so it holds 60 until Okay is pressed.
        sampleTextView.setText("60")
        LogHelper.sampleInterval = sampleTextView.textView.text.toString().toInt()
        if (LogHelper.currentLogData != null) {
            sampleTextView.setText(LogHelper.currentLogData!!.sampleInterval.toString())
        }

        // The keyboard is fetched after the numeric type is chosen; the Okay action and the bounds
        // are set on that instance.
        gc.keyboardManager.setActiveKeyboard(KeyboardManager.Type.NUMERIC_KEYBOARD)
        val keyboard = gc.keyboardManager.keyboard
        keyboard.setOnOkay {
            // For "120", both LogHelper and the edited log get 120. For empty or non-numeric text,
            // toInt throws, the error is logged, the stored values stay as they were, and the
            // keyboard is still hidden.
            val str = (sampleTextView.textView.text).toString()
            try {
                sampleTextView.setText(str)
                LogHelper.sampleInterval = str.toInt()
                if (LogHelper.currentLogData != null) {
                    LogHelper.currentLogData!!.sampleInterval = str.toInt()
                }
            } catch (ex: Exception) {
                Log.e("Error", ex.message!!)
            }

            gc.keyboardManager.hideKeyboard()
        }
        keyboard.setMin(MIN_VALUE.toDouble())
        keyboard.setMax(MAX_VALUE.toDouble())

        okButton = view.findViewById<View>(R.id.general_ok_button) as Button

        // Both views come from a shared layout and are hidden because this step does not use them.
        runTimeSwitch.visibility = View.GONE
        okButton.visibility = View.GONE
    }

    /**
     * Returns true only when a visible keyboard was hidden; otherwise false, which leaves the back
     * press to the caller.
     */
    override fun onBackPressed(): Boolean {
        if (gc != null) {
            if (gc.keyboardManager.isKeyboardVisible) {
                gc.keyboardManager.hideKeyboard()
                return true
            }
        }

        return false
    }

    /**
     * Takes the first UserConfigLogGuiContextDelegate in gc.listDelegate; gcd stays null if there
     * is none.
     */
    init {
        for (contextDelegate in gc.listDelegate) {
            if (contextDelegate is UserConfigLogGuiContextDelegate) {
                gcd = contextDelegate
                break
            }
        }
    }
}
