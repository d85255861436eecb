/*
 * Displays the BACnet MS/TP settings read from gc.currentMeasurements (baud rate, MAC address, max
 * master and device object instance) and lets the user switch the custom device object instance on
 * or off. initView fills each label once from the current measurements. Clicking the toggle sends
 * a request set that writes the select value and polls the same three parent groups that
 * addUrisForRootWidget registers. The choice is mirrored as "1" or "0" in the shared
 * SetPointUtil.AssistUriKeyValue map. enableNextButton is false while a write is pending and true
 * again on any outcome; showAsRootWidget must run before any click, because the delivered callback
 * uses deviceObjInstance.
 */
package com.obnefen.r10k.gui.mixit.setpoint.control_input_setup

import android.os.Handler
import android.view.ViewGroup
import android.widget.TextView
import android.widget.ToggleButton

import com.soldarel.go.R
import com.obnefen.adobeanalytics.TrackerUtils
import com.obnefen.r10k.gui.GuiContext
import com.obnefen.r10k.gui.GuiWidget
import com.obnefen.r10k.gui.mixit.setpoint.SetPointUtil
import com.obnefen.r10k.ldm.LdmRequestSet
import com.obnefen.r10k.ldm.LdmUri
import com.obnefen.r10k.ldm.LdmUris.MIXIT_BACNET_CFG_PARENT
import com.obnefen.r10k.ldm.LdmUris.MIXIT_BACNET_DEVICE_NO_SELECT
import com.obnefen.r10k.ldm.LdmUris.MIXIT_BACNET_DEVICE_NO_VALUE
import com.obnefen.r10k.ldm.LdmUris.MIXIT_BACNET_MAC_ADDRESS
import com.obnefen.r10k.ldm.LdmUris.MIXIT_BACNET_MAX_MASTER
import com.obnefen.r10k.ldm.LdmUris.MIXIT_BACNET_MSTP_PARENT
import com.obnefen.r10k.ldm.LdmUris.MIXIT_BAUDRATE
import com.obnefen.r10k.ldm.LdmUris.MIXIT_SERIAL_COMM_CFG_PARENT
import com.obnefen.r10k.ldm.LdmValueGroup
import com.obnefen.r10k.ldm.LdmValues
import com.obnefen.r10k.ldm.geni.GeniClass10ValueType
import com.obnefen.r10k.ldm.impl.LdmValueGroupImpl

