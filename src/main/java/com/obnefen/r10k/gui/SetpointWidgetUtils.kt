/*
 * Picks the editor widget that opens a setpoint for the assist flow. If a QH curve widget is
 * registered, a duty point widget is used when isRedWolfProduct and checkDutyPointAsSetpoint both
 * hold. Otherwise a user level of at least 2000 on a device passing isRedwolfDevice in
 * proportional pressure mode gets QHCurveCalculWidget, and anything else gets QHCurveWidget.
 * Without a QH curve widget, a SetpointWidget is built from the registered setpoint widget's name
 * and id.
 */
package com.obnefen.r10k.gui

import com.obnefen.r10k.ldm.LdmUris
import com.obnefen.r10k.ldm.LdmUtils
import com.obnefen.r10k.ldm.geni.GeniDevice
import kotlin.jvm.JvmStatic

object SetpointWidgetUtils {
    /**
     * Convenience overload that uses reference id 1.
     */
    @JvmStatic
    fun getSetpointWidgetForAssist(gc: GuiContext, controlMode: Int): EditorWidget {
        return getSetpointWidgetForAssist(gc, controlMode, 1)
    }

    @JvmStatic
    fun getSetpointWidgetForAssist(gc: GuiContext, controlMode: Int, referenceId: Int): EditorWidget {
        val qh = gc.findWidgetOrNullById(GuiContext.WIDGET_ID.QHCURVE)

        if (qh != null) {
            if (LdmUtils.isRedWolfProduct(gc.getCurrentMeasurements()) && LdmUtils.checkDutyPointAsSetpoint(
                    gc,
                    controlMode
                )
            ) {
                // Only this branch uses referenceId; the other widgets reuse the name and id of
                // the registered widget instead.
                return DutyPointWidget(gc, "Setpoint calculator", 518518, referenceId, controlMode)
            } else {
                val qhcurve: EditorWidget
                if (R10KPreferences.getCurrentUserLevel() >= 2000 && LdmUtils.isRedwolfDevice(gc.currentDevice as GeniDevice?) && LdmUtils.isProportionalPressureMode(
                        gc.getCurrentMeasurements().getMeasure(LdmUris.CONTROLMODE)
                    )
                ) {
                    // For Red Wolf devices in proportional pressure mode, use QHCurveCalculWidget.
                    // Requires user level 2000 or higher.
                    qhcurve = QHCurveCalculWidget(gc, qh.name, qh.id)
                } else {
                    val qhcurveOld = QHCurveWidget(gc, qh.name, qh.id)
                    if (!LdmUtils.isMagna1(gc.getCurrentMeasurements()))
                        qhcurveOld.configureForAssist() // Not configured for assist on Magna1 products.
                    qhcurve = qhcurveOld
                }
                return qhcurve
            }
        } else {
            // This branch reads dl's name and id directly, so a setpoint widget must be registered
            // whenever no QH curve widget is.
            val dl = gc.findWidgetOrNullById(GuiContext.WIDGET_ID.SETPOINT)
            val setpoint: EditorWidget
            val sw = SetpointWidget(gc, dl.name, dl.id)
            if (!LdmUtils.isMagna1(gc.getCurrentMeasurements())) sw.configureForAssist() // Not configured for assist on Magna1 products.
            setpoint = sw
            return setpoint
        }
    }
}
