/*
 * Drives the MIXIT configuration step, shown as step 1 of 3 without a step counter. It lazily
 * creates one AssistMixitConfiguration and passes itself, so that widget can install the wheel
 * here. On Next it reads the wheel's index, gets the product number from the widget and stores it
 * trimmed in the shared AssistConfigurationHandler. After a 600 ms delay it starts the serial
 * number step.
 */
package com.obnefen.r10k.gui.mixit.assistconfig

import android.content.res.Resources
import android.os.Handler
import com.soldarel.go.R
import com.obnefen.adobeanalytics.TrackerUtils
import com.obnefen.r10k.gui.GuiContext
import com.obnefen.r10k.gui.GuiWidget
import com.obnefen.r10k.gui.WheelView
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction
import com.obnefen.r10k.gui.io.NextDisability

class AssistMixitWrapper(gc: GuiContext, name: String, id: Int) : AssistWidgetAbstraction(gc, name, id) {
    private var mInstance: AssistMixitConfiguration? = null
    private var nextDisability: NextDisability? = null
    internal var wheelView: WheelView= WheelView()

    override fun getWidget(): GuiWidget {
        // Created once and reused; onNextClicked dereferences it, so getWidget must run before
        // Next is pressed.
        if (mInstance == null) {
            mInstance = AssistMixitConfiguration(gc, name, id, this)
        }
        return mInstance!!
    }

    override fun setNextDisable(l: NextDisability) {
        nextDisability = l
    }

    override fun getNextStep(): AssistSerialNumberWrapper {
        return AssistSerialNumberWrapper(gc, name, id)
    }

    override fun onNextClicked(): Boolean {


        this.wheelView.setSelectedItem(wheelView.getSelectedItemIndex())
        var product_number: String=mInstance!!.splitProductNumber(wheelView.getSelectedItemIndex())

        if(product_number!="") {
            TrackerUtils.trackerInstance.trackEventsWithParamKeyValue(
                "nextClicked","value",
                product_number)
            // Trimmed because splitProductNumber keeps the space before the "/" separator; an
            // empty result leaves the stored product number unchanged.
            AssistConfigurationHandler.instance.mProductNumber = product_number.trim()
        }
        val handler = Handler()
        handler.postDelayed({ onDelivered() }, 600)
        return true
    }

    fun onDelivered() {
        gc.startNextWidget(getNextStep())
    }

    override fun isHeaderVisible(): Boolean {
        return true
    }

    override fun isStepCounterVisible(): Boolean {
        return false
    }

    override fun totalNumberOfSteps(): Int {
        return 3
    }

    override fun widgetNumber(): Int {
        return 1
    }

    override fun widgetTitleResId(resources: Resources): Int {
        return R.string.wn_choose_assist_mixit_config
    }
}
