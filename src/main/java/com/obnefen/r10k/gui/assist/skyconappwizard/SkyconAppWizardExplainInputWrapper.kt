/*
 * An explanation step shown before sensor setup, with a fixed sensor title and description. It
 * passes aps on unchanged to the sensor setup step, so the control mode set on it earlier stays
 * available there.
 */
package com.obnefen.r10k.gui.assist.skyconappwizard

import android.content.res.Resources

import com.soldarel.go.R
import com.obnefen.r10k.gui.GuiContext
import com.obnefen.r10k.gui.assist.AssistExplainStep
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction
import com.obnefen.r10k.gui.assist.pumpsetup.AssistedPumpSetupLogic

class SkyconAppWizardExplainInputWrapper(
    gc: GuiContext?,
    name: String?,
    id: Int,
    private val aps: AssistedPumpSetupLogic
) : AssistWidgetAbstraction(gc, name, id) {

    /**
     * Each call builds a new explanation widget with an empty name.
     */
    override fun getWidget() = AssistExplainStep(
        gc,
        "",
        id,
        R.string.assist_pumpsetup_select_sensor_title,
        R.string.assist_pumpsetup_sensor_signal_description,
    )

    override fun getNextStep() = SkyconAppWizardSensorSetupWrapper(gc, name, id, aps)

    override fun widgetTitleResId(resources: Resources?) = R.string.assist_pumpsetup_select_sensor_title
}
