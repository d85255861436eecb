/*
 * Wizard step that asks which analog input a sensor uses, for the first or second sensor as
 * isFirstSensor says. On Next it stores the chosen input in aps and picks a measured parameter
 * from aps.flow. It then either sends the analog input setup and advances once delivery is
 * reported, or, for flows without a preset parameter, opens a step where the user chooses one.
 * getNextStep sends Pt100/1000 inputs to a second-sensor input step or to the setpoint
 * explanation, and all other inputs to unit and range setup.
 */
package com.obnefen.r10k.gui.assist.appwizard

import android.content.res.Resources
import com.soldarel.go.R
import com.obnefen.r10k.gui.GuiContext
import com.obnefen.r10k.gui.GuiWidget
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction
import com.obnefen.r10k.gui.assist.pumpsetup.PumpSetupSensorSetupChooseInput
import com.obnefen.r10k.ldm.LdmOptionValue

class AppWizardSensorSetupChooseInput1Wrapper(
    gc: GuiContext,
    name: String,
    id: Int,
    private val aps: AppWizardPumpSetupLogic,
    private val isFirstSensor: Boolean
) : AssistWidgetAbstraction(gc, name, id) {

    /**
     * Defaults to the first sensor.
     */
    constructor(gc: GuiContext, name: String, id: Int, aps: AppWizardPumpSetupLogic) : this(gc, name, id, aps, true)

    var pumpSetupSensorSetupChooseInput: PumpSetupSensorSetupChooseInput? = null

    /**
     * Creates the input chooser once and caches it, so onNextClicked and getNextStep read the same
     * selection. Both use !! on it and throw if getWidget has not run.
     */
    override fun getWidget(): GuiWidget = pumpSetupSensorSetupChooseInput
        ?: PumpSetupSensorSetupChooseInput(
            gc,
            "",
            id,
            aps
        ).also {
            pumpSetupSensorSetupChooseInput = it
        }

    override fun widgetTitleResId(resources: Resources): Int = when {
        isFirstSensor -> R.string.assist_pumpsetup_select_sensor_input_1
        else -> R.string.assist_pumpsetup_select_sensor_input_2
    }

    /**
     * Only these three flows have a fixed measured parameter. Any other flow yields null, which
     * onNextClicked treats as a choice the user must make.
     */
    private fun getMeasuredParam(): LdmOptionValue? {
        return when (aps.flow) {
            ApplicationWizard.BOILER_FEED -> LdmOptionValue("StorageTankPressureLevel", 9)
            ApplicationWizard.WASH_N_CLEAN -> LdmOptionValue("PumpOutletPressure", 2)
            ApplicationWizard.COOLING_TOWER -> LdmOptionValue("RemoteMediumTemperature1", 84)
            else -> null
        }
    }

    override fun onNextClicked(): Boolean {
        val measuredParam = getMeasuredParam()
        when (isFirstSensor) {
            true -> {
                aps.selectInputFirstStep = pumpSetupSensorSetupChooseInput!!.selectedAnalogInputString
                aps.selectedMeasuredParameter = measuredParam
                // Choosing the first sensor clears any second-sensor input left from an earlier
                // pass through these steps.
                aps.selectInputSecondStep = 0
            }

            false -> {
                aps.selectInputSecondStep = pumpSetupSensorSetupChooseInput!!.selectedAnalogInputString
                aps.selectedMeasuredParameter = measuredParam
            }
        }

        when {
            measuredParam != null -> {
                val requestSet = aps.makeSetupAnalogInputsRequest(measuredParam)
                // The wizard advances only inside delivered, so it moves on after the request set
                // is reported delivered. nextStep resolves to getNextStep at that moment.
                gc.sendRequestSet(requestSet, object : GuiContext.RequestSetStatusAdapter() {
                    override fun delivered() {
                        gc.startNextWidget(nextStep)
                    }
                })
            }

            else -> {
                // This branch skips getNextStep and always opens the measured-parameter step,
                // which does its own routing.
                gc.startNextWidget(AppWizardSensorSetupChooseMeasuredParameterWrapper(gc, "", id, aps))
            }
        }
        return true
    }

    override fun getNextStep(): AssistWidgetAbstraction {
        val next: AssistWidgetAbstraction
        // For example, a first sensor on Pt100 input 1 with two sensors selected leads to another
        // input step with isFirstSensor false. That step then goes to the setpoint explanation. A
        // non-Pt100 input goes to unit and range setup for the current sensor.
        when (pumpSetupSensorSetupChooseInput!!.selectedAnalogInputString) {
            R.string.wn_Pt100_1000_input_1, R.string.wn_Pt100_1000_input_2 -> {

                when {
                    aps.selectedNumberOfSensors > 1 && isFirstSensor -> {
                        next = AppWizardSensorSetupChooseInput1Wrapper(gc, name, id, aps, false)
                    }

                    else -> next = AppWizardExplainSetpointWrapper(gc, name, id, aps)
                }
            }

            else -> next = AppWizardSensorSetupUnitAndRange1Wrapper(gc, name, id, isFirstSensor, aps)
        }
        return next
    }
}
