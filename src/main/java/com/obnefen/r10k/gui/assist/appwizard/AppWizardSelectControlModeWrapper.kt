/*
 * Wizard step for choosing the control mode. On Next, it maps the chosen option name to a mode of
 * the control mode grid widget and sends that mode's request. Only after delivery is confirmed
 * does it store the mode in the setup logic, set how many sensor inputs follow and start the first
 * input selection step.
 */
package com.obnefen.r10k.gui.assist.appwizard

import android.content.res.Resources
import com.soldarel.go.R
import com.obnefen.r10k.gui.GuiContext
import com.obnefen.r10k.gui.GuiWidget
import com.obnefen.r10k.gui.ModeSelectWidget
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction
import com.obnefen.r10k.gui.mode.ControlModeGridWidget

class AppWizardSelectControlModeWrapper(gc: GuiContext?, name: String?, id: Int, private val aps: AppWizardPumpSetupLogic) : AssistWidgetAbstraction(gc, name, id) {
    private lateinit var controlModeWidget: AppWizardSelectControlModeWidget

    override fun getWidget(): GuiWidget {
        // Created once and reused, so the user's choice survives repeated calls.
        if (!::controlModeWidget.isInitialized) {
            controlModeWidget = AppWizardSelectControlModeWidget(gc, name, id)
        }
        return controlModeWidget
    }

    override fun widgetTitleResId(res: Resources?): Int {
        return R.string.wn_Control_Mode
    }

    override fun onNextClicked(): Boolean {
        val widget = gc.findWidgetOrNullById(GuiContext.WIDGET_ID.CONTROLMODE) as ControlModeGridWidget
        val selectedMode = controlModeWidget.controlMode
        var modeSelected: ModeSelectWidget.Mode? = null
        for (md in widget.getControlModes(gc.context)) {
            if (md.optionValue == selectedMode) {
                modeSelected = md
                break
            }
        }

        // If no mode's option value matches, nothing is sent and the wizard does not move on,
        // though true is still returned.
        if (modeSelected != null) {
            val mode = modeSelected // Make smart cast happy
            val rs = widget.getControlModeRequest(mode.cmd)
            gc.sendRequestSet(rs, object : GuiContext.RequestSetStatusAdapter() {
                override fun delivered() {
                    onDelivered(mode)
                }
            })
        }
        return true
    }

    fun onDelivered(controlMode: ModeSelectWidget.Mode) {
        aps.setControlMode(controlMode)
        setNumberOfInputs()
        gc.startNextWidget(getNextStep())
    }

    private fun setNumberOfInputs() {
        // Differential mode needs two inputs and resets the second selection to 0; any other mode
        // uses one input.
        if (aps.isConstantDiffTemperatureMode) {
            aps.setNumberOfInputs(2)
            aps.selectInputSecondStep = 0
        } else {
            aps.setNumberOfInputs(1)
        }
    }

    override fun getNextStep(): AppWizardSensorSetupChooseInput1Wrapper {
        return AppWizardSensorSetupChooseInput1Wrapper(gc, name, id, aps)
    }
}
