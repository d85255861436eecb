/*
 * Wraps one network field entry page as assist step 2 of 5, with the header shown and the step
 * counter hidden. resourceID picks the page and also serves as its title. Moving on stores the
 * entered text and then picks the next page. The port page leads to the summary when DHCP is on,
 * and otherwise to the IP address page. The IP address page leads to subnet mask, then gateway,
 * then the summary.
 */
package com.obnefen.r10k.gui.mixit.setpoint.modbustcp

import android.content.res.Resources

import com.soldarel.go.R
import com.obnefen.r10k.gui.GuiContext
import com.obnefen.r10k.gui.GuiWidget
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction

class PortNumberWrapper(gc: GuiContext, name: String?, id: Int, private var resourceID: Int) : AssistWidgetAbstraction(gc, name, id) {

    private var mInstance: PortNumberWidget? = null

    override fun widgetTitleResId(resources: Resources): Int {
        return resourceID
    }

    override fun getWidget(): GuiWidget {
        if (mInstance == null) {
            mInstance = PortNumberWidget(gc, name, id, resourceID)
        }
        return mInstance!!
    }

    override fun getNextStep(): AssistWidgetAbstraction? {
        // Save the entered value before moving on
        if (null != mInstance) {
            // Saving happens only if the widget was built; in that case edtTxt must be non-null,
            // or the !! throws.
            mInstance!!.storeGCDInfo(mInstance!!.edtTxt!!)
        }
        // DHCP is read fresh from current measurements, so the port page's next step follows the
        // pump's latest reported value.
        if (resourceID == R.string.choose_tcp_port && PortNumberHandler.getInstance().getDHCP(gc.currentMeasurements)) {
            return SetpointBusConnectionSummaryWrapper(gc, name, id)
        } else if (resourceID == R.string.choose_tcp_port && !PortNumberHandler.getInstance().getDHCP(gc.currentMeasurements)) {
            return PortNumberWrapper(gc, name, id, R.string.choose_ip_address)
        } else if (resourceID == R.string.choose_gateway) {
            return SetpointBusConnectionSummaryWrapper(gc, name, id)
        } else if (resourceID == R.string.choose_subnet_mask) {
            return PortNumberWrapper(gc, name, id, R.string.choose_gateway)
        } else if (resourceID == R.string.choose_ip_address) {
            return PortNumberWrapper(gc, name, id, R.string.choose_subnet_mask)
        }
        // Any resourceID not matched above goes to the summary.
        return SetpointBusConnectionSummaryWrapper(gc, name, id)
    }

    override fun isHeaderVisible(): Boolean {
        return true
    }

    override fun isStepCounterVisible(): Boolean {
        return false
    }

    override fun totalNumberOfSteps(): Int {
        return 5
    }

    override fun widgetNumber(): Int {
        return 2
    }
}
