/*
 * Supplies a setpoint step for the application wizard: before the step is entered it asks the pump
 * to move to the middle of its displayed setpoint range, and it picks the following step from the
 * shared pump setup logic.
 */
package com.obnefen.r10k.gui.assist.appwizard

import android.content.res.Resources

import com.obnefen.r10k.gui.GuiContext
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction
import com.obnefen.r10k.gui.assist.pumpsetup.PumpSetupAdjustSetpointWrapper
import com.obnefen.r10k.ldm.LdmRequestSet
import com.obnefen.r10k.ldm.geni.sl.SetpointLogic

class AppWizardAdjustSetpointWrapper(gc: GuiContext, name: String, id: Int, private val pumpSetupLogic: AppWizardPumpSetupLogic, val title: Int) : PumpSetupAdjustSetpointWrapper(gc, name, id, pumpSetupLogic) {

    override fun widgetTitleResId(resources: Resources?): Int {
        return title
    }

    override fun getPreconfigureRequest(): LdmRequestSet? {
        val sl = SetpointLogic.create(gc.currentDevice, gc.currentMeasurements)
        // Midpoint of the displayed range, e.g. display_min 2 and display_max 8 give 5.
        val mid = (sl.display_min + sl.display_max) / 2
        return sl.PrepareRequestForPump(gc.currentMeasurements, mid)
    }

    override fun getNextStep(): AssistWidgetAbstraction {
        // Cooling tower flow marks primary as selected and skips the temperature mode check below.
        if (pumpSetupLogic.flow == ApplicationWizard.COOLING_TOWER) {
            pumpSetupLogic.isPrimarySelected = true
            return AppWizardSensorPlacementCalculationWrapper(this.gc, name, id, pumpSetupLogic)
        }
        return if (pumpSetupLogic.isConstantTemperatureMode) {
            AppWizardSelectSensorPlacementWrapper(this.gc, name, id, pumpSetupLogic)
        } else AppWizardControllerWrapper(this.gc, name, id, pumpSetupLogic)
    }


    override fun isHeaderVisible(): Boolean {
        return true
    }
}
