/*
 * Wraps the MIXIT GENI device-ID widget as assist step 1 of 2. The header is shown and the step
 * counter hidden. SetpointBusConnection2Wrapper follows as the next step, and both are built with
 * the same context, name and ID.
 */
package com.obnefen.r10k.gui

import android.content.res.Resources
import com.soldarel.go.R
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction
import com.obnefen.r10k.gui.io.NextDisability
import com.obnefen.r10k.gui.mixit.MixitGENIDeviceID
import com.obnefen.r10k.gui.mixit.setpoint.assistsetpoint.MixitGuiContextDelegate
import com.obnefen.r10k.gui.mixit.setpoint.control_input_setup.SetpointBusConnection2Wrapper

class GeniBusDeviceIdWrapper(gc: GuiContext?, name: String?, id: Int) : AssistWidgetAbstraction(gc, name, id) {
    var gcd: MixitGuiContextDelegate? = null
    /**
     * Holds the handler passed to setNextDisable.
     */
    var INextDisable: NextDisability? = null

    override fun getWidget(): GuiWidget {
        // Each call returns a new widget instance.
        return MixitGENIDeviceID(gc, name, id, true)
    }

    override fun setNextDisable(n: NextDisability) {
        INextDisable = n
    }

    override fun getNextStep(): AssistWidgetAbstraction {
        // A new next-step wrapper is created on each call, passing true as its fourth argument.
        return SetpointBusConnection2Wrapper(gc, name, id, true)
    }

    override fun isHeaderVisible(): Boolean {
        return true
    }

    override fun isStepCounterVisible(): Boolean {
        return false
    }

    override fun totalNumberOfSteps(): Int {
        return 2
    }

    override fun widgetTitleResId(resources: Resources): Int {
        return R.string.wn_device_id
    }

    override fun widgetNumber(): Int {
        return 1
    }
}
