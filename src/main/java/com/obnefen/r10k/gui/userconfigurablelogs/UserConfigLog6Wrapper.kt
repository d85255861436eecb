package com.obnefen.r10k.gui.userconfigurablelogs

import android.content.res.Resources

import com.soldarel.go.R
import com.obnefen.r10k.gui.GuiContext
import com.obnefen.r10k.gui.GuiWidget
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction

/**
 * AssistWidgetAbstraction Class used to show the summary step of the user configurable log flow
 */
class UserConfigLog6Wrapper(gc: GuiContext, name: String, id: Int) : AssistWidgetAbstraction(gc, name, id) {

    /**
     * Overriding getWidget to create the summary screen widget
     */
    override fun getWidget(): GuiWidget {

        // Builds the summary widget on the first call, with this wrapper's name and id, and reuses it afterwards.
        return summaryWidget ?: UserConfigLog6UI(gc, name, id).also { summaryWidget = it }
    }

    private var summaryWidget: UserConfigLog6UI? = null

    /**
     * Overriding widgetTitleResId() to provide screen title
     */
    public override fun widgetTitleResId(resources: Resources): Int {
        return R.string.wn_Summary
    }

    /**
     * Overriding totalNumberOfSteps() to provide total number screen
     */
    public override fun totalNumberOfSteps(): Int {
        // All six steps of the flow report the same total.
        return 6
    }

    /**
     * Overriding widgetNumber() to provide this screen position
     */
    public override fun widgetNumber(): Int {
        // Last step of the flow, after sample management (step 5).
        return 6
    }

    /**
     * Overriding isHeaderVisible() to hide the header
     */
    public override fun isHeaderVisible(): Boolean {
        // No step header is shown on the summary.
        return false
    }
}
