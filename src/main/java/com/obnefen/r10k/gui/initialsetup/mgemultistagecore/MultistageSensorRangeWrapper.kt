/*
 * Sensor range step of the multistage setup, built on PumpSetupSensorSetupUnitAndRangeWrapper.
 * selectWidget creates a SensorTypeAndFunctionsWidget editor in code, but only when the widget
 * found for analog input 1 is a MeasureWidget. getWidget embeds that editor in a
 * MultistageSensorRangeScreen. onNextClicked relies on getWidget having run first, because the
 * screen field is lateinit. The next step depends on the mode.
 */
package com.obnefen.r10k.gui.initialsetup.mgemultistagecore

import android.content.res.Resources
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout

import com.soldarel.go.R
import com.obnefen.r10k.gui.GuiContext
import com.obnefen.r10k.gui.GuiWidget
import com.obnefen.r10k.gui.KeyboardManager
import com.obnefen.r10k.gui.MeasureWidget
import com.obnefen.r10k.gui.SensorTypeAndFunctionsWidget
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction
import com.obnefen.r10k.gui.assist.pumpsetup.PumpSetupSensorSetupUnitAndRangeWrapper

class MultistageSensorRangeWrapper(gc: GuiContext?, name: String?, id: Int, private val mps: MultistageInitialSetupLogic) : PumpSetupSensorSetupUnitAndRangeWrapper(gc, name, id, mps, false) {

    /**
     * Assigned only inside getWidget; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var multistageSensorRangeScreenWidget: MultistageSensorRangeScreen

    override fun getWidget(): GuiWidget? {
        // The screen is built while editor is still unset; once selectWidget has set editor, later
        // calls return the same screen.
        if (null == editor) {
            multistageSensorRangeScreenWidget = MultistageSensorRangeScreen(gc, name, id, selectWidget())
        }
        return multistageSensorRangeScreenWidget;
    }


    private fun selectWidget(): SensorTypeAndFunctionsWidget {
        // Looks up the existing widget for analog input 1 by the id from getEditorId.
        val widget = gc.findWidgetOrNullById(getEditorId())
        if (widget is MeasureWidget) {
            // Construct the actual editor widget in code
            this.editor = object : SensorTypeAndFunctionsWidget(gc, "Multistage_Initial_Setup", id) {

                override fun showAsRootWidget(rootLayout: ViewGroup?) {
                    // The numeric keyboard is activated and captured before the content is
                    // populated.
                    gc.keyboardManager.setActiveKeyboard(KeyboardManager.Type.NUMERIC_KEYBOARD)
                    keyboardNumericView = gc.keyboardManager.keyboard

                    // Unit settings are never treated as configured here; min/max is configured in
                    // every mode except ConstantCurve.
                    this.hasSensorUnitConfigured = false
                    this.hasSensorMinMaxConfigured = this@MultistageSensorRangeWrapper.isSensorMinMaxConfigured()

                    populateContentFrame(rootLayout)
                    this.helpRootLayout = rootLayout

                    // The function buttons and the OK button are hidden, so the step is confirmed
                    // only through Next.
                    val lowerFunctionButton: Button? = rootLayout?.findViewById(R.id.sensortype_functionbutton_1) as Button?
                    lowerFunctionButton?.visibility = View.GONE
                    val higherFunctionButton: Button? = rootLayout?.findViewById(R.id.sensortype_functionbutton_2) as Button?
                    higherFunctionButton?.visibility = View.GONE

                    val okButton: Button? = rootLayout?.findViewById(R.id.general_ok_button) as Button?
                    okButton?.visibility = View.GONE
                    // In ConstantCurve mode the min/max number fragment is hidden.
                    if (!hasSensorMinMaxConfigured) {
                        val minMaxLayout: LinearLayout? = rootLayout?.findViewById(R.id.sensortypewidget_number_fragment) as LinearLayout?
                        minMaxLayout?.visibility = View.GONE
                    }
                }
            }
            // Applies the inherited editor configuration from the found MeasureWidget.
            configureEditor(widget)
        }
        return editor
    }

    fun isSensorMinMaxConfigured(): Boolean {
        // True for every mode other than ConstantCurve, including a null mode.
        return mps.mode !== MgeMultistageMode.ConstantCurve
    }

    override fun getEditedInput(): Int {
        return R.string.wn_Analog_input_1
    }

    fun getEditorId(): GuiContext.WIDGET_ID {
        // The widget id is derived from the edited input's string resource.
        return getWidgetId(getEditedInput())
    }

    override fun widgetTitleResId(resources: Resources?): Int {
        // The !! throws when no mode is set.
        return mps.mode!!.signalTypeTitle
    }

    override fun isHeaderVisible(): Boolean {
        return true
    }

    /**
     * ConstantPressure and ConstantCurve go to the setpoint step and ConstantTemperature to option
     * selection; any other mode ends the flow with null.
     */
    override fun getNextStep(): AssistWidgetAbstraction? {
        when (mps.mode) {
            MgeMultistageMode.ConstantPressure -> return MultistageSetPointWrapper(gc, name, id, mps)
            MgeMultistageMode.ConstantTemperature -> return MultistageOptionSelectionWrapper(gc, name, id, mps)
            MgeMultistageMode.ConstantCurve -> return MultistageSetPointWrapper(gc, name, id, mps)
            else -> return null
        }
    }

    override fun onNextClicked(): Boolean {
        // Commits the editor's values through the screen and reports the click as handled in all
        // cases.
        multistageSensorRangeScreenWidget.handleOkClicked()
        return true
    }
}
