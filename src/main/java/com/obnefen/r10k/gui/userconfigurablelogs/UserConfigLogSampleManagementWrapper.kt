package com.obnefen.r10k.gui.userconfigurablelogs

import android.content.res.Resources

import com.soldarel.go.R
import com.obnefen.r10k.gui.GuiContext
import com.obnefen.r10k.gui.GuiWidget
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction

/**
 * AssistWidgetAbstraction Class used to show the sample management step of the user configurable log flow
 */
class UserConfigLogSampleManagementWrapper(gc: GuiContext, name: String, id: Int) : AssistWidgetAbstraction(gc, name, id) {

    /**
     * Overriding getWidget to create the sample management screen widget
     */
    override fun getWidget(): GuiWidget {

        // Creates the widget on the first call with a fixed name and id, not this wrapper's, and reuses it.
        return sampleWidget ?: UserConfigLogSampleManagement(gc, "sample management", 872356).also { sampleWidget = it }
    }

    private var sampleWidget: UserConfigLogSampleManagement? = null

    /**
     * Overriding widgetTitleResId() to provide screen title
     */
    public override fun widgetTitleResId(resources: Resources): Int {
        return R.string.wn_sample_management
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
        // Step 5, just before the summary, which is step 6.
        return 5
    }

    /**
     * Overriding isHeaderVisible() to hide the header
     */
    public override fun isHeaderVisible(): Boolean {
        // No step header is shown on this screen.
        return false
    }
}
