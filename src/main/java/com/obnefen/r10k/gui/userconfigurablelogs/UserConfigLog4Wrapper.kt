package com.obnefen.r10k.gui.userconfigurablelogs

import android.content.res.Resources
import com.soldarel.go.R
import com.obnefen.r10k.gui.GuiContext
import com.obnefen.r10k.gui.GuiWidget
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction
import com.obnefen.r10k.gui.io.NextDisability

/**
 * Step 4 of 6, where the sample interval is set; it is followed by step 5.
 */
class UserConfigLog4Wrapper(gc: GuiContext, name: String, id: Int) : AssistWidgetAbstraction(gc, name, id) {
    private var INextDisable: NextDisability? = null

    /**
     * The UI is built on the first call and reused, with the NextDisability set so far, which is null if
     * setNextDisable has not run yet.
     */
    override fun getWidget(): GuiWidget = stepWidget ?: UserConfigLog4UI(gc, name, id, INextDisable).also { stepWidget = it }

    private var stepWidget: UserConfigLog4UI? = null

    override fun setNextDisable(l: NextDisability) {
        INextDisable = l
    }

    override fun getNextStep(): AssistWidgetAbstraction? = UserConfigLog5Wrapper(gc, name, id)

    override fun isHeaderVisible(): Boolean = true

    override fun totalNumberOfSteps(): Int {
        return 6
    }

    // 4 of 6
    override fun widgetNumber(): Int {
        return 4
    }

    override fun widgetTitleResId(resources: Resources): Int {
        return R.string.wn_user_configurable_size_description
    }
}
