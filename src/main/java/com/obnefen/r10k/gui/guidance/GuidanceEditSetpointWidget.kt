/*
 * Reuses the app's setpoint editor as a guidance step. getWidget builds the editor once and caches
 * it, using a QH-curve editor when the context holds one and a plain setpoint editor otherwise.
 * After each normal value refresh, either editor writes the suggested setpoint into its temporary
 * value. Pressing next commits the editor, logs the transition, jumps to the dashboard and may
 * show the advice's snackbar.
 */
package com.obnefen.r10k.gui.guidance

import com.obnefen.r10k.gui.EditorWidget
import com.obnefen.r10k.gui.GuiContext
import com.obnefen.r10k.gui.GuiWidget
import com.obnefen.r10k.gui.QHCurveWidget
import com.obnefen.r10k.gui.RefreshKind
import com.obnefen.r10k.gui.SetpointWidget
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction
import com.obnefen.r10k.gui.guidance.model.Advice
import com.obnefen.r10k.ldm.LdmUtils
import com.obnefen.r10k.ldm.LdmValues

class GuidanceEditSetpointWidget(gc: GuiContext?, name: String, id: Int, parentOntology: String, private val setpointScaledValue: Double?, private val advice: Advice, private val delegate: GuidanceDelegate) :
    GuidanceWidgetAbstraction(gc, name, id, parentOntology) {
    private var setpointWidget: EditorWidget? = null

    override fun getWidget(): GuiWidget {
        // Cached so that onNextClicked commits the same editor instance the user has been editing.
        if (setpointWidget == null) {
            setpointWidget = selectWidget() as EditorWidget
        }
        return setpointWidget as GuiWidget
    }

    private fun selectWidget(): GuiWidget {
        val qhCurveWidget = gc.findWidgetOrNullById(GuiContext.WIDGET_ID.QHCURVE)
        if (qhCurveWidget != null) {
            val widget = object : QHCurveWidget(gc, qhCurveWidget.name, qhCurveWidget.getId()) {
                override fun valueNotificationAsRootWidget(measurements: LdmValues, rk: RefreshKind) {
                    super.valueNotificationAsRootWidget(measurements, rk)
                    // Applied after the parent's refresh on every notification, so the suggested
                    // value is what the editor shows; a null suggestion leaves the refreshed
                    // value.
                    if (setpointScaledValue != null) {
                        updateTempQHCurveValue(setpointScaledValue)
                    }
                }
            }
            // Assist configuration is skipped when LdmUtils.isMagna1 reports true for the current
            // measurements.
            if (!LdmUtils.isMagna1(gc.currentMeasurements)) {
                widget.configureForAssist()
            }
            return widget
        }

        val setpointWidget = gc.findWidgetOrNullById(GuiContext.WIDGET_ID.SETPOINT)
        val widget = object : SetpointWidget(gc, setpointWidget.getName(), setpointWidget.id) {
            override fun valueNotificationAsRootWidget(measurements: LdmValues, rk: RefreshKind) {
                super.valueNotificationAsRootWidget(measurements, rk)
                if (setpointScaledValue != null) {
                    updateTempSetpointValue(setpointScaledValue)
                }
            }
        }
        if (!LdmUtils.isMagna1(gc.currentMeasurements)) {
            widget.configureForAssist()
        }
        return widget
    }

    override fun onActionbarBackPressed() {
        if (advice.snackbarBool) {
            delegate.showSnackbar(advice.snackbarId)
        }
    }

    override fun onNextClicked(): Boolean {
        // The commit is skipped if getWidget never ran, yet next still reports success.
        setpointWidget?.handleOkClicked()
        return true
    }

    override fun getNextStep(): AssistWidgetAbstraction? {
        // setpointButtons[0] must exist and be non-null; otherwise this line throws before any
        // navigation happens.
        delegate.trackGuidanceAction(getNameOntology(), "_dashboard_screen", advice.setpointButtons[0]!!.nameOntology)
        gc.gotoDashboardWidget()
        if (advice.snackbarBool) {
            delegate.showSnackbar(advice.snackbarId)
        }
        return super.getNextStep()
    }

    override fun getNameOntology(): String {
        return "_editSetpoint_screen"
    }

}
