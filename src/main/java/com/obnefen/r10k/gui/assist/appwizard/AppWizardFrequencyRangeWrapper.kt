/*
 * Lets the user set the minimum and maximum inverter speed as a wizard step, then routes onward by
 * flow. Boiler feed gets a description and continues to the stop-at-minimum-speed step. Other
 * flows get a fixed list of protections and go to the protection chooser. Boiler feed and
 * wash-and-clean flows also supply a request presetting both limits.
 */
package com.obnefen.r10k.gui.assist.appwizard

import android.content.res.Resources
import com.soldarel.go.R
import com.obnefen.r10k.gui.EditorWidget
import com.obnefen.r10k.gui.FrequencyRangeWidget
import com.obnefen.r10k.gui.GuiContext
import com.obnefen.r10k.gui.GuiWidget
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction
import com.obnefen.r10k.ldm.LdmRequestSet
import com.obnefen.r10k.ldm.impl.LdmUriImpl

class AppWizardFrequencyRangeWrapper(gc: GuiContext?, name: String?, id: Int, private val aps: AppWizardPumpSetupLogic?)
    : AssistWidgetAbstraction(gc, name, id) {

    /**
     * Cached so onNextClicked acts on the same instance that was displayed. If getWidget was never
     * called, it stays null and handleOkClicked is skipped.
     */
    private var widget : AppWizardDescriptionEditorWidget? = null

    override fun getWidget(): GuiWidget {
        if (widget == null) {
            widget = descriptionEditorWidget
        }

        return widget!!
    }

    override fun widgetTitleResId(res: Resources): Int {
        return R.string.wn_Operating_range
    }

    /**
     * Builds a new widget on each read. A description id of 0 is passed for every flow except
     * boiler feed.
     */
    private val descriptionEditorWidget: AppWizardDescriptionEditorWidget
        get() = if (aps?.flow == ApplicationWizard.BOILER_FEED) {
            AppWizardDescriptionEditorWidget(gc, name, id, selectWidget(), R.string.appwizard_boilerfeed_operatingrange_description)
        } else {
            AppWizardDescriptionEditorWidget(gc, name, id, selectWidget(), 0)
        }

    private fun selectWidget(): EditorWidget {
        val widget = FrequencyRangeWidget(gc, name, id)
        // Binds the two editor fields to the inverter's minimum and maximum speed entries.
        widget.addParam("Minimum", "/Inverter/MinimumSpeed")
        widget.addParam("Maximum", "/Inverter/MaximumSpeed")
        return widget
    }

    override fun getPreconfigureRequest(): LdmRequestSet? {
        if (aps?.flow == ApplicationWizard.BOILER_FEED || aps?.flow == ApplicationWizard.WASH_N_CLEAN) {
            val set = LdmRequestSet()
            // Writes the scaled values 75.0 and 100.0. Any other flow returns null and presets
            // nothing.
            set.setScaled(LdmUriImpl("/Inverter/MinimumSpeed"), 75.0)
            set.setScaled(LdmUriImpl("/Inverter/MaximumSpeed"), 100.0)
            return set
        }
        return null
    }

    override fun onNextClicked(): Boolean {
        widget?.handleOkClicked()
        return true
    }

    override fun getNextStep(): AssistWidgetAbstraction? {
        if (aps!!.flow == ApplicationWizard.BOILER_FEED) {
            return AppWizardStopAtMinSpeedWrapper(gc, name, id, aps)
        } else {
            // Overwrites the setup logic's protections list for every flow except boiler feed.
            aps.protections = listOf(
                    AppWizardProtection.NONE_OF_THEABOVE,
                    AppWizardProtection.NO_FLOW_STOP,
                    AppWizardProtection.NO_FLOW_STOP_WITH_SWITCH,
                    AppWizardProtection.PRESSURE_BOOSTING_OVER_TEMPERATURE,
                    AppWizardProtection.DRY_RUN)

            return AppWizardProtectionWrapper(gc, name, id, aps)
        }
    }

    override fun isHeaderVisible(): Boolean {
        return false
    }
}
