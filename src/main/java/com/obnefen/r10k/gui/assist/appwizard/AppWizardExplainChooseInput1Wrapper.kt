/*
 * Explains sensor input choice and, on Next, applies the control mode stored on the wizard flow
 * before routing onward. onNextClicked matches that mode in the grid widget, keeps it and sends
 * its request. The next step starts only from the delivered callback. decideNextSetupStep then
 * records the mode in the shared setup logic. It picks the next screen from the number of matching
 * inputs and parameters, or else from the device type and current control mode.
 */
package com.obnefen.r10k.gui.assist.appwizard

import android.content.res.Resources
import com.soldarel.go.R
import com.obnefen.r10k.gui.GuiContext
import com.obnefen.r10k.gui.ModeSelectWidget
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction
import com.obnefen.r10k.gui.assist.pumpsetup.PumpSetupPumpNameWrapper
import com.obnefen.r10k.gui.mode.ControlModeGridWidget
import com.obnefen.r10k.ldm.LdmOptionValue
import com.obnefen.r10k.ldm.LdmUris
import com.obnefen.r10k.ldm.LdmUtils
import com.obnefen.r10k.ldm.geni.GeniDevice

class AppWizardExplainChooseInput1Wrapper(gc: GuiContext?, name: String?, id: Int,
                                          private val aps: AppWizardPumpSetupLogic) : AssistWidgetAbstraction(gc, name, id) {

    /**
     * Filled in onNextClicked before the request is sent, so it is already set when the delivered
     * callback asks for the next step.
     */
    private var controlMode: ModeSelectWidget.Mode? = null

    override fun getWidget(): AppWizardExplainStep {
        return AppWizardExplainStep(gc, name, id, R.string.assist_pumpsetup_sensor_signal_description)
    }

    override fun onNextClicked(): Boolean {
        val widget = gc.findWidgetOrNullById(GuiContext.WIDGET_ID.CONTROLMODE) as ControlModeGridWidget
        val mode = widget.getControlModes(gc.context).find { it.optionValue == aps.flow!!.controlMode }

        controlMode = mode
        // When no mode matches, nothing is sent and the next step is never started from here,
        // though true is still returned.
        mode?.let{
            val request = widget.getControlModeRequest(mode.cmd)

            gc.sendRequestSet(request, object : GuiContext.RequestSetStatusAdapter() {
                override fun delivered() {
                    gc.startNextWidget(nextStep)
                }
            })
        }
        return true
    }

    override fun getNextStep(): AssistWidgetAbstraction? {
        return decideNextSetupStep()
    }

    private fun decideNextSetupStep(): AssistWidgetAbstraction {
        aps.setControlMode(controlMode)

        val device = gc.currentDevice as GeniDevice
        if (aps.startSensorSetupAfterControlMode()) {
            aps.setNumberOfInputs(1) // Assume just one sensor input.

            // If there are more than one match, go the complex route. Otherwise fill out
            // the remaining blanks with the single matching sensor that we found and continue
            // directly to the measured parameter.
            val matchingInputs = aps.createAvailableInputsList()
            // Example: three matching inputs open the input chooser. Exactly one input is
            // preselected and that chooser is skipped. With none, the flow falls through to the
            // device check below.
            if (matchingInputs.size > 1) {
                return AppWizardSensorSetupChooseInput1Wrapper(gc, name, id, aps)
            } else if (matchingInputs.size == 1) {
                aps.selectInputFirstStep = matchingInputs[0]

                val matchingParams = aps.createMeasuredParameterOptionsList()
                if (matchingParams.isEmpty()) {
                    // With no measured-parameter options the parameter is preset here, so the flow
                    // goes straight to unit and range.
                    aps.selectedMeasuredParameter = LdmOptionValue("MediumTemperature", 80)

                    return AppWizardSensorSetupUnitAndRange1Wrapper(gc, name, id, aps)
                } else {
                    return AppWizardSensorSetupChooseMeasuredParameterWrapper(gc, name, id, aps)
                }
            }
        }
        // Redwolf or MGE H devices already in AutoAdapt skip the setpoint explanation and go to
        // pump naming.
        if ((LdmUtils.isRedwolfDevice(device) || LdmUtils.isMGE_H(gc.currentMeasurements))
                && (LdmUtils.isAutoAdaptMode(gc.currentMeasurements.getMeasure(LdmUris.CONTROLMODE)))) {
            return PumpSetupPumpNameWrapper(gc, name, id, aps)
        } else {
            return AppWizardExplainSetpointWrapper(gc, name, id, aps)
        }
    }

    override fun widgetTitleResId(res: Resources): Int {
        return R.string.assist_pumpsetup_select_sensor_title
    }
}
