/*
 * Supplies the assist step for choosing among several pumps. It builds its widget lazily on the
 * first request and reuses that instance after that. The step hides its next button and takes its
 * title from the selected-pump string. It returns false for next clicks and true for back clicks.
 */
package com.obnefen.r10k.gui.assist.multipump

import android.content.res.Resources
import com.soldarel.go.R
import com.obnefen.r10k.gui.GuiContext
import com.obnefen.r10k.gui.GuiWidget
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction

class MultiPumpSelectionWrapper(gc: GuiContext, name: String, id: Int) :
    AssistWidgetAbstraction(gc, name, id) {

    override fun getWidget(): GuiWidget {
        if (multiPumpSelectionWidget == null) multiPumpSelectionWidget =
            MultiPumpSelectionWidget(gc, name, id)
        return multiPumpSelectionWidget as GuiWidget
    }

    override fun isNextButtonVisible(): Boolean {
        return false
    }

    override fun widgetTitleResId(resources: Resources): Int {
       return R.string.selected_pump
    }

    override fun onNextClicked(): Boolean {
        return false
    }

    override fun onBackClicked(): Boolean {
        return true
    }

    /**
     * Null until getWidget first runs, then holds the single widget that every later call returns.
     */
    var multiPumpSelectionWidget: MultiPumpSelectionWidget? = null


}
