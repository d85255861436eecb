/*
 * Wraps the summary screen as an assist step. getWidget builds a new screen that shares the same
 * setup logic instance, and whether this is the final step depends on aps.configureMultiPump.
 */
package com.obnefen.r10k.gui.initialsetup.mgemultistagecore

import android.content.res.Resources
import com.soldarel.go.R
import com.obnefen.r10k.gui.GuiContext
import com.obnefen.r10k.gui.GuiWidget
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction

class MultistageInitialSummaryWrapper(
    gc: GuiContext?,
    name: String?,
    id: Int,
    private val aps: MultistageInitialSetupLogic
) : AssistWidgetAbstraction(gc, name, id) {
    override fun getWidget(): GuiWidget {
        return MultistageInitialSummaryScreen(
            gc,
            name,
            id,
            aps
        )
    }

    /**
     * When multi-pump configuration is requested, the summary is not the last step.
     */
    override fun isLastWidget(): Boolean {
        return !aps.configureMultiPump
    }

    override fun handlesNextButton(): Boolean {
        return false
    }

    override fun isHeaderVisible(): Boolean {
        return true
    }

    override fun widgetTitleResId(res: Resources?): Int {
        return R.string.assist_pumpsetup_summary_title
    }
}
