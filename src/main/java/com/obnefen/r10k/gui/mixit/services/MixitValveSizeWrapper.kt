/*
 * Assistant step that shows MixitValveSizeWidget and, on moving forward, stores the wheel's chosen
 * size and hands over to the valve variant step. The widget installs its filled wheel into
 * wheelView, which getNextStep then reads, so the widget must have been shown for the stored value
 * to reflect the user's choice.
 */
package com.obnefen.r10k.gui.mixit.services

import android.content.res.Resources
import com.soldarel.go.R
import com.obnefen.r10k.gui.GuiContext
import com.obnefen.r10k.gui.GuiWidget
import com.obnefen.r10k.gui.WheelView
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction
import com.obnefen.r10k.gui.io.NextDisability
import com.obnefen.r10k.gui.mixit.setpoint.assistsetpoint.MixitGuiContextDelegate
import com.obnefen.r10k.ldm.LdmOptionValue
import com.obnefen.r10k.ldm.LdmUris

class MixitValveSizeWrapper(gc: GuiContext, name: String, id: Int) : AssistWidgetAbstraction(gc, name, id) {
    /**
     * Null until setNextDisable runs; getWidget passes the value held at that moment, so a later
     * setNextDisable does not reach a widget already created.
     */
    private var nextDisability: NextDisability? = null
    internal var wheelView : WheelView = WheelView()


    override fun getWidget(): GuiWidget {
        return MixitValveSizeWidget(gc, name, id, nextDisability, this)
    }

    override fun setNextDisable(l: NextDisability) {
        nextDisability = l
    }

    override fun widgetTitleResId(resources: Resources): Int {
       return R.string.mixit_manual_valve_service_header_three
    }
    /**
     * Reports this as step 4 of the 6 returned by totalNumberOfSteps, though the step counter is
     * hidden.
     */
    override fun widgetNumber():Int{
        return 4;
    }
    override fun totalNumberOfSteps():Int{
        return 6;
    }

    override fun isStepCounterVisible(): Boolean {
        return false
    }

    override fun isHeaderVisible(): Boolean {
        return true
    }
    override fun getNextStep(): AssistWidgetAbstraction? {
        // Looked up afresh on each call, taking the first MixitGuiContextDelegate in the list.
        var gcd : MixitGuiContextDelegate? = null
        for (delegate in gc.listDelegate) {
            if (delegate is MixitGuiContextDelegate) {
                gcd = delegate
                break
            }
        }
        wheelView.setSelectedItem(wheelView.getSelectedItemIndex())
        // Stores the value of the option at the wheel position. For example, with values 10, 20,
        // 30 and the third chosen, it stores 30.0. Throws if no MixitGuiContextDelegate is
        // registered.
        gcd!!.uriKeyValue[LdmUris.MIXIT_MANUAL_VALVE_SIZE.uri] =  (wheelView.adapter.getEntry(wheelView.selectedItemIndex) as LdmOptionValue).value.toFloat();
        return MixitValveVariantWrapper(gc, name, id)
    }

}
