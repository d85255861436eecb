/*
 * Wizard step for digital input 1 protection. It shows the existing digital input 1 editor, and on
 * next it defers to the shared setup logic's additional protection dialog. After that, the wizard
 * continues to the summary step.
 */
package com.obnefen.r10k.gui.assist.appwizard

import android.content.res.Resources
import com.soldarel.go.R
import com.obnefen.r10k.gui.GuiContext
import com.obnefen.r10k.gui.GuiWidget
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction

class AppWizardDigitalInput1ProtectionWrapper(gc: GuiContext?, name: String?, id: Int, private val aps: AppWizardPumpSetupLogic?) : AssistWidgetAbstraction(gc, name, id) {
    override fun getWidget(): GuiWidget? {
        // Looked up on every call instead of being cached.
        return gc.findWidgetOrNullById(GuiContext.WIDGET_ID.DIGITAL_INPUT_1)
    }

    override fun onNextClicked(): Boolean {
        // The dialog call's boolean is returned as this step's next-click result, using the step's
        // name and id.
        return aps!!.showAdditionalProtectionDialog(name, id)
    }

    override fun getNextStep(): AppWizardSummaryWrapper {
        return AppWizardSummaryWrapper(gc, name, id, aps)
    }

    override fun isHeaderVisible(): Boolean {
        return false
    }

    override fun widgetTitleResId(resources: Resources?): Int {
        return R.string.appwizard_protection_NoFlowStopWithSwitch
    }
}