class BACNetTPProtocolSettings(
    gc: GuiContext,
    name: String,
    id: Int, enableNextButton: Boolean
) : GuiWidget(gc, name, id) {
    /**
     * Kept as a field so the delivered callback can refresh this label after a write; it is null
     * until initView runs.
     */
    var deviceObjInstance: TextView?= null
    /**
     * Starts from the constructor argument, is cleared when a toggle write starts, and is set
     * again by every request callback.
     */
    @JvmField
    var enableNextButton = enableNextButton

    override fun getAppKind(): App {
        return App.REMOTE
    }

    override fun showAsRootWidget(rootLayout: ViewGroup) {
        super.showAsRootWidget(rootLayout)
        val view =
            GuiWidget.inflateViewGroup(R.layout.bacnet_ms_protocol_settings, rootLayout)
        initView(view)
        TrackerUtils.getTrackerInstance().trackPage("protocolSettingsShown")
    }

    private fun initView(view: ViewGroup) {
        val baudRateValue : TextView =
            view.findViewById(R.id.label_baud_rate_value)
        val macAddress : TextView =
            view.findViewById(R.id.label_fieldbus_value)
        val maxMaster: TextView =
            view.findViewById(R.id.label_max_master)
        deviceObjInstance =
            view.findViewById(R.id.label_device_obj_instance)
        val customDeviceObjInstance: ToggleButton =
            view.findViewById(R.id.schedule_on_and_off_switch)
        setBaudRateValue(baudRateValue,gc.currentMeasurements)
        setFieldBusAddressValue(macAddress,gc.currentMeasurements)
        setMaxMasterValue(maxMaster,gc.currentMeasurements)
        // deviceObjInstance was assigned just above, so the !! only fails if the layout lacks that
        // view id.
        setDeviceObjInstance(deviceObjInstance!!, gc.currentMeasurements)
        // The toggle uses a click listener, not a checked-change listener, so setting isChecked
        // here or in delivered sends no request.
        setCustomDeviceObjInstance(customDeviceObjInstance, gc.currentMeasurements)

        customDeviceObjInstance.setOnClickListener {
            // The toggle has already flipped when the click fires, so isChecked is the newly
            // requested state.
            setCustomDeviceObjToPump(customDeviceObjInstance.isChecked, customDeviceObjInstance)

            if(customDeviceObjInstance.isChecked){
                TrackerUtils.getTrackerInstance().trackEvent("customDeviceObjectInstanceSwitchEnabled")
            }else{
                TrackerUtils.getTrackerInstance().trackEvent("customDeviceObjectInstanceSwitchDisabled")
            }
        }
    }

    /**
     * These are the same three parents that refreshURI lists for the poll after a write.
     */
    override fun addUrisForRootWidget(valueGroup: LdmValueGroup) {
        super.addUrisForRootWidget(valueGroup)
        valueGroup.addChild(MIXIT_SERIAL_COMM_CFG_PARENT)
        valueGroup.addChild(MIXIT_BACNET_MSTP_PARENT)
        valueGroup.addChild(MIXIT_BACNET_CFG_PARENT)
    }

    override fun onBackPressed(): Boolean {
        return false
    }

    fun setBaudRateValue(baudRateValue : TextView, currentMeasurements : LdmValues) {
        val measure = currentMeasurements.getMeasure(MIXIT_BAUDRATE)
        if (measure != null) {
            // The scaled value is truncated to Int, for example 19200.0 gives 19200, which lies
            // inside the range and is shown. A value of 4800 or 115200 falls outside the range and
            // shows "9600" instead.
            val baudRate = measure.scaledValue.toInt()
            //ensure the baudRate value is within a suitable range
            if(baudRate > 4800 && baudRate <= 76800){
                baudRateValue.text = baudRate.toString()
            }
            else
                baudRateValue.text = "9600"
        }else{
            // A missing measurement shows "-", as in the other setters.
            baudRateValue.text = "-"
        }
    }

    fun setFieldBusAddressValue(macAddress : TextView, currentMeasurements : LdmValues) {
        val measure = currentMeasurements.getMeasure(MIXIT_BACNET_MAC_ADDRESS)
        if (measure != null) {
            // The string value is shown as it is, with no range check, unlike the baud rate.
            macAddress.text = measure.stringValue
        }else{
            macAddress.text = "-"
        }
    }


    fun setMaxMasterValue(maxMaster: TextView, currentMeasurements: LdmValues) {
        val measure = currentMeasurements.getMeasure(MIXIT_BACNET_MAX_MASTER)
        if (measure != null) {
            maxMaster.text = measure.stringValue
        }else{
            maxMaster.text = "-"
        }
    }

    /**
     * Also called from the delivered callback to re-read the instance after the select value
     * changes.
     */
    fun setDeviceObjInstance(objDeviceInstance: TextView,currentMeasurements: LdmValues) {
        val measure = currentMeasurements.getMeasure(MIXIT_BACNET_DEVICE_NO_VALUE)
        if (measure != null) {
            objDeviceInstance.text = measure.stringValue
        }else{
            objDeviceInstance.text = "-"
        }
    }

    /**
     * The parameter is nullable, but both branches use !!, so passing null throws.
     */
    fun setCustomDeviceObjInstance(customDeviceObjInstance: ToggleButton?,currentMeasurements: LdmValues) {
        val measure = currentMeasurements.getMeasure(MIXIT_BACNET_DEVICE_NO_SELECT)
        if (measure != null) {
            customDeviceObjInstance!!.isChecked = (measure.scaledValue.toInt() == 1)
            // Only a scaled value of exactly 1 counts as on, so 2 leaves the toggle unchecked and
            // stores "0".
            SetPointUtil.AssistUriKeyValue[MIXIT_BACNET_DEVICE_NO_SELECT] = if (measure.scaledValue.toInt() == 1) "1" else "0"

        }else{

            customDeviceObjInstance!!.isChecked = false
            // A missing measurement is treated as off, both on the toggle and in the shared map.
            SetPointUtil.AssistUriKeyValue[MIXIT_BACNET_DEVICE_NO_SELECT] = "0"
        }
    }
    /**
     * Writes the requested state into the current GENI value and sends it together with a poll of
     * the configuration parents, then re-enables Next from whichever callback fires.
     */
    fun setCustomDeviceObjToPump(status: Boolean, view: ToggleButton) {

        val request: LdmRequestSet = LdmRequestSet()
        val uri = MIXIT_BACNET_DEVICE_NO_SELECT

        // The as cast throws if the measurement is missing or is another value type.
        val gT: GeniClass10ValueType = gc.currentMeasurements.getValue(MIXIT_BACNET_DEVICE_NO_SELECT) as GeniClass10ValueType
        //Disable Next Button
        enableNextButton = false
        // The two branches differ only in the third argument (1 or 0) and in the "1" or "0" stored
        // in the shared map.
        if (status) {
            SetPointUtil.AssistUriKeyValue[MIXIT_BACNET_DEVICE_NO_SELECT] = "1"
            gT.updateDataValueToParent(
                1 or 2, 0, 1,
                8
            )
        } else {

            SetPointUtil.AssistUriKeyValue[MIXIT_BACNET_DEVICE_NO_SELECT] = "0"
            gT.updateDataValueToParent(
                1 or 2, 0, 0,
                8
            )
        }

        // The request carries the modified gT under the select URI.
        request.setObject(uri, gT)
        request.setNoPiggyBackPoll(true)
        val group = LdmValueGroupImpl()
        // Polling these parents after the write lets currentMeasurements pick up the new device
        // number before the label is re-read.
        val valueGroup: MutableList<LdmUri> = refreshURI()
        group.addChildren(*valueGroup.toTypedArray())
        request.setPollGroup(group)

        val response = object : GuiContext.RequestSetStatusAdapter() {
            override fun delivered() {
                // Handler() with no arguments binds to the calling thread's Looper, so delivered
                // must run on a thread that has one.
                val handler = Handler()
                // After 500 ms the toggle is set to the requested state, Next is re-enabled and
                // the instance label is re-read from currentMeasurements.
                handler.postDelayed({
                    view.isChecked = status
                    //Enable Next Button
                    enableNextButton = true
                    setDeviceObjInstance(deviceObjInstance!!,gc.currentMeasurements)
                }, 500)
            }

            // Rejected, timed-out and cancelled requests only re-enable Next; the toggle and the
            // shared map keep the value the user chose.
            override fun rejected() {
                enableNextButton = true
            }

            override fun handleTimeOut(): Boolean {
                enableNextButton = true
                // The adapter's own timeout result is returned unchanged.
                return super.handleTimeOut()
            }

            override fun cancelled() {
                enableNextButton = true
            }
        }
        gc.sendRequestSet(request, response)
    }


    /**
     * A new list is built on each call, so the caller may change it freely.
     */
    fun refreshURI(): MutableList<LdmUri>{
        val valueGroup: MutableList<LdmUri> = ArrayList()
        valueGroup.add(MIXIT_SERIAL_COMM_CFG_PARENT)
        valueGroup.add(MIXIT_BACNET_MSTP_PARENT)
        valueGroup.add(MIXIT_BACNET_CFG_PARENT)
        return valueGroup
    }
}
