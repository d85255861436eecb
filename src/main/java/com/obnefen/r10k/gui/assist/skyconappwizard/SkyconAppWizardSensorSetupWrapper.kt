/*
 * Defines the wizard step that sets up analog input 1 by pairing a sensor-type editor with the
 * shared pump-setup logic in aps. getPreconfigureRequest points aps at analog input 1, stores the
 * first measured-parameter option in aps and builds the setup request from it. The editor is a
 * copy of the device's ANALOG_INPUT_1 measure widget whose preselection is read from aps. Since
 * the editor is built lazily, it shows whatever parameter aps holds at the first getWidget call.
 * getNextStep then moves on to the setpoint explanation step.
 */
package com.obnefen.r10k.gui.assist.skyconappwizard

import android.content.res.Resources

import com.soldarel.go.R
import com.obnefen.r10k.gui.GuiContext
import com.obnefen.r10k.gui.GuiWidget
import com.obnefen.r10k.gui.MeasureWidget
import com.obnefen.r10k.gui.SensorTypeAndFunctionsWidget
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction
import com.obnefen.r10k.gui.assist.appwizard.AppWizardSensorTypeAndFunctionsWidget
import com.obnefen.r10k.gui.assist.pumpsetup.AssistedPumpSetupLogic
import com.obnefen.r10k.ldm.LdmOptionValue
import com.obnefen.r10k.ldm.LdmRequestSet

/**
 * A wrapper for providing the sensor type input selection and applying the selection.
 *
 */
class SkyconAppWizardSensorSetupWrapper(gc: GuiContext?, name: String?, id: Int, private val aps: AssistedPumpSetupLogic) : AssistWidgetAbstraction(gc, name, id) {

    /**
     * Kotlin's lazy caches the first result, including null, so the editor is built at most once
     * per wrapper.
     */
    private val guiWidget: SensorTypeAndFunctionsWidget? by lazy {
        this.editor
    }

    override fun getWidget(): SensorTypeAndFunctionsWidget? {
        return guiWidget
    }

    /**
     * Each read builds a new clone, which is why guiWidget caches it.
     */
    private val editor: SensorTypeAndFunctionsWidget?
        get() {
            var result: SensorTypeAndFunctionsWidget? = null

            val widget: GuiWidget? = gc.findWidgetOrNullById(GuiContext.WIDGET_ID.ANALOG_INPUT_1)
            // Any other widget type, or no widget, leaves the result null.
            if (widget is MeasureWidget) {
                // Make a new modified clone with our handler
                result = AppWizardSensorTypeAndFunctionsWidget(gc, widget.name, id, false, aps)
                result.cloneConfigFrom(widget)
                result.setPreselectedMeasuredParameter(aps.getSelectedMeasuredParameter())
            }
            return result
        }

    override fun getPreconfigureRequest(): LdmRequestSet? {
        // Drive the choice of sensor input setup
        aps.setSelectInputFirstStep(R.string.wn_Analog_input_1)

        var result: LdmRequestSet? = null

        // Make the request based on the first measured parameter option
        val options: List<LdmOptionValue> = aps.createMeasuredParameterOptionsList()
        // With no options this returns null, but setSelectInputFirstStep has already run and the
        // selected parameter is left as it was.
        val value = options.firstOrNull() ?: return result
        aps.setSelectedMeasuredParameter(value)
        // we can now make the request
        result = aps.makeSetupAnalogInputsRequest(value)
        return result
    }

    override fun getNextStep(): SkyconAppWizardExplainSetpointWrapper {
        return SkyconAppWizardExplainSetpointWrapper(gc, name, id)
    }

    override fun widgetTitleResId(resources: Resources): Int {
        return R.string.wn_Analog_input_1
    }

}
