/*
 * Base for guidance screens. Each subclass supplies its tracking ontology name and back-press
 * handling, and every instance keeps its parent screen's ontology and returns -1 from
 * widgetTitleResId.
 */
package com.obnefen.r10k.gui.guidance

import android.content.res.Resources

import com.obnefen.r10k.gui.GuiContext
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction

abstract class GuidanceWidgetAbstraction(gc: GuiContext?, name: String?, id: Int, val parentOntology: String) : AssistWidgetAbstraction(gc, name, id) {

    abstract fun onActionbarBackPressed()

    abstract fun getNameOntology(): String

    public override fun widgetTitleResId(resources: Resources): Int {
        return -1
    }
}
