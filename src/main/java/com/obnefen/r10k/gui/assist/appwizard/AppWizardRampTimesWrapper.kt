/*
 * Wizard step that shows the ramp times editor. It fetches and caches that editor by id, and it
 * pre-fills the ramp times only in the boiler feed flow. On Next it commits the editor, then moves
 * to the protection step with a new list of protections.
 */
package com.obnefen.r10k.gui.assist.appwizard

import android.content.res.Resources
import com.soldarel.go.R
import com.obnefen.r10k.gui.EditorWidget
import com.obnefen.r10k.gui.GuiContext
import com.obnefen.r10k.gui.GuiWidget
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction
import com.obnefen.r10k.ldm.LdmRequestSet
import com.obnefen.r10k.ldm.impl.LdmUriImpl

/**
 * Wizard step containing only the ramps editor widget. The next step is the
 * protection selection.
 */
class AppWizardRampTimesWrapper(gc: GuiContext?, name: String?, id: Int, private val aps: AppWizardPumpSetupLogic?) : AssistWidgetAbstraction(gc, name, id) {
    private var editorWidget: EditorWidget? = null

    override fun getWidget(): GuiWidget? {
        if (editorWidget == null) {
            // The editor is looked up once and cached. If no such widget exists, it stays null and
            // the lookup runs again on the next call.
            editorWidget = gc.findWidgetOrNullById(GuiContext.WIDGET_ID.RAMP_TIMES) as EditorWidget?
        }
        return editorWidget
    }

    override fun getPreconfigureRequest(): LdmRequestSet? {
        // Identity check on the flow. For any other flow, null is returned and nothing is pre-set.
        if (aps?.flow === ApplicationWizard.BOILER_FEED) {
            val req = LdmRequestSet()
            req.setScaled(LdmUriImpl("/Inverter/RampUpTime"), 3.0)
            req.setScaled(LdmUriImpl("/Inverter/RampDownTime"), 1.0)
            return req
        }
        return null
    }

    override fun isHeaderVisible(): Boolean {
        return false
    }

    override fun widgetTitleResId(res: Resources?): Int {
        return R.string.wn_Ramps
    }

    override fun onNextClicked(): Boolean {
        // This only commits edits if getWidget has already found and cached the editor.
        editorWidget?.handleOkClicked()
        return true
    }

    override fun getNextStep(): AssistWidgetAbstraction {
        // Assigning protections also clears the first and second protection and the limit flag in
        // the setup logic, so earlier choices do not carry over.
        aps?.protections = listOf(
                AppWizardProtection.NONE_OF_THEABOVE, AppWizardProtection.OPEN_BY_PASS_VALVE,
                AppWizardProtection.BOILERFEED_OVER_TEMPERATURE, AppWizardProtection.CAVITATION)
        return AppWizardProtectionWrapper(gc, name, id, aps)
    }
}
