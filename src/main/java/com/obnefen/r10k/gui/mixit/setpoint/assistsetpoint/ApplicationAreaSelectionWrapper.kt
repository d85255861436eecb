/*
 * Drives the application area step of the assistant. getWidget creates the selection screen once
 * and returns the same instance afterwards, so the chosen mode survives repeated calls.
 * getNextStep reads that mode, so getWidget must have run before it. The next step depends on both
 * the chosen area and whether this wrapper's name is "Application and hydraulics".
 */
package com.obnefen.r10k.gui.mixit.setpoint.assistsetpoint

import android.content.res.Resources
import com.soldarel.go.R
import com.obnefen.r10k.gui.GuiContext
import com.obnefen.r10k.gui.GuiWidget
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction
import com.obnefen.r10k.gui.mixit.setpoint.control_input_setup.SetpointInputSetupWrapper

class ApplicationAreaSelectionWrapper(gc: GuiContext?, name: String?, id: Int) : AssistWidgetAbstraction(gc, name, id) {

    lateinit var applicationAreaSelectionScreen: ApplicationAreaSelectionScreen

    override fun getWidget(): GuiWidget {
        if (!::applicationAreaSelectionScreen.isInitialized) {
            applicationAreaSelectionScreen = ApplicationAreaSelectionScreen(gc, name, id)
        }
        return applicationAreaSelectionScreen
    }

    override fun widgetTitleResId(resources: Resources?): Int = R.string.title_choose_circuit_type

    /**
     * Taken from AbstractMixitWidget's current page number instead of a fixed value.
     */
    override fun widgetNumber(): Int = AbstractMixitWidget.getCurrentPageNumber()

    override fun getNextStep(): AssistWidgetAbstraction {
        // Heating (code 0f) always goes to ApplicationHydraulics1Wrapper. Cooling and Combined go
        // to ApplicationHydraulics4Wrapper under the hydraulics name, and otherwise to
        // SetpointInputSetupWrapper. Any other name is replaced by "commissioning".
        return (if (applicationAreaSelectionScreen.getMode().applicationType == 0f) {
            if (this.name == "Application and hydraulics") {
                ApplicationHydraulics1Wrapper(gc, name, id)
            } else {
                ApplicationHydraulics1Wrapper(gc, "commissioning", id)
            }
        } else {
            if (this.name == "Application and hydraulics") {
                ApplicationHydraulics4Wrapper(gc, name, id)
            } else {
                SetpointInputSetupWrapper(gc, "commissioning", id, true)
            }
        })
    }

    override fun totalNumberOfSteps() = 5
    override fun isHeaderVisible() = false
    override fun isStepCounterVisible() = false
    override fun isLastWidget() = false

    /**
     * Starts the next step directly and returns true.
     */
    override fun onNextClicked(): Boolean {
        gc.startNextWidget(getNextStep())
        return true
    }
}
