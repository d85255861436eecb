package com.obnefen.r10k.gui.userconfigurablelogs

import android.content.res.Resources
import com.soldarel.go.R
import com.obnefen.r10k.gui.GuiContext
import com.obnefen.r10k.gui.GuiWidget
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction
import com.obnefen.r10k.gui.io.NextDisability

/**
 * Step 2 of the six-step log setup; it always hands off to step 3.
 */
class UserConfigLog2Wrapper(gc: GuiContext, name: String, id: Int) : AssistWidgetAbstraction(gc, name, id) {
    private var INextDisable: NextDisability? = null

    /**
     * The UI is built on the first call and reused, with whatever NextDisability was set so far, so it is null
     * until setNextDisable runs.
     */
    override fun getWidget(): GuiWidget = stepWidget ?: UserConfigLog2UI(gc, name, id, INextDisable).also { stepWidget = it }

    private var stepWidget: UserConfigLog2UI? = null

    override fun setNextDisable(l: NextDisability) {
        INextDisable = l
    }

    override fun getNextStep(): AssistWidgetAbstraction = UserConfigLog3Wrapper(gc, name, id)

    override fun isHeaderVisible(): Boolean = true

    override fun totalNumberOfSteps(): Int {
        return 6
    }

    override fun widgetNumber(): Int {
        return 2
    }

    override fun widgetTitleResId(resources: Resources): Int {
        return R.string.wn__logs_description
    }
}
