/*
 * Presents BACNetTPProtocolSettings as one assist step. It creates that widget lazily and reuses
 * it, and it reports the step count and the next step from fromGeniBus and its own
 * enableNextButton.
 */
package com.obnefen.r10k.gui.mixit.setpoint.control_input_setup

import android.content.res.Resources

import com.soldarel.go.R
import com.obnefen.r10k.gui.GuiContext
import com.obnefen.r10k.gui.GuiWidget
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction

class BACNetTPProtocolSettingsWrapper(
    gc: GuiContext,
    name: String?,
    id: Int, private val fromGeniBus: Boolean
) :
    AssistWidgetAbstraction(gc, name, id) {
    /**
     * Created on the first getWidget call and returned on every later call.
     */
    private var mInstance: BACNetTPProtocolSettings? = null
    var enableNextButton = true
    override fun getWidget(): GuiWidget {
        if (mInstance == null) {
            // The wrapper's current enableNextButton is passed as the widget's starting value; the
            // widget then keeps its own copy.
            mInstance = BACNetTPProtocolSettings(gc, this.name, this.id, enableNextButton)

        }
        return mInstance!!
    }

    override fun totalNumberOfSteps(): Int {
        // The GeniBus path has 3 steps; otherwise there are 6.
        return if (fromGeniBus) 3 else 6
    }

    override fun getNextStep(): AssistWidgetAbstraction? {
        // The next step is null while enableNextButton is false.
        return if(enableNextButton)
            SetpointBusConnection2Wrapper(gc, name, id, fromGeniBus)
        else
            null
    }

    override fun isHeaderVisible(): Boolean {
        return true
    }

    override fun isStepCounterVisible(): Boolean {
        return false
    }

    override fun widgetNumber(): Int {
        return 1
    }

    override fun widgetTitleResId(resources: Resources): Int {
        return R.string.wn_protocol_settings
    }
}
