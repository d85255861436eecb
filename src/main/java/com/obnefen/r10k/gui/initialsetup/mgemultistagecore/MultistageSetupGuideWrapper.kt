/*
 * Setup guide step. On Next it looks up the ConstantPressure entry among the modes offered by the
 * registered control-mode widget and sends that mode's request. It then records the mode in the
 * shared setup logic and advances to the control-mode explanation step, showing a short note
 * toast.
 */
package com.obnefen.r10k.gui.initialsetup.mgemultistagecore

import android.content.res.Resources
import android.widget.Toast

import com.soldarel.go.R
import com.obnefen.r10k.gui.GuiContext
import com.obnefen.r10k.gui.ModeSelectWidget
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction
import com.obnefen.r10k.gui.mode.ControlModeGridWidget

/**
 * Wraps the setup guide widget; on next it selects the constant pressure control mode.
 */
class MultistageSetupGuideWrapper internal constructor(gc: GuiContext?, name: String?, id: Int, private val aps: MultistageInitialSetupLogic) : AssistWidgetAbstraction(gc, name, id) {


    /**
     * A new guide widget is created on each call.
     */
    override fun getWidget(): MultistageSetupGuideWidget {
        return MultistageSetupGuideWidget(gc, name, id)
    }

    override fun onNextClicked(): Boolean {
        val modeCtrl = gc.findWidgetOrNullById(GuiContext.WIDGET_ID.CONTROLMODE) as ControlModeGridWidget
        val controlMode = modeCtrl.getControlModes(gc.context)
        // Modes are matched on their option value string. If none has the value
        // "ConstantPressure", nothing is sent, aps is not updated and the flow does not advance,
        // although Next still returns true.
        val mode = controlMode.stream().filter { c -> c.optionValue == "ConstantPressure" }.findFirst().orElse(null)
        if (mode != null) {
            val cmd = modeCtrl.getControlModeRequest(mode.cmd)
            gc.sendRequestSet(cmd, null)
            setSelectedModeValues(mode)
        }
        return true
    }

    private fun setSelectedModeValues(controlMode: ModeSelectWidget.Mode?) {
        // Both aps fields are set before startNextWidget, so the explanation step can read the
        // chosen mode.
        aps.controlMode=(controlMode)
        aps.mode=(MgeMultistageMode.ConstantPressure)
        // nextStep builds a fresh MultistageControlModeExplainWrapper that shares the same aps.
        gc.startNextWidget(nextStep)
        val toast = Toast.makeText(gc.context, R.string.multicore_setup_guide_note, Toast.LENGTH_SHORT)
        toast?.show()
    }

    override fun widgetTitleResId(resources: Resources?): Int {
        return R.string.select_your_application
    }


    override fun getNextStep(): AssistWidgetAbstraction {
        return MultistageControlModeExplainWrapper(gc, name, id, aps)
    }

    override fun isHeaderVisible(): Boolean {
        return false
    }
}
