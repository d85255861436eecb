/*
 * Supplies step two of a three-step assist flow: it creates the serial-number widget and hides the
 * keyboard on Back and Next. On Next it writes the product and serial numbers held in
 * AssistConfigurationHandler into the current class-10 measurement values and sends them in one
 * request set. Static R10kHomeScreen flags stay raised until delivery is reported, and the flow
 * moves on to AssistCompleteWrapper without waiting for that report.
 */
package com.obnefen.r10k.gui.mixit.assistconfig

import android.content.res.Resources

import com.soldarel.go.R
import com.obnefen.r10k.R10kHomeScreen
import com.obnefen.r10k.gui.GuiContext
import com.obnefen.r10k.gui.GuiWidget
import com.obnefen.r10k.gui.RequestSetStatus
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction
import com.obnefen.r10k.gui.io.NextDisability
import com.obnefen.r10k.ldm.LdmRequestSet
import com.obnefen.r10k.ldm.LdmUris
import com.obnefen.r10k.ldm.LdmValue
import com.obnefen.r10k.ldm.geni.GeniClass10Value
import com.obnefen.r10k.ldm.geni.GeniClass10ValueType

class AssistSerialNumberWrapper(gc: GuiContext, name: String, id: Int) :
    AssistWidgetAbstraction(gc, name, id) {

    /**
     * This is null until setNextDisable runs; getWidget builds a fresh widget from whatever value
     * is held at that moment, so the setter must come first for the widget to receive it.
     */
    private var nextDisability: NextDisability? = null
    override fun getWidget(): GuiWidget? {
        return AssistSerialNumberWidget(gc,name,id,nextDisability)
    }

    override fun onBackClicked(): Boolean {
        gc.hideVirtualKeyboard()
       return false
    }

    override fun isHeaderVisible(): Boolean {
        return true
    }


    override fun handlesNextButton():Boolean{
        gc.hideVirtualKeyboard()
        return false

    }

    override fun isNavigationVisible(): Boolean {
        return true
    }

    override fun isStepCounterVisible(): Boolean {
       return false
    }

    override fun totalNumberOfSteps(): Int {
        return 3
    }

    override fun widgetNumber(): Int {
        return 2
    }
    override fun widgetTitleResId(resources: Resources): Int {
        return R.string.mixit_manual_valve_service_header_two
    }

    override fun setNextDisable(l: NextDisability) {
        this.nextDisability = l
    }

    override fun getNextStep(): AssistWidgetAbstraction? {
        return AssistCompleteWrapper(gc,name,id)
    }

    override fun onNextClicked(): Boolean {
        // Sending and advancing both happen inside setClass10Value, so true is returned only after
        // the next widget has been started.
        setClass10Value()
        return true
    }

    private fun setClass10Value(){
        val ldmRequestSet = LdmRequestSet()
        val productNumber: LdmValue = gc.getCurrentMeasurements().getValue(LdmUris.MIXIT_MANUAL_VALVE_PRODUCT_NUMBER)
        val serialNumber: LdmValue = gc.getCurrentMeasurements().getValue(LdmUris.MIXIT_MANUAL_VALVE_SERIAL_NUMBER)
        val mProductNumber = AssistConfigurationHandler.instance.mProductNumber
        val mSerialNumber = AssistConfigurationHandler.instance.mSerialNumber
        // Each number is written only when its measurement is a class-10 value and the handler
        // holds a non-empty string; a skipped number is left out of the request set, and the set
        // is sent even if neither number was added.
        if (productNumber is GeniClass10ValueType && mProductNumber != "") {
            val pendingDataClass = productNumber as GeniClass10ValueType
            // Both calls pass Integer.SIZE (32) as the last argument and differ in the first: 0
            // here, and Integer.SIZE/8 = 4 for the serial number.
            pendingDataClass.updateDataValueToParent(
                0,
                0,
                mProductNumber?.toLong()!!,
                Integer.SIZE
            )
            ldmRequestSet.setObject(
                LdmUris.MIXIT_MANUAL_VALVE_PRODUCT_NUMBER,
                pendingDataClass as GeniClass10Value
            )
        }
        if(serialNumber is GeniClass10ValueType && mSerialNumber != ""){
            val pendingDataSerial = serialNumber as GeniClass10ValueType
            pendingDataSerial.updateDataValueToParent(
                Integer.SIZE/8,
                0,
                mSerialNumber?.toLong()!!,
                Integer.SIZE
            )

            ldmRequestSet.setObject(LdmUris.MIXIT_MANUAL_VALVE_SERIAL_NUMBER, pendingDataSerial as GeniClass10Value)
        }
        ldmRequestSet.setNoPiggyBackPoll(true)
        ldmRequestSet.setRefreshInfo(LdmUris.MIXIT_SERVICE_TYPE_PARENT)
        // Both flags are raised before sending and cleared only in delivered(), so if delivery is
        // never reported they stay true.
        R10kHomeScreen.initialSetupUnit = true
        R10kHomeScreen.mHideTickIcon = true
        val status: RequestSetStatus = object : GuiContext.RequestSetStatusAdapter() {
            override fun delivered() {
                R10kHomeScreen.initialSetupUnit = false
                R10kHomeScreen.mHideTickIcon = false
            }
        }
        gc.sendRequestSet(ldmRequestSet, status)
        // This runs right after sending, so AssistCompleteWrapper opens while the request may
        // still be pending.
        gc.startNextWidget(nextStep)
    }

    }
