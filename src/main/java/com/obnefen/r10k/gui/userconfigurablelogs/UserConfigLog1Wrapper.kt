/*
 * Serves as step one of a six-step assist sequence. It builds its UserConfigLog1UI on first
 * request and returns the same one afterwards. It names UserConfigLog2Wrapper as the next step,
 * passing on the same gc, name and id. Header and navigation are hidden for this step.
 */
package com.obnefen.r10k.gui.userconfigurablelogs

import android.content.res.Resources

import com.soldarel.go.R
import com.obnefen.r10k.gui.GuiContext
import com.obnefen.r10k.gui.GuiWidget
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction
import com.obnefen.r10k.gui.io.NextDisability

class UserConfigLog1Wrapper : AssistWidgetAbstraction {
    /**
     * Null until getWidget first runs; after that the same instance is returned.
     */
    private var currentWidget: UserConfigLog1UI? = null
    /**
     * Holds the listener given to setNextDisable.
     */
    private var INextDisable: NextDisability? = null

    constructor(gc: GuiContext, name: String, id: Int) : super(gc, name, id)

    override fun getWidget(): GuiWidget? {
        if (currentWidget == null) {
            currentWidget = UserConfigLog1UI(gc, name, id)
        }
        return currentWidget!!
    }
    override fun setNextDisable(l: NextDisability) {
        this.INextDisable = l
    }

    /**
     * Returns a new wrapper on each call, carrying this step's name and id forward.
     */
    override fun getNextStep(): AssistWidgetAbstraction? {
        return UserConfigLog2Wrapper(gc, name, id)
    }

    /**
     * Together with widgetNumber, this reports the step as 1 of 6.
     */
    override fun totalNumberOfSteps(): Int {
        return 6
    }

    override fun widgetNumber(): Int {
        return 1
    }

    override fun widgetTitleResId(resources: Resources): Int {
        return R.string.lclcd_select_function_digital_input
    }

    override fun isHeaderVisible(): Boolean {
        return false
    }

    override fun isNavigationVisible(): Boolean {
        return false
    }

}
