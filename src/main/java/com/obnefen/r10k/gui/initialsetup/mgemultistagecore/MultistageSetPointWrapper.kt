/*
 * Assist step for entering the setpoint. It builds a SetpointWidget once, from the registered
 * SETPOINT widget, and caches it. When Next is pressed it applies the entered value. It then
 * branches to the option-selection step or the summary step, depending on the mode stored in the
 * shared setup logic.
 */
package com.obnefen.r10k.gui.initialsetup.mgemultistagecore

import android.content.res.Resources

import com.obnefen.r10k.gui.EditorWidget
import com.obnefen.r10k.gui.GuiContext
import com.obnefen.r10k.gui.GuiWidget
import com.obnefen.r10k.gui.SetpointWidget
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction
import com.obnefen.r10k.ldm.LdmUtils

/**
 * Assist step where the user enters the setpoint value for the selected mode.
 */
class MultistageSetPointWrapper internal constructor(gc: GuiContext?,
                                                     name: String?,
                                                     id: Int,
                                                     private val aps: MultistageInitialSetupLogic)
    : AssistWidgetAbstraction(gc, name, id) {

    /**
     * Filled on the first getWidget call, so later calls reuse the same editor instead of building
     * a new one.
     */
    private var editorWidget: EditorWidget? = null
    var setpointWidget: SetpointWidget? = null

    override fun getWidget(): GuiWidget? {
        if (editorWidget == null) {
            editorWidget = selectWidget() as EditorWidget
        }
        return editorWidget
    }

    fun selectWidget(): GuiWidget? {
        // Only the name and id of the registered setpoint widget are reused. A new SetpointWidget
        // is created and also kept in setpointWidget for onNextClicked.
        val ww = gc.findWidgetOrNullById(GuiContext.WIDGET_ID.SETPOINT)
        setpointWidget = SetpointWidget(gc, ww.name, ww.id.toInt())
        // Assist configuration is skipped when LdmUtils.isMagna1 reports true for the current
        // measurements.
        if (!LdmUtils.isMagna1(gc.currentMeasurements)) {
            setpointWidget!!.configureForAssist()
        }
        return setpointWidget
    }

    /**
     * getWidget must have run first, because setpointWidget is only assigned in selectWidget. Next
     * is always allowed.
     */
    override fun onNextClicked(): Boolean {
        setpointWidget!!.handleOkClicked()
        return true
    }

    override fun isHeaderVisible(): Boolean {
        return true
    }

    /**
     * The title comes from the mode in aps, which an earlier step must have set.
     */
    override fun widgetTitleResId(resources: Resources?): Int {
        return aps.mode!!.setpointTitle
    }

    /**
     * ConstantCurve leads to option selection, and ConstantPressure or ConstantTemperature to the
     * summary. Any other mode, including null, ends the chain.
     */
    override fun getNextStep(): AssistWidgetAbstraction? {
        return when (aps.mode) {
            MgeMultistageMode.ConstantCurve -> MultistageOptionSelectionWrapper(gc, name, id, aps)
            MgeMultistageMode.ConstantPressure, MgeMultistageMode.ConstantTemperature -> MultistageInitialSummaryWrapper(gc, name, id, aps)
            else -> null
        }
    }
}
