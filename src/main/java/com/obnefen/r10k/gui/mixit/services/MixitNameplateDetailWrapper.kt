/*
 * Defines step one of the manual valve service assistant: its header title, its widget and the
 * link to the product-number step. The completion wrapper returns here when the service value is
 * nonzero, so the flow can start again from this step.
 */
package com.obnefen.r10k.gui.mixit.services

import android.content.res.Resources

import com.soldarel.go.R
import com.obnefen.r10k.gui.GuiContext
import com.obnefen.r10k.gui.GuiWidget
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction
import com.obnefen.r10k.gui.io.NextDisability

class MixitNameplateDetailWrapper(gc: GuiContext, name: String, id: Int) : AssistWidgetAbstraction(gc, name, id) {

    private var nextDisability: NextDisability? = null

    override fun getWidget(): GuiWidget? {
        // Receives whatever setNextDisable stored, or null if it was not called first.
        return MixitNameplateDetailWidget(gc, name, id, nextDisability)
    }

    override fun widgetTitleResId(resources: Resources): Int {
        return R.string.mixit_manual_valve_service_header_one
    }

    override fun setNextDisable(l: NextDisability) {
        this.nextDisability = l
    }

    /**
     * Each call builds a new wrapper with the same name and id.
     */
    override fun getNextStep(): AssistWidgetAbstraction? {
        return MixitValveProductNumberWrapper(gc, name,id)
    }

    override fun widgetNumber(): Int {
        return 1
    }

    override fun totalNumberOfSteps(): Int {
        return 6
    }

    override fun isStepCounterVisible(): Boolean {
        return false
    }

    override fun isHeaderVisible(): Boolean {
        return true
    }

}
