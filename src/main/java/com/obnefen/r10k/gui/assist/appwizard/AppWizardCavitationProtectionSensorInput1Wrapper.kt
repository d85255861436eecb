/*
 * Wizard step that lets the user pick the analog input for the cavitation protection sensor. The
 * choose-input widget is built on first display and reused. Pressing next stores the chosen input
 * in the shared setup logic and sends a protection analog input request. The next step reads that
 * stored input back to set its unit and range.
 */
package com.obnefen.r10k.gui.assist.appwizard

import android.content.res.Resources
import com.soldarel.go.R
import com.obnefen.r10k.gui.GuiContext
import com.obnefen.r10k.gui.GuiWidget
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction
import com.obnefen.r10k.gui.assist.pumpsetup.PumpSetupSensorSetupChooseInput
import com.obnefen.r10k.ldm.LdmOptionValue

class AppWizardCavitationProtectionSensorInput1Wrapper(gc: GuiContext, name: String, id: Int, private val aps: AppWizardPumpSetupLogic) : AssistWidgetAbstraction(gc, name, id) {
    /**
     * Created by the first getWidget call; onNextClicked dereferences it with !!, so getWidget
     * must run before next is pressed.
     */
    var pumpSetupSensorSetupChooseInput: PumpSetupSensorSetupChooseInput? = null
    override fun getWidget(): GuiWidget {
        if (pumpSetupSensorSetupChooseInput == null) {
            pumpSetupSensorSetupChooseInput = PumpSetupSensorSetupChooseInput(gc, "", id, aps)
        }
        return pumpSetupSensorSetupChooseInput as GuiWidget
    }

    override fun onNextClicked(): Boolean {
        // The selection is stored first because the unit and range step reads it through
        // getEditedInput.
        aps.setSelectInputSecondStep(pumpSetupSensorSetupChooseInput!!.selectedAnalogInputString)
        val ldmRequestSet = aps.makeProtectionAnalogInputsRequest(LdmOptionValue("PumpFlow", 40))
        gc.sendRequestSetThenFinish(ldmRequestSet)
        return true
    }

    override fun getNextStep(): AssistWidgetAbstraction {
        return AppWizardCavitationProtectionSensorInputUnitRange2Wrapper(gc, name, id, aps)
    }

    override fun widgetTitleResId(resources: Resources): Int {
        return R.string.assist_pumpsetup_select_sensor_input_1
    }
}
