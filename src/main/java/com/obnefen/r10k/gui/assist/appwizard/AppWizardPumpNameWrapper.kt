/*
 * The pump-name step of the wizard: an editor bound to a user-string URI, committed when Next is
 * pressed. The next step depends on aps. Cooling-tower flows get a fixed list of three protections
 * and go to the protection step. Constant-temperature mode goes straight to the summary, and all
 * other cases go to the frequency range step.
 */
package com.obnefen.r10k.gui.assist.appwizard

import android.content.res.Resources
import com.soldarel.go.R
import com.obnefen.r10k.gui.EditorWidget
import com.obnefen.r10k.gui.GuiContext
import com.obnefen.r10k.gui.GuiWidget
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction

class AppWizardPumpNameWrapper(gc: GuiContext, name: String, id: Int,
                               private val aps: AppWizardPumpSetupLogic?) : AssistWidgetAbstraction(gc, name, id) {

    /**
     * Built lazily by getWidget and kept, so onNextClicked commits the same editor the user typed
     * into.
     */
    private var selectedWidget: EditorWidget? = null

    override fun getWidget(): GuiWidget {
        if (this.selectedWidget == null) {
            this.selectedWidget = selectWidget()
        }
        return selectedWidget!!
    }

    private fun selectWidget(): EditorWidget {
        val widget = AppWizardStringEditorWidget(gc, name, id)
        widget.setHelpId("edit_pumpname")
        widget.addParam("uri", "/ProductAndProductionRelated/user_string/1")
        return widget
    }

    override fun onNextClicked(): Boolean {
        // Next always succeeds. If the editor was never built, nothing is committed.
        selectedWidget?.handleOkClicked()
        return true
    }

    override fun getNextStep(): AssistWidgetAbstraction? {
        // Cooling tower setups go on to choose among their own protections
        if (aps!!.flow === ApplicationWizard.COOLING_TOWER) {
            // Replaces aps.protections with these three before opening the protection step.
            aps!!.protections = listOf(AppWizardProtection.FAN_CONTROL,
                    AppWizardProtection.LOW_LEVEL_ALARM, AppWizardProtection.NO_ADDITIONAL_SETUP)
            return AppWizardProtectionWrapper(gc, name, id, aps)
        }
        if (aps!!.isConstantTemperatureMode) {
            return AppWizardSummaryWrapper(gc, name, id, aps)
        }
        return AppWizardFrequencyRangeWrapper(gc, name, id, aps)
    }

    override fun widgetTitleResId(resources: Resources): Int {
        return R.string.wn_Pumpname
    }
}
