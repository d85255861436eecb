/*
 * A wizard step for one of two signal relays: isLowLevel selects relay 2 with its widget and
 * title, and otherwise relay 1 is used. getPreconfigureRequest writes that relay's function
 * option, and for relay 1 the option depends on aps.isLimit1Used. getNextStep reads the same
 * shared flag and also sets it. The first relay 1 pass marks limit 1 as used and leads to the
 * LIMIT_EXCEEDED_1 step, while a later pass leads to LIMIT_EXCEEDED_2. Relay 2 ends in the
 * additional protection dialog or the summary.
 */
package com.obnefen.r10k.gui.assist.appwizard

import android.content.res.Resources
import com.soldarel.go.R
import com.obnefen.r10k.gui.EditorWidget
import com.obnefen.r10k.gui.GuiContext
import com.obnefen.r10k.gui.GuiWidget
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction
import com.obnefen.r10k.ldm.LdmOptionValue
import com.obnefen.r10k.ldm.LdmRequestSet
import com.obnefen.r10k.ldm.impl.LdmUriImpl

class AppWizardSignalRelayWrapper @JvmOverloads constructor(
    gc: GuiContext,
    name: String,
    id: Int,
    private val aps: AppWizardPumpSetupLogic?,
    private val isLowLevel: Boolean = false
) : AssistWidgetAbstraction(gc, name, id) {

    private var widget: EditorWidget? = null

    override fun getWidget(): GuiWidget? {
        // The lookup result is stored once it is found; a null lookup is tried again on the next
        // call.
        if (widget == null) {
            widget = if (isLowLevel) {
                gc.findWidgetOrNullById(GuiContext.WIDGET_ID.SIGNAL_RELAY_2) as EditorWidget?
            } else {
                gc.findWidgetOrNullById(GuiContext.WIDGET_ID.SIGNAL_RELAY_1) as EditorWidget?
            }
        }
        return widget
    }

    override fun getPreconfigureRequest(): LdmRequestSet? {
        val request = LdmRequestSet()

        if (isLowLevel) {
            request.setOption(
                LdmUriImpl("/InputOutput/Digital_IO/Relay2/Function"),
                LdmOptionValue("AlarmRelay", 6)
            )
        } else {
            // Reads the flag that getNextStep sets, so relay 1 signals LimitExceeded2 if limit 1
            // is already marked used, and LimitExceeded1 if it is not.
            if (aps!!.isLimit1Used) {
                request.setOption(
                    LdmUriImpl("/InputOutput/Digital_IO/Relay1/Function"),
                    LdmOptionValue("LimitExceeded2", 4)
                )
            } else {
                request.setOption(
                    LdmUriImpl("/InputOutput/Digital_IO/Relay1/Function"),
                    LdmOptionValue("LimitExceeded1", 3)
                )
            }
        }

        return request
    }

    override fun widgetTitleResId(resources: Resources?): Int {
        return if (isLowLevel) R.string.wn_Signal_relay_2 else R.string.wn_Signal_relay_1
    }

    override fun onNextClicked(): Boolean {
        // Forwards OK to the relay editor, or does nothing if no widget was found; the step always
        // reports true.
        widget?.handleOkClicked()
        return true
    }

    override fun getNextStep(): AssistWidgetAbstraction? {
        return if (isLowLevel) {
            // A true result means the dialog takes over, so null is returned and no next step is
            // built here.
            if (aps!!.showAdditionalProtectionDialog(name, id)) {
                null
            } else {
                AppWizardSummaryWrapper(gc, name, id, aps)
            }
        } else {
            if (aps!!.isLimit1Used) {
                AppWizardProtectionLimitExceededWrapper(gc, name, id, aps, GuiContext.WIDGET_ID.LIMIT_EXCEEDED_2)
            } else {
                // Changes shared aps state, so a later relay 1 step in the same wizard goes on to
                // LIMIT_EXCEEDED_2.
                aps.isLimit1Used = true
                AppWizardProtectionLimitExceededWrapper(gc, name, id, aps, GuiContext.WIDGET_ID.LIMIT_EXCEEDED_1)
            }
        }
    }

    override fun isHeaderVisible(): Boolean {
        return true
    }
}
