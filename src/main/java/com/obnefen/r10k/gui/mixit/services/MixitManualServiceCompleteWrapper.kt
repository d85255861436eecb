/*
 * Describes step six of the manual valve service assistant and chooses its title and next step
 * from the service-enable measurement. The measurement is captured once, when the wrapper is
 * constructed, so both decisions use that snapshot. A value of zero gives no next step, while a
 * nonzero or missing measurement goes back to the nameplate detail step.
 */
package com.obnefen.r10k.gui.mixit.services

import android.content.res.Resources

import com.soldarel.go.R
import com.obnefen.r10k.gui.GuiContext
import com.obnefen.r10k.gui.GuiWidget
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction
import com.obnefen.r10k.gui.io.NextDisability
import com.obnefen.r10k.ldm.LdmMeasure
import com.obnefen.r10k.ldm.LdmUris
import com.obnefen.r10k.ldm.LdmValues

class MixitManualServiceCompleteWrapper(gc: GuiContext, name: String, id: Int) : AssistWidgetAbstraction(gc, name, id) {

    private var nextDisability: NextDisability? = null
    private val measurements: LdmValues = gc.currentMeasurements
    /**
     * Nullable; when it is absent, both the title and the next step take the nonzero path.
     */
    private val measured: LdmMeasure? = measurements.getMeasure(LdmUris.MIXIT_MANUAL_MODE_SERVICE_ENABLE)

    override fun getWidget(): GuiWidget? {
        // Passes nextDisability as it stands, so setNextDisable must run before getWidget for the
        // widget to receive it.
        return MixitManualServiceCompleteWidget(gc, name, id, nextDisability)
    }

    override fun widgetTitleResId(resources: Resources): Int {
        if(measured != null) {
            return if (measured.scaledValue.toInt() == 0) {
                R.string.mixit_manual_valve_service_header_five
            }else{
                R.string.mixit_manual_valve_service_header_six
            }
        }
        return R.string.mixit_manual_valve_service_header_six
    }

    override fun setNextDisable(l: NextDisability) {
        this.nextDisability = l
    }

    /**
     * A scaled value of 0 returns null; any other value, or no measurement, returns step one with
     * the same name and id.
     */
    override fun getNextStep(): AssistWidgetAbstraction? {
        if(measured != null) {
            return if (measured.scaledValue.toInt() == 0) {
                null
            }else{
                MixitNameplateDetailWrapper(gc, name,id)
            }
        }
        return MixitNameplateDetailWrapper(gc, name,id)
    }

    override fun widgetNumber(): Int {
        return 6
    }

    override fun totalNumberOfSteps(): Int {
        return 6
    }

    override fun handlesNextButton(): Boolean {
        return true
    }

    override fun isStepCounterVisible(): Boolean {
        return false
    }

    override fun isHeaderVisible(): Boolean {
        return true
    }

}
