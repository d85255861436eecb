package com.obnefen.r10k.gui.assist.skyconappwizard

import android.view.ViewGroup

import com.obnefen.r10k.gui.GuiContext
import com.obnefen.r10k.gui.GuiWidget
import com.obnefen.r10k.gui.ModeSelectWidget
import com.obnefen.r10k.gui.assist.AssistContext
import com.obnefen.r10k.gui.assist.AssistGuiContextDelegate
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction
import com.obnefen.r10k.gui.assist.appwizard.AppWizardAbstractWidget
import com.obnefen.r10k.gui.assist.pumpsetup.AssistedPumpSetupLogic
import com.obnefen.r10k.gui.mode.ControlModeGridWidget
import com.obnefen.r10k.ldm.LdmUris

/**
 * SkyconAppWizardWidget is an auxiliary widget, that acts as a router for different wizard screens.
 * Mainly used to decide, if we should show 'select option' screen or
 * 'explain screen' for [AppWizardExplainControlModeWrapper] wrapper.
 *
 * Corresponding XML definition should have an inner [AppWizardSelectOptionsWidget]
 * or [AppWizardExplainControlModeWidget].
 */
class SkyconAppWizardWidget(gc: GuiContext?, name: String?, id: Int) : AppWizardAbstractWidget(gc, name, id), AssistContext {
    /**
     * This widget never stays on screen: it picks the next wrapper and starts it right away.
     */
    override fun showAsRootWidget(rootLayout: ViewGroup) {
        super.showAsRootWidget(rootLayout)
        val widgetChildren: List<GuiWidget> = children ?: emptyList()

        // Get the default control mode first time we visit this screen.
        val assistGuiContextDelegate: AssistGuiContextDelegate = gc.delegate as AssistGuiContextDelegate

        val controlMode = gc.getCurrentMeasurements().getMeasure(LdmUris.CONTROLMODE).getStringValue()
        // Set only while unset, so later visits keep the stored mode. If the device's mode is not
        // supported, null is stored and the next visit tries again.
        if (assistGuiContextDelegate.getControlMode() == null) {
            assistGuiContextDelegate.setControlMode(getSpecificControlMode(controlMode))
        }

        // Create explain control mode wrapper if inner widget is AppWizardExplainControlModeWidget type, create a simple selection screen for other scenarios
        val widget: List<GuiWidget>? = if (widgetChildren.size == 1) widgetChildren else null
        val child: GuiWidget? = widget?.firstOrNull()
        val explainControlModeWidget = (child as? AppWizardExplainControlModeWidget)
        val contextControlMode: ModeSelectWidget.Mode? = explainControlModeWidget?.getControlMode()
        val widgetAbstraction: AssistWidgetAbstraction
        // The explain screen also needs the child to report its control mode. Otherwise the
        // selection screen is shown.
        if (explainControlModeWidget != null && contextControlMode != null) {
            val selectControlMode: ModeSelectWidget.Mode = contextControlMode
            //control mode is already known, we can show specific explain screen for corresponding cmd
            val aps = AssistedPumpSetupLogic(gc)
            aps.setControlMode(selectControlMode)
            widgetAbstraction = AppWizardExplainControlModeWrapper(gc, getListTitle(gc.context), id, explainControlModeWidget, selectControlMode.label, selectControlMode.resource, aps)
        } else {
            //display a basic 'select option' screen with provided children strings and items
            widgetAbstraction = AppWizardSelectionOptionsWrapper(gc, getListTitle(gc.context), id, AppWizardSelectOptionsWidget(gc, name, id, widgetChildren))
        }
        startNext(widgetAbstraction)
    }

    /**
     * Returns null when the CONTROLMODE widget is missing, is not a grid, or offers no mode whose
     * optionValue matches.
     */
    private fun getSpecificControlMode(controlMode: String): ModeSelectWidget.Mode? {
        val guiWidget: GuiWidget? = gc.findWidgetOrNullById(GuiContext.WIDGET_ID.CONTROLMODE)
        val supportedControlModes: List<ModeSelectWidget.Mode>? = (guiWidget as? ControlModeGridWidget)?.getControlModes(gc.context)
        return supportedControlModes?.firstOrNull { it.optionValue == controlMode }
    }
}
