/*
 * Provides the serial number step of an assist flow: it builds the serial number widget with the
 * NextDisability received through setNextDisable and names the valve size step as the next one.
 * Back and next both hide the keyboard and return false. setNextDisable must run before getWidget,
 * since the widget takes the value when it is created.
 */
package com.obnefen.r10k.gui.mixit.services

import android.content.res.Resources

import com.soldarel.go.R
import com.obnefen.r10k.gui.GuiContext
import com.obnefen.r10k.gui.GuiWidget
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction
import com.obnefen.r10k.gui.io.NextDisability

class MixitValveSerialNumberWrapper(gc: GuiContext, name: String, id: Int) : AssistWidgetAbstraction(gc, name, id) {

    private var nextDisability: NextDisability? = null

    override fun getWidget(): GuiWidget {
        return MixitValveSerialNumberWidget(gc, name, id, nextDisability)
    }

    override fun onBackClicked(): Boolean {
        gc.hideVirtualKeyboard()
        return false
    }

    override fun handlesNextButton(): Boolean {
        gc.hideVirtualKeyboard()
        return false
    }

    override fun setNextDisable(l: NextDisability) {
        nextDisability = l
    }

    override fun getNextStep(): AssistWidgetAbstraction = MixitValveSizeWrapper(gc, name, id)

    override fun isHeaderVisible(): Boolean = true

    override fun isStepCounterVisible(): Boolean = false

    /**
     * Reports this as step 3 of 6, while the step counter itself is hidden.
     */
    override fun totalNumberOfSteps(): Int = 6

    override fun widgetNumber(): Int = 3

    override fun widgetTitleResId(resources: Resources): Int = R.string.mixit_manual_valve_service_header_two
}
