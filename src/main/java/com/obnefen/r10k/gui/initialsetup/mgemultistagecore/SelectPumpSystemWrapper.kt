/*
 * Assist wrapper that creates a fresh SelectPumpSystemWidget, sharing the setup logic, each time
 * it is asked. It is titled with the select-your-application string, and both the assist header
 * and the navigation are hidden.
 */
package com.obnefen.r10k.gui.initialsetup.mgemultistagecore

import android.content.res.Resources

import com.soldarel.go.R
import com.obnefen.r10k.gui.GuiContext
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction

/**
 * Wraps the widget that lets the user choose between a multi-pump and a single-pump system.
 */
class SelectPumpSystemWrapper(gc: GuiContext?, name: String?, id: Int, private val aps: MultistageInitialSetupLogic) : AssistWidgetAbstraction(gc, name, id) {
    override fun getWidget(): SelectPumpSystemWidget {
        return SelectPumpSystemWidget(gc, name, id, aps)
    }

    override fun widgetTitleResId(resources: Resources?): Int {
        return R.string.select_your_application
    }

    override fun isHeaderVisible(): Boolean {
        return false
    }

    /**
     * With navigation hidden, the flow moves on only through the widget's own buttons, which start
     * the guide directly.
     */
    override fun isNavigationVisible(): Boolean {
        return false
    }
}
