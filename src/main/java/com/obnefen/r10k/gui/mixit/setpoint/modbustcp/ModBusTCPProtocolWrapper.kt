/*
 * Wraps the protocol settings screen as assist step 1 of 6, with the header shown and the step
 * counter hidden. A single ModBusTCPProtocol is built on first use and reused. The next step is
 * the TCP port page, or none while enableNextButton is false.
 */
package com.obnefen.r10k.gui.mixit.setpoint.modbustcp

import android.content.res.Resources

import com.soldarel.go.R
import com.obnefen.r10k.gui.GuiContext
import com.obnefen.r10k.gui.GuiWidget
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction

class ModBusTCPProtocolWrapper(gc: GuiContext, name: String?, id: Int) : AssistWidgetAbstraction(gc, name, id) {
    private var mInstance: ModBusTCPProtocol? = null
    /**
     * Read by getNextStep to decide whether a next step exists; starts as true.
     */
    var enableNextButton = true
    override fun getWidget(): GuiWidget {
        if (mInstance == null) {
            // The widget receives the flag's value at the moment it is built.
            mInstance = ModBusTCPProtocol(gc, name, id, enableNextButton)
        }
        return mInstance!!
    }

    override fun getNextStep(): AssistWidgetAbstraction? {
        return if (enableNextButton) {
            PortNumberWrapper(gc, name, id, R.string.choose_tcp_port)
        } else null
    }

    override fun isHeaderVisible(): Boolean {
        return true
    }

    override fun isStepCounterVisible(): Boolean {
        return false
    }

    override fun totalNumberOfSteps(): Int {
        return 6
    }

    override fun widgetNumber(): Int {
        return 1
    }

    override fun widgetTitleResId(resources: Resources): Int {
        return R.string.wn_protocol_settings
    }
}
