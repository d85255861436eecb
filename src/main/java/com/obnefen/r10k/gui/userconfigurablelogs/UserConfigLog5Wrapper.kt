/*
 * Wraps UserConfigLog5UI as step 5 of a 6-step assistant, titled from a string resource, whose
 * next step is UserConfigLog6Wrapper. The NextDisability from setNextDisable is passed to the UI
 * only when getWidget first creates it, so it must be set before that first call.
 */
package com.obnefen.r10k.gui.userconfigurablelogs

import android.content.res.Resources
import com.soldarel.go.R
import com.obnefen.r10k.gui.GuiContext
import com.obnefen.r10k.gui.GuiWidget
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction
import com.obnefen.r10k.gui.io.NextDisability

class UserConfigLog5Wrapper(gc: GuiContext, name: String, id: Int):
    AssistWidgetAbstraction(gc, name, id) {
    private var currentWidget: UserConfigLog5UI? = null
    private var INextDisable: NextDisability? = null
    /**
     * Creates the UI once and returns the same instance afterwards, so the view state is kept.
     */
    override fun getWidget(): GuiWidget {
            if(currentWidget == null)
                currentWidget = UserConfigLog5UI(gc, name, this.id,INextDisable)
            return currentWidget as UserConfigLog5UI
        }

    override fun setNextDisable(l: NextDisability) {
        INextDisable=l
    }
    /**
     * Each call creates a new step-6 wrapper with the same name and id.
     */
    override fun getNextStep(): AssistWidgetAbstraction {
        return UserConfigLog6Wrapper(gc, name, id)
    }

    override fun isHeaderVisible(): Boolean {
        return true
    }

    override fun totalNumberOfSteps(): Int {
        return 6
    }

    override fun widgetNumber(): Int {
        return 5
    }

    override fun widgetTitleResId(resources: Resources): Int {
        return R.string.wn_how_many_records_set
    }
}
