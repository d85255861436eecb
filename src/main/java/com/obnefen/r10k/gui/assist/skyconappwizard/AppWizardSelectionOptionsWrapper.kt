/*
 * A wizard step that wraps an options list and derives the next step from the chosen option. An
 * option with children opens a nested options step. An explain-control-mode option opens the
 * control-mode step with fresh setup logic set to the resolved mode. A summary option opens the
 * summary step. Anything else gives null.
 */
package com.obnefen.r10k.gui.assist.skyconappwizard

import android.content.res.Resources

import com.obnefen.r10k.gui.GuiContext
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction
import com.obnefen.r10k.gui.assist.pumpsetup.AssistedPumpSetupLogic

class AppWizardSelectionOptionsWrapper(gc: GuiContext?, name: String?, id: Int, private val guiWidget: AppWizardSelectOptionsWidget) :
        AssistWidgetAbstraction(gc, name, id) {

    override fun getWidget() = guiWidget
    override fun widgetTitleResId(resources: Resources?) = -1
    override fun widgetTitleString(resources: Resources?): String = name

    /**
     * The children check comes first, so an option with children always opens a nested list,
     * whatever its type. Null is returned when nothing is selected, the mode can't be resolved, or
     * the type is unhandled.
     */
    override fun getNextStep(): AssistWidgetAbstraction? {
        if (guiWidget.selectedIndex != -1) {
            val selectedWidget = guiWidget.getSelectedWidget()
            selectedWidget.children?.takeIf { it.isNotEmpty() }?.let {
                val name = selectedWidget.getListTitle(gc.context)
                // The nested widget keeps this step's name, while the new wrapper is titled by the
                // selected option.
                val options = AppWizardSelectOptionsWidget(gc, this.name, id, it)
                return AppWizardSelectionOptionsWrapper(gc, name, id, options)
            }
            if (selectedWidget is AppWizardExplainControlModeWidget) {
                // getControlMode also calls setMode on the widget. When it yields null, control
                // falls through to return null.
                selectedWidget.getControlMode()?.let { selectedControlMode ->
                    return AppWizardExplainControlModeWrapper(gc,
                            selectedWidget.getListTitle(gc.context),
                            id,
                            selectedWidget,
                            selectedControlMode.label,
                            selectedControlMode.resource,
                            AssistedPumpSetupLogic(gc).apply {
                                setControlMode(selectedControlMode)
                            }
                    )
                }
            } else if (selectedWidget is SkyconAppWizardSummaryWidget) {
                return SkyconAppWizardSummaryWrapper(
                        gc,
                        selectedWidget.getListTitle(gc.context),
                        id,
                        selectedWidget
                )
            }
        }
        return null
    }

    /**
     * Null while nothing is selected.
     */
    fun getSelectedOptionName(): String? = if(guiWidget.selectedIndex != -1) { (guiWidget.getSelectedWidget().getListTitle(gc.context)) } else { null }
}
