/*
 * Shows a numeric field for the foreign re-register time, limited to 1..60, inside a layout whose
 * own OK button is hidden. showAsRootWidget builds the view through initView. initView fills the
 * field from the current measurements and then wires the shared numeric keyboard to it. Pressing
 * the keyboard's OK stores the typed value twice: as text in SetPointUtil.AssistUriKeyValue and as
 * a float in the delegate's uriKeyValue map. The keyboard is detached when the widget loses focus.
 * The wrapper reads editText from outside the class.
 */
package com.obnefen.r10k.gui.mixit.setpoint.bacnetip

import android.view.View
import android.view.View.OnClickListener
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import com.soldarel.go.R
import com.obnefen.r10k.gui.GuiContext
import com.obnefen.r10k.gui.GuiWidget
import com.obnefen.r10k.gui.KeyboardManager
import com.obnefen.r10k.gui.KeyboardNumericView
import com.obnefen.r10k.gui.R10kEditText
import com.obnefen.r10k.gui.mixit.setpoint.SetPointUtil
import com.obnefen.r10k.gui.mixit.setpoint.assistsetpoint.MixitGuiContextDelegate
import com.obnefen.r10k.gui.mixit.setpoint.modbustcp.PortNumberHandler
import com.obnefen.r10k.gui.mixit.util.Utils
import com.obnefen.r10k.ldm.GeniClass10ValueType375
import com.obnefen.r10k.ldm.LdmUris
import com.obnefen.r10k.ldm.LdmValueGroup

class ReRegisterTimeWidget : GuiWidget {
    var editText: R10kEditText? = null
    private var mGCD: MixitGuiContextDelegate? = null

    /**
     * The limits are kept as strings because they are written straight into the min/max labels and
     * the field. They are converted to doubles only for the keyboard limits.
     */
    private val MIN_VALUE = "1"
    private val MAX_VALUE = "60"

    constructor(gc: GuiContext, name: String, id: Int) : super(gc, name, id)

    override fun getAppKind(): App? {
        return App.REMOTE
    }

    override fun showAsRootWidget(rootLayout: ViewGroup) {
        super.showAsRootWidget(rootLayout)

        initView(rootLayout)
    }

    private fun initView(root: ViewGroup) {
        val vg = inflateViewGroup(R.layout.number_widget_with_description, root)

        val tv = vg.findViewById<TextView>(R.id.label_description)
        tv.setText(R.string.reregister_time_desc)

        val button = vg.findViewById<Button>(R.id.general_ok_button)
        button.visibility = View.GONE

        val frame = vg.findViewById<ViewGroup>(R.id.numbers_widget_number_frame)
        inflateViewGroup(R.layout.re_regiter_time, frame)

        // Number field.
        val numbersWidgetNumberLayout = frame.findViewById<ViewGroup>(R.id.numbers_left)
        editText = numbersWidgetNumberLayout.findViewById(R.id.edit_register_time)

        val minVal = numbersWidgetNumberLayout.findViewById<TextView>(R.id.numbers_value_min)
        val maxVal = numbersWidgetNumberLayout.findViewById<TextView>(R.id.numbers_value_max)

        minVal.text = MIN_VALUE
        maxVal.text = MAX_VALUE

        // The !! calls throw if the inflated layout has no edit_register_time view. The field is
        // given its starting value before the keyboard is wired to it.
        setupRegisterTimeInput(editText!!)
        actionEditText(editText!!)
    }

    fun actionEditText(editText: R10kEditText) {
        GeniClass10ValueType375.getInstance().sendValueToPump(gc, LdmUris.MIXIT_BACNET_CFG_PARENT)
        // The delegate is looked up once here and captured by the OK handler below. If it is null,
        // gcd!! throws only when OK is pressed.
        val gcd: MixitGuiContextDelegate? =
            Utils.getInstance().gcdDelegate(gc, mGCD)

        // The numeric keyboard is activated first, so the keyboard read on the next line is the
        // numeric one.
        gc.getKeyboardManager().setActiveKeyboard(KeyboardManager.Type.NUMERIC_KEYBOARD)
        val numKeyboardView: KeyboardNumericView =
            gc.getKeyboardManager().keyboard

        editText.setOnClickListener(OnClickListener {
            // Attach sets the initial value.
            gc.getKeyboardManager().attachToTextView(
                editText
                    .textView
            )
        })
        // If the field holds "30", "30" is stored under FOREIGN_REGISTER_TIME and 30.0f under its
        // URI. Empty text makes toFloat throw.
        numKeyboardView.setOnOkay {
            SetPointUtil.AssistUriKeyValue
                .put(LdmUris.FOREIGN_REGISTER_TIME, editText.textView.getText().toString())

            //BACnet IP part
            val gcdUriKeyValue: MutableMap<String, Float> = gcd!!.uriKeyValue
            gcdUriKeyValue.put(
                LdmUris.FOREIGN_REGISTER_TIME.uri,
                editText.textView.getText().toString().toFloat()
            )
            gc.keyboardManager.hideKeyboard()
        }
        // The limits match the labels. Hiding the decimal point and sign keys leaves only whole,
        // unsigned numbers to type.
        numKeyboardView.setMin(MIN_VALUE.toDouble())
        numKeyboardView.setMax(MAX_VALUE.toDouble())
        numKeyboardView.hideKey(R.id.keyboard_number_point_text)
        numKeyboardView.hideKey(R.id.keyboard_number_sign)
    }

    fun setupRegisterTimeInput(editText: R10kEditText) {
        val registerTimeStr: String =
            PortNumberHandler.getInstance().getForeignRegisterTime(gc.getCurrentMeasurements())

        // "-" leaves the field unchanged. Any other value is clamped: "75" becomes "60", "0"
        // becomes "1", and "20" stays "20". Text that is not numeric makes toInt throw.
        if (registerTimeStr != "-") {
            if (registerTimeStr.toInt() > 60) {
                editText.setText(MAX_VALUE)
            } else if (registerTimeStr.toInt() < 1) {
                editText.setText(MIN_VALUE)
            } else {
                editText.setText(registerTimeStr)
            }
        }
    }

    override fun addUrisForRootWidget(valueGroup: LdmValueGroup) {
        super.addUrisForRootWidget(valueGroup)

        valueGroup.addChild(LdmUris.BACNETIP_SETTINGS_UDP_PARENT)
    }

    override fun onLoosingFocus() {
        super.onLoosingFocus()

        // The keyboard is detached only if it is attached, so losing focus without ever tapping
        // the field does nothing.
        if (gc.getKeyboardManager().isAttached()) {
            gc.getKeyboardManager().detach()
        }
    }
}
