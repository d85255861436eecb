/*
 * Handles the second input choice for over-temperature protection. It creates the choose-input
 * widget on first request. On Next it stores the chosen input in the shared setup logic and sends
 * an analog-input protection request built from a fixed option value. getNextStep then opens the
 * limit-exceeded screen for limit 1 or limit 2, depending on whether limit 1 has already been
 * claimed. onNextClicked relies on getWidget having created the widget.
 */
package com.obnefen.r10k.gui.assist.appwizard

import android.content.res.Resources
import com.soldarel.go.R
import com.obnefen.r10k.gui.GuiContext
import com.obnefen.r10k.gui.GuiWidget
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction
import com.obnefen.r10k.ldm.LdmOptionValue

/**
 * If protection limit 1 not used, then show [AppWizardProtectionLimitExceededWrapper] with limit 1 selected.
 * If protection limit 1 is used, then show [AppWizardProtectionLimitExceededWrapper] with limit 2 selected.
 */
class AppWizardOverTempProtectionChooseInputWrapper(gc: GuiContext, name: String, id: Int, aps: AppWizardPumpSetupLogic) : AssistWidgetAbstraction(gc, name, id) {

    private var pumpSetupSensorSetupChooseInput: AppWizardOverTempProtectionChooseInputWidget? = null
    private val aps: AppWizardPumpSetupLogic

    init {
        this.aps = aps
    }

    override fun getWidget(): GuiWidget {
        if (pumpSetupSensorSetupChooseInput == null) {
            // Built once and reused, so the wheel and its selection survive repeated getWidget
            // calls.
            pumpSetupSensorSetupChooseInput = AppWizardOverTempProtectionChooseInputWidget(gc, "", id, aps)
        }

        return pumpSetupSensorSetupChooseInput!!
    }

    override fun onNextClicked(): Boolean {
        // The selection reaches aps before makeProtectionAnalogInputsRequest builds the request.
        aps.setSelectInputSecondStep(pumpSetupSensorSetupChooseInput!!.getSelectedInputString())

        val optionGuiName = LdmOptionValue("RemoteMediumTemperature1", 84)

        val request = aps.makeProtectionAnalogInputsRequest(optionGuiName)
        gc.sendRequestSetThenFinish(request)

        return true
    }

    override fun getNextStep(): AppWizardProtectionLimitExceededWrapper {
        // The first pass claims limit 1 and marks it used, and later passes get limit 2. Calling
        // getNextStep twice in one pass therefore returns limit 2 the second time.
        if (aps.isLimit1Used) {
            return AppWizardProtectionLimitExceededWrapper(gc, name, id, aps, GuiContext.WIDGET_ID.LIMIT_EXCEEDED_2)
        } else {
            aps.isLimit1Used = true
            return AppWizardProtectionLimitExceededWrapper(gc, name, id, aps, GuiContext.WIDGET_ID.LIMIT_EXCEEDED_1)
        }
    }

    override fun widgetTitleResId(r: Resources): Int {
        return R.string.assist_pumpsetup_select_sensor_input_1
    }

}
