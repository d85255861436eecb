/*
 * Places the log summary as step 2 of a six-step assist flow with no header, titled by the summary
 * string, and continues to UserConfigLog3Wrapper. It keeps the NextDisability given to
 * setNextDisable and passes it to the summary widget when that widget is first built.
 */
package com.obnefen.r10k.gui.userconfigurablelogs

import android.content.res.Resources

import com.soldarel.go.R
import com.obnefen.r10k.gui.GuiContext
import com.obnefen.r10k.gui.GuiWidget
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction
import com.obnefen.r10k.gui.io.NextDisability

class UserConfigLogSummaryWrapper(gc: GuiContext, name: String, id: Int) : AssistWidgetAbstraction(gc, name, id) {
    private var INextDisable: NextDisability? = null
    override fun isHeaderVisible(): Boolean {
        return false
    }

    override fun totalNumberOfSteps(): Int {
        return 6
    }

    override fun widgetNumber(): Int {
        return 2
    }

    override fun widgetTitleResId(resources: Resources): Int {
        return R.string.wn_Summary
    }

    override fun setNextDisable(l: NextDisability) {
        INextDisable = l
    }

    /**
     * Builds the widget once and returns the same instance after that, so a NextDisability set
     * after the first call does not reach it.
     */
    override fun getWidget(): GuiWidget {
        return summaryWidget ?: UserConfigLogSummary(gc, name, id, INextDisable).also { summaryWidget = it }
    }

    private var summaryWidget: UserConfigLogSummary? = null

    /**
     * Each call builds a new wrapper for the next step, using the same name and id.
     */
    override fun getNextStep(): AssistWidgetAbstraction {
        return UserConfigLog3Wrapper(gc, name, id)
    }
}
