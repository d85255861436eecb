/*
 * A wizard step for low-flow stop protection, shown on the STOP_FUNCTION widget. For boiler feed,
 * the preconfigure request selects the customised low-flow stop option and sets the deadband,
 * boost band scale and tank volume; other flows send none. onNextClicked returns whatever
 * showAdditionalProtectionDialog reports, and getNextStep always leads to the summary.
 */
package com.obnefen.r10k.gui.assist.appwizard

import android.content.res.Resources
import com.soldarel.go.R
import com.obnefen.r10k.gui.GuiContext
import com.obnefen.r10k.gui.GuiWidget
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction
import com.obnefen.r10k.ldm.LdmOptionValue
import com.obnefen.r10k.ldm.LdmRequestSet
import com.obnefen.r10k.ldm.impl.LdmUriImpl

class AppWizardStopFunctionProtectionWrapper(
    gc: GuiContext,
    name: String,
    id: Int,
    private val aps: AppWizardPumpSetupLogic?
) : AssistWidgetAbstraction(gc, name, id) {

    override fun getWidget(): GuiWidget? {
        // Looked up again on every call instead of being stored like in the other steps.
        return gc.findWidgetOrNullById(GuiContext.WIDGET_ID.STOP_FUNCTION)
    }

    override fun getPreconfigureRequest(): LdmRequestSet? {
        val preconfigureRequest: LdmRequestSet?
        if ((aps?.flow?:null) === ApplicationWizard.BOILER_FEED) {
            // Only for boiler feed: a null aps or any other flow returns null, so no request is
            // sent.
            preconfigureRequest = LdmRequestSet()
            preconfigureRequest.setOption(LdmUriImpl("/Pump/LowFlowStop/lfs"), LdmOptionValue("Customised", 3))
            preconfigureRequest.setScaled(LdmUriImpl("/Pump/LowFlowStop/delta_h_lfs_deadband"), 50.0)
            preconfigureRequest.setScaled(LdmUriImpl("/stop_function/lfs_boost_band_scale"), 10.0)
            preconfigureRequest.setScaled(LdmUriImpl("/Pump/LowFlowStop/lfs_tank_volume"), 3.0)
            return preconfigureRequest
        }
        return null
    }

    override fun onNextClicked(): Boolean {
        // aps must be non-null here, because !! throws otherwise; the dialog's result is returned
        // unchanged as this step's answer.
        return aps!!.showAdditionalProtectionDialog(name, id)
    }

    override fun getNextStep(): AppWizardSummaryWrapper {
        return AppWizardSummaryWrapper(gc, name, id, aps)
    }

    override fun isHeaderVisible(): Boolean {
        return false
    }

    override fun widgetTitleResId(resources: Resources): Int {
        return R.string.appwizard_protection_NoFlowStop
    }
}
