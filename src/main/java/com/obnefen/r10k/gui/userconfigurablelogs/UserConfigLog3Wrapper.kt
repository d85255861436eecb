/*
 * Third of six assistant steps. It supplies the log-name UI as its widget, together with the
 * enter-log-name title and a visible header, and gives UserConfigLog4Wrapper as the next step for
 * the same gc, name and id.
 */
package com.obnefen.r10k.gui.userconfigurablelogs

import android.content.res.Resources
import com.soldarel.go.R
import com.obnefen.r10k.gui.GuiContext
import com.obnefen.r10k.gui.GuiWidget
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction
import com.obnefen.r10k.gui.io.NextDisability

class UserConfigLog3Wrapper(gc: GuiContext, name: String, id: Int) : AssistWidgetAbstraction(gc, name, id) {
    private var INextDisable: NextDisability? = null

    /**
     * The UI is built on the first call and reused. setNextDisable must run first, or the UI gets a null
     * NextDisability.
     */
    override fun getWidget(): GuiWidget = stepWidget ?: UserConfigLog3UI(gc, name, id, INextDisable).also { stepWidget = it }

    /**
     * Caches the UI so that repeated getWidget calls return one instance, along with its views and
     * text listener.
     */
    private var stepWidget: UserConfigLog3UI? = null

    override fun setNextDisable(l: NextDisability) {
        INextDisable = l
    }

    override fun totalNumberOfSteps(): Int {
        return 6
    }

    // 3 of 6
    override fun widgetNumber(): Int {
        return 3
    }

    override fun widgetTitleResId(resources: Resources): Int {
        return R.string.wn_enter_log_name
    }

    override fun isHeaderVisible(): Boolean = true

    /**
     * Builds a new wrapper on each call; this class keeps no reference to the next step.
     */
    override fun getNextStep(): AssistWidgetAbstraction? = UserConfigLog4Wrapper(gc, name, id)
}
