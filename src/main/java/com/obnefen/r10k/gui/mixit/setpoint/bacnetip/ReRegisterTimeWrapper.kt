/*
 * Makes ReRegisterTimeWidget assist step 3 of 8, with the header shown and the step counter
 * hidden. The widget is created lazily and reused. When the next step is requested, the field's
 * current text is saved again, so a value typed without pressing the keyboard's OK is still kept.
 * The next step is always the bus connection summary.
 */
package com.obnefen.r10k.gui.mixit.setpoint.bacnetip

import android.content.res.Resources

import com.soldarel.go.R
import com.obnefen.r10k.gui.GuiContext
import com.obnefen.r10k.gui.GuiWidget
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction
import com.obnefen.r10k.gui.mixit.setpoint.SetPointUtil
import com.obnefen.r10k.gui.mixit.setpoint.assistsetpoint.MixitGuiContextDelegate
import com.obnefen.r10k.gui.mixit.setpoint.modbustcp.PortNumberHandler
import com.obnefen.r10k.gui.mixit.setpoint.modbustcp.SetpointBusConnectionSummaryWrapper
import com.obnefen.r10k.gui.mixit.util.Utils
import com.obnefen.r10k.ldm.LdmUris

class ReRegisterTimeWrapper(gc: GuiContext, name: String?, id: Int) : AssistWidgetAbstraction(gc, name, id) {
    private var mGCD: MixitGuiContextDelegate? = null
    private var mInstance: ReRegisterTimeWidget? = null

    override fun widgetNumber(): Int {
        return 3
    }

    override fun totalNumberOfSteps(): Int {
        return 8
    }

    override fun isHeaderVisible(): Boolean {
        return true
    }

    override fun isStepCounterVisible(): Boolean {
        return false
    }

    override fun widgetTitleResId(resources: Resources?): Int {
        return R.string.register_time_title
    }

    override fun getWidget(): GuiWidget {
        if (mInstance == null) {
            mInstance = ReRegisterTimeWidget(gc, name, id)
        }
        return mInstance as ReRegisterTimeWidget
    }

    override fun getNextStep(): AssistWidgetAbstraction? {
        val wrapper: AssistWidgetAbstraction?
        val gcd: MixitGuiContextDelegate? =
            Utils.getInstance().gcdDelegate(gc, mGCD)

        // Nothing is saved if getWidget was never called or the field is empty. In that case any
        // value stored earlier by the widget's OK handler is left in place.
        if (null != mInstance && null != mInstance!!.editText?.textView
            && mInstance!!.editText?.textView?.getText().toString().length > 0
        ) {
            SetPointUtil.AssistUriKeyValue
                .put(LdmUris.FOREIGN_REGISTER_TIME, mInstance!!.editText?.textView?.getText().toString())
            // The text is always stored in AssistUriKeyValue. The float copy goes to the delegate
            // map only when the measurements show foreign device mode enabled. For example, "15"
            // with the mode off stores only "15". gcd!! throws only in this branch.
            if (PortNumberHandler.getInstance().getForeignDeviceSettingsEnableMode(gc.getCurrentMeasurements())) {
                val gcdUriKeyValue = gcd!!.uriKeyValue
                gcdUriKeyValue[LdmUris.FOREIGN_REGISTER_TIME.getUri()] =
                    mInstance!!.editText?.textView?.getText().toString().toFloat()
            }
        }

        // The summary follows whether or not a value was saved above.
        wrapper = SetpointBusConnectionSummaryWrapper(gc, name, id)
        return wrapper
    }
}
