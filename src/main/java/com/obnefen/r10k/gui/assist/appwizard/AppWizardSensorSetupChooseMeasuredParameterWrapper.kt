/*
 * Reuses the generic measured-parameter step and changes only where it leads. If the first-sensor
 * input recorded in aps is a Pt100/1000 input, it goes to the setpoint explanation; otherwise it
 * goes to unit and range setup. Unlike the input-choice step, it never leads to a second-sensor
 * input step.
 */
package com.obnefen.r10k.gui.assist.appwizard

import com.soldarel.go.R
import com.obnefen.r10k.gui.GuiContext
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction
import com.obnefen.r10k.gui.assist.pumpsetup.PumpSetupSensorSetupChooseMeasuredParameterWrapper

/**
 * Wrapper defining step in wizard for choosing measured parameter for assisted pump setup.
 */
class AppWizardSensorSetupChooseMeasuredParameterWrapper(
    gc: GuiContext?,
    name: String?,
    id: Int,
    private val aps: AppWizardPumpSetupLogic
) : PumpSetupSensorSetupChooseMeasuredParameterWrapper(gc, name, id, aps) {

    /**
     * Reads selectInputFirstStep even when this step follows the second sensor's input choice.
     */
    override fun getNextStep(): AssistWidgetAbstraction = when {
        aps.selectInputFirstStep == R.string.wn_Pt100_1000_input_1 ||
                aps.selectInputFirstStep == R.string.wn_Pt100_1000_input_2 ->
            AppWizardExplainSetpointWrapper(gc, name, id, aps)

        else -> AppWizardSensorSetupUnitAndRange1Wrapper(gc, name, id, aps)
    }
}
