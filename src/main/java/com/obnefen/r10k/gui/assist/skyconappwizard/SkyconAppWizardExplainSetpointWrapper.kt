/*
 * An explanation step shown before setpoint editing. Its title and description depend on whether
 * the duty point serves as the setpoint. The next step gets a setpoint editor from
 * SetpointWidgetUtils for the required control mode, and wraps it in the adjust-setpoint step.
 */
package com.obnefen.r10k.gui.assist.skyconappwizard

import android.content.res.Resources

import com.soldarel.go.R
import com.obnefen.r10k.gui.GuiContext
import com.obnefen.r10k.gui.GuiWidget
import com.obnefen.r10k.gui.SetpointWidgetUtils
import com.obnefen.r10k.gui.assist.AssistExplainStep
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction
import com.obnefen.r10k.ldm.LdmUtils

class SkyconAppWizardExplainSetpointWrapper(gc: GuiContext?, name: String?, id: Int) :
        AssistWidgetAbstraction(gc, name, id) {
    /**
     * Computed on first use and then reused, so getWidget and widgetTitleResId always agree.
     */
    private val isDutyPointAsSetpoint by lazy { LdmUtils.checkDutyPointAsSetpoint(gc) }

    override fun getWidget(): GuiWidget {
        val setpointDescription: Int = if (this.isDutyPointAsSetpoint) {
            R.string.appwizard_pumpsetup_dutypoint_description
        } else {
            R.string.assist_pumpsetup_setpoint_description
        }
        // widgetTitleResId ignores its resources argument, so passing null still returns the right
        // title.
        return AssistExplainStep(gc, "", id, widgetTitleResId(null), setpointDescription)
    }

    override fun widgetTitleResId(resources: Resources?): Int {
        return if (this.isDutyPointAsSetpoint) {
            R.string.helptitle_caps_product_view_curve_view_dutypoint_input
        } else R.string.assist_pumpsetup_setpoint_description_title
    }

    override fun getNextStep(): SkyconAppWizardAdjustSetpointWrapper {
        val controlmode = LdmUtils.checkRequiredMode(gc)
        // gc!! throws if the context is null.
        val setpointWidget = SetpointWidgetUtils.getSetpointWidgetForAssist(gc!!, controlmode, 2)
        return SkyconAppWizardAdjustSetpointWrapper(gc, name, id, setpointWidget)
    }
}
