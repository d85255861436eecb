/*
 * Wizard step that keeps a single calculation widget so that Next can reach it: getWidget creates
 * the widget on its first call and caches it. onNextClicked runs the widget's handleOkClicked and
 * then returns true. If getWidget has not run, widget is null and Next sends nothing. The next
 * step is the controller step, built on the same aps.
 */
package com.obnefen.r10k.gui.assist.appwizard

import android.content.res.Resources
import com.soldarel.go.R
import com.obnefen.r10k.gui.GuiContext
import com.obnefen.r10k.gui.GuiWidget
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction

class AppWizardSensorPlacementCalculationWrapper(
    gc: GuiContext?,
    name: String?,
    id: Int,
    private val aps: AppWizardPumpSetupLogic
) : AssistWidgetAbstraction(gc, name, id) {

    private var widget: AppWizardSensorPlacementCalculationWidget? = null

    override fun getWidget(): GuiWidget {
        if (widget == null) {
            widget = AppWizardSensorPlacementCalculationWidget(gc, name, id, aps)
        }
        return widget!!
    }

    /**
     * The result of handleOkClicked is not checked, so true is returned even when empty or
     * unparsable input made it send nothing.
     */
    override fun onNextClicked(): Boolean {
        widget?.handleOkClicked()
        return true
    }

    override fun getNextStep(): AppWizardControllerWrapper =
        AppWizardControllerWrapper(gc, name, id, aps)

    override fun widgetTitleResId(resources: Resources?): Int = R.string.appwizard_SensorPlacementTitle
}
