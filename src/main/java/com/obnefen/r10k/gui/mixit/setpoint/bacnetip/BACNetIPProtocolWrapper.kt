/*
 * Wraps the BACnet/IP protocol widget as an assist step that shows its header but hides its step
 * counter, and reports itself as step 1 of 10. The widget is built lazily and reused.
 * enableNextButton is passed to the widget when it is built and is read again whenever the next
 * step is requested.
 */
package com.obnefen.r10k.gui.mixit.setpoint.bacnetip

import android.content.res.Resources

import com.soldarel.go.R
import com.obnefen.r10k.gui.GuiContext
import com.obnefen.r10k.gui.GuiWidget
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction

class BACNetIPProtocolWrapper(gc: GuiContext, name: String?, id: Int) : AssistWidgetAbstraction(gc, name, id) {
    /** When true the assist continues to the UDP port step.  */
    var enableNextButton = true

    private var mInstance: BACNetIPProtocolWidget? = null

    override fun isHeaderVisible(): Boolean {
        return true
    }

    override fun totalNumberOfSteps(): Int {
        return 10
    }

    override fun widgetNumber(): Int {
        return 1
    }

    override fun widgetTitleResId(resources: Resources?): Int {
        return R.string.wn_protocol_settings
    }

    /**
     * Built once on the first call. Changing enableNextButton later does not rebuild the widget,
     * but it still changes what getNextStep returns.
     */
    override fun getWidget(): GuiWidget {
        if (mInstance == null) {
            mInstance = BACNetIPProtocolWidget(gc, name, id, this.enableNextButton)
        }
        return mInstance as BACNetIPProtocolWidget
    }

    override fun getNextStep(): AssistWidgetAbstraction? {
        var wrapper: AssistWidgetAbstraction? = null

        // When enableNextButton is false this returns null and no UDP port step is created.
        if (enableNextButton) {
            wrapper = UDPPortEditWrapper(gc, name, id, R.string.choose_ip_address)
        }
        return wrapper
    }

    override fun isStepCounterVisible(): Boolean {
        return false
    }
}
