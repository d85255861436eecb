/*
 * Final screen of a three-step assisted configuration. It reports step 3 of 3 and has no next
 * step. It builds an AssistServiceCompleteWidget that receives whatever NextDisability was handed
 * in through setNextDisable. Next and back both hide the virtual keyboard and return false.
 */
package com.obnefen.r10k.gui.mixit.assistconfig

import android.content.res.Resources

import com.soldarel.go.R
import com.obnefen.r10k.gui.GuiContext
import com.obnefen.r10k.gui.GuiWidget
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction
import com.obnefen.r10k.gui.io.NextDisability
import com.obnefen.r10k.gui.mixit.setpoint.assistsetpoint.MixitGuiContextDelegate

class AssistCompleteWrapper(gc: GuiContext, name: String, id: Int) : AssistWidgetAbstraction(gc, name, id) {

    private var nextDisability: NextDisability? = null
    var gcd: MixitGuiContextDelegate? = null
        set

    /**
     * A new widget is built on every call, using the nextDisability held at that moment, so it is
     * null if setNextDisable has not been called yet.
     */
    override fun getWidget(): GuiWidget = AssistServiceCompleteWidget(gc, name, id, nextDisability)

    override fun handlesNextButton(): Boolean {
        gc.hideVirtualKeyboard()
        return false
    }

    override fun setNextDisable(l: NextDisability) {
        nextDisability = l
    }

    override fun widgetTitleResId(resources: Resources) = R.string.assistedConfig_completed_title
    override fun isStepCounterVisible() = false
    override fun isHeaderVisible() = true
    override fun isNavigationVisible() = true
    /**
     * These two values match, 3 and 3, which marks this screen as the last of the counted steps.
     */
    override fun totalNumberOfSteps() = 3
    override fun widgetNumber() = 3
    override fun getNextStep(): AssistWidgetAbstraction? = null
    override fun onBackClicked(): Boolean {
        gc.hideVirtualKeyboard()
        return false
    }
}
