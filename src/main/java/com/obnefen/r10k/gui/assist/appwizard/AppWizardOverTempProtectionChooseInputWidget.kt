/*
 * Lets the user pick the second temperature input from a wheel listing the Pt100/1000 inputs the
 * pump reports, minus the input taken in the first step. showAsRootWidget computes that list once
 * and keeps it in visibleOptions, so a wheel index maps back to the same entry.
 * getSelectedInputString reads the result and only works after showAsRootWidget has run.
 */
package com.obnefen.r10k.gui.assist.appwizard

import android.view.ViewGroup
import com.soldarel.go.R
import com.obnefen.adobeanalytics.TrackerUtils
import com.obnefen.r10k.gui.GuiContext
import com.obnefen.r10k.gui.WheelView
import com.obnefen.r10k.gui.assist.AssistStep
import com.obnefen.r10k.gui.assist.pumpsetup.AssistedPumpSetupLogic
import com.obnefen.r10k.ldm.LdmUtils
import com.obnefen.r10k.ldm.impl.LdmUriImpl

/**
 * Change protection input.
 * Ask the user which input the protection should be configure on.
 */
class AppWizardOverTempProtectionChooseInputWidget(gc: GuiContext, name: String, id: Int, aps: AssistedPumpSetupLogic) : AssistStep(gc, name, id) {

    private var wheelView: WheelView? = null
    private val aps: AssistedPumpSetupLogic
    private var visibleOptions: List<Int>? = null

    init {
        this.aps = aps
    }

    override public fun getAssistTitleId(): Int {
        return R.string.assist_pumpsetup_select_sensor_title
    }

    override fun showAsRootWidget(rootLayout: ViewGroup) {
        visibleOptions = getTemperatureInputs()
        wheelView = inflateCenteredWheelView(rootLayout, WheelView.StringResourseWheelWidgetAdapter(rootLayout.context, visibleOptions))
        TrackerUtils.getTrackerInstance().trackPage("appWizardOverTempProtectionChooseInputWidgetShown")
    }

    fun getSelectedInputString(): Int {
        // The index addresses visibleOptions. For example, if both inputs exist and input 1 was
        // taken first, the list is just [input 2], and index 0 returns input 2's string id.
        val selectedInputIndex = wheelView!!.selectedItemIndex
        return visibleOptions!![selectedInputIndex]
    }


    /**
     * getInputs
     *
     * @return List of the available Pt100/1000 inputs, without the input selected in the first step
     */
    fun getTemperatureInputs(): ArrayList<Int> {
        val result = ArrayList<Int>()
        // Each input is listed only when its has_pt100 measurement reads true.
        if (LdmUtils.isTrue(gc.currentMeasurements, LdmUriImpl("/saver/has_pt100/1"))) {
            result.add(R.string.wn_Pt100_1000_input_1)
        }
        if (LdmUtils.isTrue(gc.currentMeasurements, LdmUriImpl("/saver/has_pt100/2"))) {
            result.add(R.string.wn_Pt100_1000_input_2)
        }
        // Removal is by value, not by index. If the first-step input is not in the list, nothing
        // changes, and if it was the only one, the wheel is empty.
        result.remove(aps.selectInputFirstStep)
        return result
    }
}
