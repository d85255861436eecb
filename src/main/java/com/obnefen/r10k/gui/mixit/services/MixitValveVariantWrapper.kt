/*
 * Defines one step of the manual valve service assistant: it reports itself as step 5 of 6, shows
 * a header but hides the step counter, and leads on to MixitManualServiceCompleteWrapper with the
 * same name and id. The NextDisability listener stored by setNextDisable is handed to each widget
 * that getWidget builds, so it must be set first to reach that widget.
 */
package com.obnefen.r10k.gui.mixit.services

import android.content.res.Resources
import com.soldarel.go.R
import com.obnefen.r10k.gui.GuiContext
import com.obnefen.r10k.gui.GuiWidget
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction
import com.obnefen.r10k.gui.io.NextDisability
import com.obnefen.r10k.gui.mixit.setpoint.assistsetpoint.AbstractMixitWidget

class MixitValveVariantWrapper(gc: GuiContext, name: String, id: Int) : AssistWidgetAbstraction(gc, name, id) {

    /**
     * Held only through setWidget and getMixitWidget; getWidget does not use it.
     */
    private var widget: AbstractMixitWidget? = null
    private var INextDisable: NextDisability? = null

    fun getMixitWidget(): AbstractMixitWidget? {
        return widget
    }

    fun setWidget(widget: AbstractMixitWidget?) {
        this.widget = widget
    }

    /**
     * Builds a new widget on every call, passing the listener as it stands, which is null if
     * setNextDisable has not run.
     */
    override fun getWidget(): GuiWidget? {
        return MixitValveVariantWidget(this.gc, this.name, id, INextDisable)
    }

    override fun setNextDisable(listner: NextDisability) {
        INextDisable = listner
    }

    override fun getNextStep(): AssistWidgetAbstraction {
        return MixitManualServiceCompleteWrapper(gc, this.name, id)
    }

    override fun widgetTitleResId(resources: Resources): Int {
        return R.string.mixit_manual_valve_service_header_four
    }

    override fun widgetNumber() = 5
    override fun totalNumberOfSteps() = 6
    override fun isHeaderVisible() = true
    override fun isStepCounterVisible() = false

}
