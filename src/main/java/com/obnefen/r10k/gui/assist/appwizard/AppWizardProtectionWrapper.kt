/*
 * A wizard step for choosing a protection, used for either the first or the second choice
 * depending on isFirstProtection. The list widget is built lazily from the protections aps offers.
 * The choice in the widget decides the next step: the summary for the two "no further setup"
 * options, or otherwise the explain step after storing it in aps. Going back clears what this step
 * stored.
 */
package com.obnefen.r10k.gui.assist.appwizard

import android.content.res.Resources
import com.soldarel.go.R
import com.obnefen.r10k.gui.GuiContext
import com.obnefen.r10k.gui.GuiWidget
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction

class AppWizardProtectionWrapper(gc: GuiContext, name: String, id: Int, private val aps: AppWizardPumpSetupLogic?,
                                 private val isFirstProtection: Boolean = true) : AssistWidgetAbstraction(gc, name, id) {
    /**
     * Built once and reused, so the selection survives redisplay. If getWidget was never called,
     * getNextStep finds null and returns null.
     */
    private var widget: AppWizardProtectionWidget? = null

    override fun getWidget(): GuiWidget {
        if (this.widget == null) {
            val availableProtections = aps?.getAvailableProtections()
            // Throws if aps is null or offers no list.
            this.widget = AppWizardProtectionWidget(gc, name, id, availableProtections!!)
        }
        return widget!!
    }

    override fun getNextStep(): AssistWidgetAbstraction? {
        widget?.let { widget1 ->
            widget1.selectedOption?.let { selectedOpt ->
                when (selectedOpt) {
                    AppWizardProtection.NO_ADDITIONAL_SETUP,
                    AppWizardProtection.NONE_OF_THEABOVE
                        -> return AppWizardSummaryWrapper(gc, name, id, aps)
                    else -> {
                        if (isFirstProtection)
                            aps?.firstProtection = widget1.selectedOption
                        else
                            aps?.secondProtection = widget1.selectedOption
                        return AppWizardExplainProtectionWrapper(gc, name, id,
                                widget1.selectedOption!!, aps)
                    }
                }
            }
        }
        // Reached when the widget was not built or nothing is selected yet.
        return null
    }

    override fun onBackClicked(): Boolean {

        // Backing out of the first choice also resets isLimit1Used. The second choice only clears
        // its own slot.
        if (isFirstProtection) {
            aps?.isLimit1Used = false
            aps?.firstProtection = null
        } else {
            aps?.secondProtection = null
        }

        return super.onBackClicked()
    }

    override fun widgetTitleResId(resources: Resources): Int {
        return R.string.appwizard_chooseprotection
    }
}
