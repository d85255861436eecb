/*
 * Explains either the duty point or the setpoint, depending on the control mode held by the setup
 * logic. It then hands over to the setpoint adjustment step, passing along the same title.
 */
package com.obnefen.r10k.gui.assist.appwizard

import android.content.res.Resources
import com.soldarel.go.R
import com.obnefen.r10k.gui.GuiContext
import com.obnefen.r10k.gui.GuiWidget
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction
import com.obnefen.r10k.ldm.LdmUtils

class AppWizardExplainSetpointWrapper(gc: GuiContext?, name: String?, id: Int, private val aps: AppWizardPumpSetupLogic)
    : AssistWidgetAbstraction(gc, name, id) {

    /**
     * Evaluated once at construction, so the description, the title and the title passed to the
     * next step always agree, even if the control mode changes later.
     */
    private val isDutyPointAsSetpoint : Boolean = LdmUtils.checkDutyPointAsSetpoint(gc, aps.controlMode())

    override fun getWidget(): GuiWidget {
        val textId = if (isDutyPointAsSetpoint)
            R.string.assist_pumpsetup_dutypoint_description
        else
            R.string.assist_pumpsetup_setpoint_description

        return AppWizardExplainStep(gc, "", id, textId)
    }

    override fun widgetTitleResId(res: Resources): Int {
        return if (isDutyPointAsSetpoint)
            R.string.assist_pumpsetup_dutypoint_description_title
        else
            R.string.assist_pumpsetup_setpoint_description_title
    }

    override fun getNextStep(): AppWizardAdjustSetpointWrapper {
        return AppWizardAdjustSetpointWrapper(gc, name, id, aps, widgetTitleResId(gc.context.resources))
    }
}
