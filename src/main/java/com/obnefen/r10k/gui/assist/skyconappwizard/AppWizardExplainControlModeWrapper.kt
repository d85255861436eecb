/*
 * A wizard step that shows the explain-control-mode widget, with the chosen mode's label and icon
 * in the header. Pressing next sends the control-mode command. The next step starts only after
 * delivery. It is the sensor-input explanation (carrying aps) when the widget has sensor input,
 * otherwise the setpoint explanation.
 */
package com.obnefen.r10k.gui.assist.skyconappwizard

import android.content.res.Resources

import com.obnefen.r10k.gui.GuiContext
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction
import com.obnefen.r10k.gui.assist.pumpsetup.AssistedPumpSetupLogic

class AppWizardExplainControlModeWrapper(
    gc: GuiContext?,
    name: String?,
    id: Int,
    private val guiWidget: AppWizardExplainControlModeWidget,
    private val label: String,
    private val icon: Int,
    private val aps: AssistedPumpSetupLogic
) : AssistWidgetAbstraction(gc, name, id) {

    override fun getWidget() = guiWidget
    /**
     * The title comes from widgetTitleString as the label, not from a resource.
     */
    override fun widgetTitleResId(resources: Resources?) = -1
    override fun widgetTitleString(resources: Resources?) = label
    override fun getHeaderIconResId() = icon

    /**
     * Returns true at once because the send is asynchronous. startNextWidget runs later, from the
     * delivered callback.
     */
    override fun onNextClicked(): Boolean {
        guiWidget.sendControlModeCommand {
            gc.startNextWidget(getNextStep())
        }
        return true
    }

    override fun getNextStep(): AssistWidgetAbstraction =
        if (guiWidget.hasSensorInput)
            SkyconAppWizardExplainInputWrapper(gc, name, id, aps)
        else
            SkyconAppWizardExplainSetpointWrapper(gc, name, id)

    fun getTopTitle() = name
}
