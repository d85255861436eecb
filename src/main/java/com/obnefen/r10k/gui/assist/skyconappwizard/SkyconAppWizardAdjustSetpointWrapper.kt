/*
 * A wizard step that shows a setpoint editor widget with its header hidden and a fixed title
 * resource. Pressing next calls handleOkClicked on the editor. The next step is always a new
 * summary wrapper around a new summary widget, built with true as its last argument.
 */
package com.obnefen.r10k.gui.assist.skyconappwizard

import android.content.res.Resources

import com.soldarel.go.R
import com.obnefen.r10k.gui.EditorWidget
import com.obnefen.r10k.gui.GuiContext
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction

class SkyconAppWizardAdjustSetpointWrapper(gc: GuiContext?,
                                                    title: String?,
                                                    id: Int,
                                                    private val guiWidget: EditorWidget) : AssistWidgetAbstraction(gc, title, id) {

    override fun getWidget(): EditorWidget {
        return guiWidget
    }

    override fun widgetTitleResId(resources: Resources?) = R.string.assist_pumpsetup_title

    override fun getNextStep(): SkyconAppWizardSummaryWrapper {
        return SkyconAppWizardSummaryWrapper(gc, name, id, SkyconAppWizardSummaryWidget(gc, name, id, true))
    }

    override fun isHeaderVisible(): Boolean {
        return false
    }

    /**
     * Returns true after the editor handles OK.
     */
    override fun onNextClicked(): Boolean {
        guiWidget.handleOkClicked()
        return true
    }
}
