/*
 * Sets up step 2 of a 6-step assist flow: it supplies the product number widget and its title, and
 * names MixitValveSerialNumberWrapper as the next step. setNextDisable stores the NextDisability
 * that getWidget passes to the widget, so it must be called before getWidget.
 */
package com.obnefen.r10k.gui.mixit.services

import android.content.res.Resources
import com.soldarel.go.R
import com.obnefen.r10k.gui.GuiContext
import com.obnefen.r10k.gui.GuiWidget
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction
import com.obnefen.r10k.gui.io.NextDisability
import com.obnefen.r10k.gui.mixit.setpoint.assistsetpoint.MixitGuiContextDelegate

class MixitValveProductNumberWrapper(gc: GuiContext, name: String, id: Int) :
    AssistWidgetAbstraction(gc, name, id) {
    var gcd: MixitGuiContextDelegate? = null
    private var nextDisability: NextDisability? = null

    override fun getWidget(): GuiWidget {
        return MixitValveProductNumberWidget(gc, name, id, nextDisability)
    }

    override fun widgetTitleResId(resources: Resources): Int {
        return R.string.mixit_manual_valve_service_header_two
    }

    /**
     * Hides the keyboard that the widget's touch handler may have opened, then returns false.
     */
    override fun handlesNextButton(): Boolean {
        gc.hideVirtualKeyboard()
        return false
    }

    override fun setNextDisable(l: NextDisability) {
        nextDisability = l
    }

    /**
     * Hides the keyboard in the same way as the Next handler before returning false.
     */
    override fun onBackClicked(): Boolean {
        gc.hideVirtualKeyboard()
        return false
    }

    override fun getNextStep(): AssistWidgetAbstraction {
        return MixitValveSerialNumberWrapper(gc, name, id)
    }

    override fun isHeaderVisible(): Boolean {
        return true
    }

    override fun isNavigationVisible(): Boolean {
        return true
    }

    override fun widgetNumber(): Int {
        return 2
    }

    override fun totalNumberOfSteps(): Int {
        return 6
    }

    /**
     * The step number and total above are returned, but the counter is not shown.
     */
    override fun isStepCounterVisible(): Boolean {
        return false
    }
}
