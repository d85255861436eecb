/*
 * Presents the summary widget as the final step of the assist flow, with its own title resource
 * and without handling the Next button itself. getWidget creates the widget on its first call and
 * returns that same instance on later calls.
 */
package com.obnefen.r10k.gui.assist.appwizard

import android.content.res.Resources
import com.soldarel.go.R
import com.obnefen.r10k.gui.GuiContext
import com.obnefen.r10k.gui.GuiWidget
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction

/**
 * A wrapper for the Widget and Properties of the Summary
 */
class AppWizardSummaryWrapper(gc: GuiContext, name: String, id: Int, private val aps: AppWizardPumpSetupLogic?) :
    AssistWidgetAbstraction(gc, name, id) {

    private lateinit var widget: GuiWidget

    override fun isLastWidget(): Boolean {
        return true
    }

    override fun getWidget(): GuiWidget {
        // Created once on first access
        if (!this::widget.isInitialized) {
            // aps must be non-null by the first call, or the !! throws a NullPointerException.
            widget = AppWizardSummaryWidget(gc, "", id, aps!!)
        }
        return widget
    }

    override fun widgetTitleResId(resources: Resources): Int {
        return R.string.assist_pumpsetup_summary_title
    }

    override fun handlesNextButton(): Boolean {
        return false
    }
}
