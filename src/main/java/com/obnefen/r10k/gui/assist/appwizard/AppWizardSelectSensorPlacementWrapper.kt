/*
 * Wizard step that builds the sensor placement widget on the shared AppWizardPumpSetupLogic. It
 * names the calculation step as next and passes it the same aps, so the placement choice carries
 * forward.
 */
package com.obnefen.r10k.gui.assist.appwizard

import android.content.res.Resources
import com.soldarel.go.R
import com.obnefen.r10k.gui.GuiContext
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction

class AppWizardSelectSensorPlacementWrapper(
    gc: GuiContext?,
    name: String?,
    id: Int,
    private val aps: AppWizardPumpSetupLogic
) : AssistWidgetAbstraction(gc, name, id) {

    /**
     * A new widget is built on each call; nothing is cached here.
     */
    override fun getWidget() = AppWizardSelectSensorPlacementWidget(gc, name, id, aps)

    override fun getNextStep(): AppWizardSensorPlacementCalculationWrapper =
        AppWizardSensorPlacementCalculationWrapper(gc, name, id, aps)

    override fun widgetTitleResId(resources: Resources?): Int = R.string.appwizard_SensorPlacementTitle
}
