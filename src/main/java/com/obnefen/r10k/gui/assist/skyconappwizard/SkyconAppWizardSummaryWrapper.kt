/*
 * Ends the wizard by wrapping the summary widget, and passes its preconfigure request through to
 * that widget. It reports itself as the last step and leaves the next button to the surrounding
 * assist framework.
 */
package com.obnefen.r10k.gui.assist.skyconappwizard

import android.content.res.Resources

import com.soldarel.go.R
import com.obnefen.r10k.gui.GuiContext
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction
import com.obnefen.r10k.ldm.LdmRequestSet

/**
 * Wrapper for summary widget.
 */
class SkyconAppWizardSummaryWrapper internal constructor(gc: GuiContext?, name: String?, id: Int, private val guiWidget: SkyconAppWizardSummaryWidget)
    : AssistWidgetAbstraction(gc, name, id) {

    override fun getWidget(): SkyconAppWizardSummaryWidget {
        return guiWidget
    }

    override fun getPreconfigureRequest(): LdmRequestSet? {
        return guiWidget.getPreConfigRequest()
    }

    /**
     * Returning false means this step gives the next button no handling of its own.
     */
    override fun handlesNextButton(): Boolean {
        return false
    }

    override fun isLastWidget(): Boolean {
        return true
    }

    override fun widgetTitleResId(resources: Resources): Int {
        return R.string.assist_pumpsetup_summary_title
    }
}
