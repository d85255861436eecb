/*
 * Drives the application-selection step. It lazily creates one MultistageControlModeScreen and
 * reuses it, so the choice survives redisplay. On Next it matches the screen's controlMode string
 * against the grid widget's mode option values. It then sends that mode's request, stores the mode
 * in the shared setup logic and opens the explanation step.
 */
package com.obnefen.r10k.gui.initialsetup.mgemultistagecore

import android.content.res.Resources

import com.soldarel.go.R
import com.obnefen.r10k.gui.GuiContext
import com.obnefen.r10k.gui.GuiWidget
import com.obnefen.r10k.gui.ModeSelectWidget
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction
import com.obnefen.r10k.gui.mode.ControlModeGridWidget

class MultistageControlModeWrapper(gc: GuiContext?, name: String?, id: Int, private val aps: MultistageInitialSetupLogic) : AssistWidgetAbstraction(gc, name, id) {
    override fun widgetTitleResId(resources: Resources?): Int {
        return R.string.select_your_application
    }

    override fun isHeaderVisible(): Boolean {
        return true
    }

    override fun getNextStep(): AssistWidgetAbstraction? {
        return MultistageControlModeExplainWrapper(gc, name, id, aps)
    }

    override fun onNextClicked(): Boolean {
        // The cast assumes the CONTROLMODE widget exists and is a ControlModeGridWidget; a null or
        // other result throws.
        val controlModeGridWidget = gc.findWidgetOrNullById(GuiContext.WIDGET_ID.CONTROLMODE) as ControlModeGridWidget
        val controlMode = multistageControlModeScreen.getControlMode()
        val controlModes: List<ModeSelectWidget.Mode> = controlModeGridWidget.getControlModes(gc.context)
        val ctrlMode = controlModes
            .firstOrNull { it.optionValue == controlMode }
        // If no option value matches, nothing is sent and the step does not advance, though true
        // is still returned.
        if (ctrlMode != null) {
            val controlModeRequest = controlModeGridWidget.getControlModeRequest(ctrlMode.cmd)
            gc.sendRequestSet(controlModeRequest, null)
            setSelectedModeValues(ctrlMode)
        }
        return true
    }

    /**
     * Both aps fields are set before the next step starts, because the explanation step reads
     * aps.mode for its title and text.
     */
    fun setSelectedModeValues(controlMode: ModeSelectWidget.Mode) {
        aps.controlMode = controlMode
        aps.mode = multistageControlModeScreen.getMode()
        gc.startNextWidget(getNextStep())
    }

    override fun getWidget(): GuiWidget? {
        if(!::multistageControlModeScreen.isInitialized){
            multistageControlModeScreen = MultistageControlModeScreen(gc, name, id, aps)
        }
        return multistageControlModeScreen
    }

    lateinit var multistageControlModeScreen: MultistageControlModeScreen
}
