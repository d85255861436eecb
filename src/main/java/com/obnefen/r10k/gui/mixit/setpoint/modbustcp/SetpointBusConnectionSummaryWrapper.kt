/*
 * Wraps the summary screen as step 5 of 5 in an assist flow, with the header visible and the step
 * counter hidden. getWidget lazily creates one SetpointBusConnectionSummary. getNextStep chooses
 * the following wrapper from this wrapper's name. For "Connect upgrade", it first writes into the
 * shared delegate's URI map.
 */
package com.obnefen.r10k.gui.mixit.setpoint.modbustcp

import android.content.res.Resources

import com.soldarel.go.R
import com.obnefen.r10k.gui.GuiContext
import com.obnefen.r10k.gui.GuiWidget
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction
import com.obnefen.r10k.gui.mixit.initialsetup.MixitInitialSetupPumpSetupWrapper
import com.obnefen.r10k.gui.mixit.setpoint.assistsetpoint.MixitGuiContextDelegate
import com.obnefen.r10k.gui.mixit.setpoint.control_input_setup.ConnectUpgradeWrapper
import com.obnefen.r10k.gui.mixit.setpoint.control_input_setup.SetpointBusConnection6Wrapper
import com.obnefen.r10k.gui.mixit.util.Utils
import com.obnefen.r10k.ldm.LdmUris

class SetpointBusConnectionSummaryWrapper(gc: GuiContext, name: String?, id: Int) : AssistWidgetAbstraction(gc, name, id) {

    /**
     * Null until the first getWidget call; later calls return that same widget.
     */
    private var mInstance: SetpointBusConnectionSummary? = null

    override fun getWidget(): GuiWidget {
        if (mInstance == null) {
            mInstance = SetpointBusConnectionSummary(gc, name, id)
        }
        return mInstance as SetpointBusConnectionSummary
    }

    override fun widgetTitleResId(resources: Resources): Int {
        return R.string.title_connect_analog_input_cable_to_mixit
    }

    override fun getNextStep(): AssistWidgetAbstraction? {
        // The delegate is refreshed through Utils on every call, so the map writes below use
        // whatever Utils returns for gc at that moment.
        gcd = Utils.getInstance().gcdDelegate(gc, gcd)
        // The names are compared exactly: "commissioning" leads to pump setup, "Connect upgrade"
        // to ConnectUpgradeWrapper, and any other name, including null, to
        // SetpointBusConnection6Wrapper.
        if (name == "commissioning") {
            return MixitInitialSetupPumpSetupWrapper(gc, name, id)
        }
        else if (name == "Connect upgrade") {
            // When the delegate is null the writes are skipped, but navigation still goes to
            // ConnectUpgradeWrapper.
            if (gcd != null){
                // The heating and cooling setpoint-source keys both receive the same value, 2f.
                gcd!!.uriKeyValue[LdmUris.MIXIT_SETPOINT_SOURCE.uri] = 2f
                gcd!!.uriKeyValue[LdmUris.MIXIT_COOLING_SETPOINT_SOURCE.uri] = 2f
            }
            return ConnectUpgradeWrapper(gc, name, id)
        }else {
            return SetpointBusConnection6Wrapper(gc, name, id)
        }
    }

    override fun widgetNumber(): Int {
        return 5
    }

    override fun isHeaderVisible(): Boolean {
        return true
    }

    override fun isStepCounterVisible(): Boolean {
        return false
    }

    /**
     * Declared after its first use; holds the delegate from the most recent getNextStep call and
     * stays null before that.
     */
    private var gcd: MixitGuiContextDelegate? = null
    override fun totalNumberOfSteps(): Int {
        return 5
    }
}
