/*
 * Builds preset values for one of two limit-exceeded slots, based on the protection chosen earlier
 * in the wizard. Slot 1 is used when limitExceededId is LIMIT_EXCEEDED_1, and any other id uses
 * slot 2. getPreconfigureRequest reads the protection from aps, looks up slot URIs through the
 * uris map, and returns a primary request set that may carry a chained secondary set for the limit
 * and hysteresis. Back clears the slot-1 usage flag, Next hands control to the aps
 * additional-protection dialog, and the following step is always the summary.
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
import com.obnefen.r10k.ldm.impl.UnitConversion

class AppWizardProtectionLimitExceededWrapper(
    gc: GuiContext, name: String, id: Int, private val aps: AppWizardPumpSetupLogic?,
    private val limitExceededId: GuiContext.WIDGET_ID
) : AssistWidgetAbstraction(gc, name, id) {

    /**
     * Builds a new map on every read; callers take one copy per use, as getPreconfigureRequest
     * does.
     */
    private val uris: Map<String, LdmUriImpl>
        get() = if (this.limitExceededId == GuiContext.WIDGET_ID.LIMIT_EXCEEDED_1) {
            mapOf(
                "Measured" to LdmUriImpl("/Operation/limit_exc/1/source"),
                "Limit" to LdmUriImpl("/Operation/limit_exc/1/limit"),
                "HysteresisBand" to LdmUriImpl("/Operation/limit_exc/1/reset_hyst"),
                "LimitExceededWhen" to LdmUriImpl("/Operation/limit_exc/1/setup/high_or_low"),
                LE_ACTION to LdmUriImpl("/Operation/limit_exc/1/action"),
                "DetectionDelay" to LdmUriImpl("/Operation/limit_exc/1/detect_delay"),
                "ResetDelay" to LdmUriImpl("/Operation/limit_exc/1/reset_delay")
            )
        } else {
            mapOf(
                "Measured" to LdmUriImpl("/Operation/limit_exc/2/source"),
                "Limit" to LdmUriImpl("/Operation/limit_exc/2/limit"),
                "HysteresisBand" to LdmUriImpl("/Operation/limit_exc/2/reset_hyst"),
                "LimitExceededWhen" to LdmUriImpl("/Operation/limit_exc/2/setup/high_or_low"),
                LE_ACTION to LdmUriImpl("/Operation/limit_exc/2/action"),
                "DetectionDelay" to LdmUriImpl("/Operation/limit_exc/2/detect_delay"),
                "ResetDelay" to LdmUriImpl("/Operation/limit_exc/2/reset_delay")
            )
        }

    override fun getPreconfigureRequest(): LdmRequestSet? {
        val uris = this.uris
        val primaryRequest = LdmRequestSet()

        // The second protection takes priority once it is set, so the second pass through the
        // wizard presets for the newer choice. With no aps, protection is null and falls to the
        // else branch.
        val protection = if (aps == null) null else if (aps.secondProtection != null) aps.secondProtection else aps.firstProtection

        if (protection === AppWizardProtection.OPEN_BY_PASS_VALVE) {
            // The bypass-valve case presets a low-side trigger with no action and a 5 delay. Limit
            // 2700 and hysteresis 50 go into the chained secondary set rather than the primary
            // one.
            primaryRequest.setOption(uris["Measured"], LdmOptionValue("Speed", 122))
            var secondaryRequest: LdmRequestSet? = LdmRequestSet()
            secondaryRequest!!.setScaled(uris["Limit"], 2700.0)
            secondaryRequest.setScaled(uris["HysteresisBand"], 50.0)
            primaryRequest.setNextLdmRequest(secondaryRequest)
            primaryRequest.setOption(uris["LimitExceededWhen"], LdmOptionValue("low_side_trigger", 1))
            primaryRequest.setOption(uris[LE_ACTION], LdmOptionValue("NotActive", 0))
            primaryRequest.setScaled(uris["DetectionDelay"], 5.0)
        } else {
            // The else branch covers the two over-temperature protections, cavitation and anything
            // else, including null. For an unmatched protection, no source, limit or hysteresis is
            // written; only the trigger side, action and delays are set.
            if (protection === AppWizardProtection.BOILERFEED_OVER_TEMPERATURE || protection === AppWizardProtection.PRESSURE_BOOSTING_OVER_TEMPERATURE) {
                primaryRequest.setOption(uris["Measured"], LdmOptionValue("RemoteMediumTemperature1", 84))
                var secondaryRequest: LdmRequestSet? = LdmRequestSet()
                secondaryRequest!!.setScaled(uris["Limit"], UnitConversion.convertValue("oC", "K", 90.0))
                // The band is taken as the difference of two converted points, 5 °C minus 0 °C.
                // Any fixed offset in the conversion cancels, so the width stays a temperature
                // difference rather than an absolute temperature.
                secondaryRequest.setScaled(uris["HysteresisBand"], UnitConversion.convertValue("oC", "K", 5.0) - UnitConversion.convertValue("oC", "K", 0.0))
                primaryRequest.setNextLdmRequest(secondaryRequest)
            } else if (protection === AppWizardProtection.CAVITATION) {
                primaryRequest.setOption(uris["Measured"], LdmOptionValue("PumpFlow", 40))
                var secondaryRequest: LdmRequestSet? = LdmRequestSet()
                secondaryRequest!!.setScaled(uris["Limit"], 10.0)
                secondaryRequest.setScaled(uris["HysteresisBand"], 1.0)
                primaryRequest.setNextLdmRequest(secondaryRequest)
            }
            // These three settings apply to every protection except the bypass valve: a high-side
            // trigger, a Warning action and zero detection delay.
            primaryRequest.setOption(uris["LimitExceededWhen"], LdmOptionValue("high_side_trigger", 0))
            primaryRequest.setOption(uris[LE_ACTION], LdmOptionValue("Warning", 6))
            primaryRequest.setScaled(uris["DetectionDelay"], 0.0)
        }

        // The reset delay is zeroed in every branch.
        primaryRequest.setScaled(uris["ResetDelay"], 0.0)
        primaryRequest.setRefreshInfo(uris["Limit"], uris["HysteresisBand"])
        return primaryRequest
    }

    override fun getWidget(): GuiWidget? {
        return gc.findWidgetOrNullById(limitExceededId)
    }

    override fun onBackClicked(): Boolean {

        if (this.limitExceededId == GuiContext.WIDGET_ID.LIMIT_EXCEEDED_1) {

            // Only slot 1 resets isLimit1Used; going back from slot 2 leaves the flag as it was.
            aps?.isLimit1Used = false
        }

        return super.onBackClicked()
    }

    override fun onNextClicked(): Boolean {
        // Requires aps; a null aps throws here.
        return aps!!.showAdditionalProtectionDialog(name, id)
    }

    override fun getNextStep(): AppWizardSummaryWrapper? {

        return AppWizardSummaryWrapper(gc, name, id, aps)

    }

    override fun widgetTitleResId(resources: Resources): Int {
        return R.string.appwizard_protection_NoFlowStop
    }

    override fun isHeaderVisible(): Boolean {
        return false
    }

    companion object {
        /**
         * Key shared by the uris map and its lookups for the action URI.
         */
        const val LE_ACTION = "LE-Action"
    }
}
