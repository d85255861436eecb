/*
 * A wizard step for stop at minimum speed. Its widget exists only when the STOP_AT_MIN_SPEED
 * widget is found and "/saver/has_stop_at_min_speed" evaluates true against the current
 * measurements. That widget is wrapped with boiler-feed description text for that flow. For boiler
 * feed, the preconfigure request enables the function and sets its delay and restart values; other
 * flows send none. The next step is always the ramp times step.
 */
package com.obnefen.r10k.gui.assist.appwizard

import android.content.res.Resources
import com.soldarel.go.R
import com.obnefen.r10k.gui.GuiContext
import com.obnefen.r10k.gui.GuiWidget
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction
import com.obnefen.r10k.gui.expr.DisplayExpressionParser
import com.obnefen.r10k.ldm.LdmOptionValue
import com.obnefen.r10k.ldm.LdmRequestSet
import com.obnefen.r10k.ldm.impl.LdmUriImpl

class AppWizardStopAtMinSpeedWrapper(
    gc: GuiContext,
    name: String,
    id: Int,
    private val aps: AppWizardPumpSetupLogic?
) : AssistWidgetAbstraction(gc, name, id) {

    private var widget: AppWizardDescriptionEditorWidget? = null

    override fun getWidget(): GuiWidget? {
        // A null result is not stored, so the lookup and the expression check are run again on the
        // next call.
        if (widget == null) {
            widget = descriptionEditorWidget
        }
        return widget
    }

    private val descriptionEditorWidget: AppWizardDescriptionEditorWidget?
        get() {
            val selectWidget = gc.findWidgetOrNullById(GuiContext.WIDGET_ID.STOP_AT_MIN_SPEED)
            // Parsed and evaluated again on every call, against the measurements current at that
            // moment.
            val hasMinimumSpeed = DisplayExpressionParser().parse("/saver/has_stop_at_min_speed")
                .eval(gc.getCurrentMeasurements())
            if (selectWidget != null && hasMinimumSpeed) {
                // A null aps gives a null flow, which selects the plain variant with description
                // 0.
                if ((aps?.flow?: null) === ApplicationWizard.BOILER_FEED) {
                    return AppWizardDescriptionEditorWidget(gc, name, id, selectWidget, R.string.appwizard_boilerfeed_stopfunction_description)
                }
                return AppWizardDescriptionEditorWidget(gc, name, id, selectWidget, 0)
            }
            return null
        }

    override fun getPreconfigureRequest(): LdmRequestSet? {
        val preconfigureRequest: LdmRequestSet?
        if ((aps?.flow?: null) === ApplicationWizard.BOILER_FEED) {
            // Only the boiler-feed flow builds a request: it enables stop at minimum speed and
            // sets delay 1.0 and restart 77.0 through setScaled.
            preconfigureRequest = LdmRequestSet()
            preconfigureRequest.setOption(LdmUriImpl("/Pump/Stop_at_min_speed/EnableStopMin"), LdmOptionValue("Active", 1))
            preconfigureRequest.setScaled(LdmUriImpl("/Pump/Stop_at_min_speed/delay"), 1.0)
            preconfigureRequest.setScaled(LdmUriImpl("/Pump/Stop_at_min_speed/restart"), 77.0)
            return preconfigureRequest
        }
        return null
    }

    override fun getNextStep(): AppWizardRampTimesWrapper {
        return AppWizardRampTimesWrapper(gc, name, id, aps)
    }

    override fun isHeaderVisible(): Boolean {
        // The header is hidden for this step.
        return false
    }

    override fun widgetTitleResId(resources: Resources): Int {
        return R.string.wn_Stop_at_min_speed
    }
}
