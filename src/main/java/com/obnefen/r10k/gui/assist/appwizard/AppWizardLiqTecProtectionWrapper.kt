/*
 * Presents the LiqTec dry-run protection widget as a wizard step with its header hidden. For the
 * boiler feed flow it also supplies a preconfigure request that turns LiqTec on and sets its
 * detection delay. Next defers to the setup logic's additional-protection dialog, and the
 * following step is always the summary.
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

/**
 * Show liqTec widget.
 *
 *
 * For boiler feed a preconfigure request activates LiqTec and sets its dry-run detection delay.
 */
class AppWizardLiqTecProtectionWrapper(gc: GuiContext?, name: String?, id: Int, aps: AppWizardPumpSetupLogic?) : AssistWidgetAbstraction(gc, name, id) {

    private val aps: AppWizardPumpSetupLogic?

    init {
        this.aps = aps
    }

    override fun getWidget(): GuiWidget? {
        // Looks up the existing LIQ_TEC widget in the context instead of creating one.
        return gc.findWidgetOrNullById(GuiContext.WIDGET_ID.LIQ_TEC)
    }

    override fun getPreconfigureRequest(): LdmRequestSet? {
        // With a null aps the safe call yields a null flow, so the comparison fails and no request
        // is returned.
        if (aps?.flow == ApplicationWizard.BOILER_FEED) {
            val requestSet = LdmRequestSet()

            val pumpType = LdmUriImpl("/Pump/Liqtec")
            val value = LdmOptionValue("Active", 1)
            requestSet.setOption(pumpType, value)

            val delayTimer = LdmUriImpl("/LicTec/Detection_delay_time/liqtec_dryrun_det_delay")
            // The delay is written as a scaled value of 5.0, not a raw one.
            requestSet.setScaled(delayTimer, 5.0)

            return requestSet
        } else {
            return null
        }
    }

    override fun onNextClicked(): Boolean {
        // The dialog's result is passed straight through. Here aps must not be null, unlike in
        // getPreconfigureRequest.
        if (aps!!.showAdditionalProtectionDialog(name, id)) {
            return true
        }
        return false
    }

    override fun getNextStep(): AppWizardSummaryWrapper {
        return AppWizardSummaryWrapper(gc, name, id, aps)
    }

    override fun isHeaderVisible(): Boolean {
        return false
    }

    override fun widgetTitleResId(r: Resources?): Int {
        return R.string.wn_Dry_run_protection
    }
}
