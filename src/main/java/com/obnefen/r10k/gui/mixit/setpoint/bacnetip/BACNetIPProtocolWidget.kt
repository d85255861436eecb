/*
 * Shows a device's BACnet/IP and IPv4 settings taken from the current measurements, and lets the
 * user switch three on/off options: DHCP, custom device object instance and foreign device mode.
 * When the widget becomes the root, it inflates the layout and initView fills each field through
 * PortNumberHandler, stores each flag as "1" or "0" in SetPointUtil.AssistUriKeyValue, and
 * attaches the toggle listeners. Each toggle click goes through sendValueToPump, which writes one
 * byte into the value's parent data and sends it with a refresh of the three parent groups. When
 * the reply arrives, it confirms or reverts the toggle and the stored flag. A DHCP click can first
 * go through setIPaddress, which writes the four address bytes and sends the DHCP flag only after
 * that write is delivered.
 */
package com.obnefen.r10k.gui.mixit.setpoint.bacnetip

import android.os.Handler
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.ToggleButton

import com.soldarel.go.R
import com.obnefen.adobeanalytics.TrackerUtils
import com.obnefen.r10k.gui.GuiContext
import com.obnefen.r10k.gui.GuiWidget
import com.obnefen.r10k.gui.freemonitoring.EthernetPairingHandler
import com.obnefen.r10k.gui.mixit.setpoint.SetPointUtil
import com.obnefen.r10k.gui.mixit.setpoint.modbustcp.PortNumberHandler
import com.obnefen.r10k.ldm.LdmRequestSet
import com.obnefen.r10k.ldm.LdmUri
import com.obnefen.r10k.ldm.LdmUris
import com.obnefen.r10k.ldm.LdmValueGroup
import com.obnefen.r10k.ldm.LdmValues
import com.obnefen.r10k.ldm.geni.GeniClass10Value
import com.obnefen.r10k.ldm.geni.GeniClass10ValueType
import com.obnefen.r10k.ldm.impl.LdmUriImpl

import java.util.ArrayList
import java.util.HashMap

class BACNetIPProtocolWidget(
    gc: GuiContext,
    name: String,
    id: Int,
    private var enableNextButton: Boolean
) : GuiWidget(gc, name, id) {

    override fun getAppKind(): App {
        return App.REMOTE
    }

    override fun showAsRootWidget(rootLayout: ViewGroup) {
        super.showAsRootWidget(rootLayout)
        // The layout has to be inflated under rootLayout before initView can look up any of its
        // child views.
        val view = inflateViewGroup(R.layout.bacnet_ip_protocol_settings, rootLayout)
        initView(view)
    }

    private fun initView(view: ViewGroup) {
        val ipAddress = view.findViewById<TextView>(R.id.label_ip_address)
        val subNet = view.findViewById<TextView>(R.id.label_subnet_mask)
        val gateWay = view.findViewById<TextView>(R.id.label_gateway)
        val dnsServer = view.findViewById<TextView>(R.id.label_dns_server)
        val toggleDHCP = view.findViewById<ToggleButton>(R.id.schedule_on_and_off_switch)
        val udpPortNumber = view.findViewById<TextView>(R.id.label_udp_port_no)
        val deviceName = view.findViewById<TextView>(R.id.label_device_name)
        val deviceLocation = view.findViewById<TextView>(R.id.label_device_location)
        val toggleCustomObjectInstance =
            view.findViewById<ToggleButton>(R.id.custom_device_toggle_on_off)
        val toggleForeignDeviceMode =
            view.findViewById<ToggleButton>(R.id.foreign_toggle_on_off)
        val foreignIpAddress = view.findViewById<TextView>(R.id.label_foreign_ip_address)
        val foreignUDPPort = view.findViewById<TextView>(R.id.label_foreign_udp_port)
        val foreignRegisterTime = view.findViewById<TextView>(R.id.label_foreign_register_time)
        // The fields are filled from gc.currentMeasurements before any listener is attached, so
        // the toggles and the stored flags start out matching the device values.
        setIpAddress(ipAddress, gc.currentMeasurements)
        setSubNet(subNet, gc.currentMeasurements)
        setGateWay(gateWay, gc.currentMeasurements)
        setDnsServer(dnsServer, gc.currentMeasurements)
        setDHCP(toggleDHCP, gc.currentMeasurements)
        setCustomObjectInstance(toggleCustomObjectInstance, gc.currentMeasurements)
        setForeignUDPPortNumber(udpPortNumber, gc.currentMeasurements)
        setForeignDeviceSettingStatus(toggleForeignDeviceMode, gc.currentMeasurements)
        setForeignIPAddress(foreignIpAddress, gc.currentMeasurements)
        setForeignUDPPort(foreignUDPPort, gc.currentMeasurements)
        setForeignRegisterTime(foreignRegisterTime, gc.currentMeasurements)
        setDeviceName(deviceName, gc.currentMeasurements)
        // Unlike the other setters, this one takes no measurements and shows whatever
        // PortNumberHandler returns for the location.
        setDeviceLocation(deviceLocation)
        TrackerUtils.getTrackerInstance()
            .trackPage("staticIPAddressShown")

        toggleDHCP.setOnClickListener(View.OnClickListener {
            // Without a valid IP address, a default one is written before switching DHCP
            if (validIPAddress != "00:00:00:00") {
                // Byte offset 14 of the DHCP value's parent data holds the flag; the state sent is
                // the one the click just produced.
                sendValueToPump(toggleDHCP.isChecked, toggleDHCP, LdmUris.DHCP, 14)
            } else setIPaddress(toggleDHCP.isChecked, toggleDHCP)
            if (toggleDHCP.isChecked)
                TrackerUtils.getTrackerInstance().trackEvent("useDHCPSwitchEnabled")
            else
                TrackerUtils.getTrackerInstance().trackEvent("useDHCPSwitchDisabled")
        })
        // Writes the custom object instance flag at byte offset 3 of its parent data.
        toggleCustomObjectInstance.setOnClickListener {
            sendValueToPump(
                toggleCustomObjectInstance.isChecked,
                toggleCustomObjectInstance,
                LdmUris.MIXIT_BACNET_DEVICE_NO_SELECT,
                3
            )
        }
        // Writes the foreign device mode flag at byte offset 5 of its parent data.
        toggleForeignDeviceMode.setOnClickListener {
            sendValueToPump(
                toggleForeignDeviceMode.isChecked,
                toggleForeignDeviceMode,
                LdmUris.FOREIGN_DEVICE_SETTING_ENABLE,
                5
            )

        }
    }

    private val validIPAddress: String
        get() {
            val ipAddress0 = EthernetPairingHandler().getIpAddress0(gc)
            val ipAddress1 = EthernetPairingHandler().getIpAddress1(gc)
            val ipAddress2 = EthernetPairingHandler().getIpAddress2(gc)
            val ipAddress3 = EthernetPairingHandler().getIpAddress3(gc)
            return "$ipAddress0:$ipAddress1:$ipAddress2:$ipAddress3"
        }

    /**
     * Gathers the parent entries of all four address URIs into one map keyed by URI string, sets
     * the address to 1, 0, 0, 0, and sends everything as one request set. The DHCP flag goes out
     * only from delivered(), so the device receives the address before the DHCP change.
     */
    private fun setIPaddress(toggleDHCP: Boolean, upDateDHCPView: ToggleButton) {
        val requestSet: HashMap<String, GeniClass10ValueType> = HashMap()
        getParentUris(LdmUris.IPADDRESS_0, requestSet)
        getParentUris(LdmUris.IPADDRESS_1, requestSet)
        getParentUris(LdmUris.IPADDRESS_2, requestSet)
        getParentUris(LdmUris.IPADDRESS_3, requestSet)
        setLdmRequest(LdmUris.IPADDRESS_0, requestSet, 1.0f)
        setLdmRequest(LdmUris.IPADDRESS_1, requestSet, 0.0f)
        setLdmRequest(LdmUris.IPADDRESS_2, requestSet, 0.0f)
        setLdmRequest(LdmUris.IPADDRESS_3, requestSet, 0.0f)
        val set = LdmRequestSet()
        // Each map key becomes a URI again, so every parent that getParentUris collected is sent
        // once, even when several octets share it.
        for ((uriString, value) in requestSet) {
            set.setObject(LdmUriImpl(uriString), value as GeniClass10Value)
        }
        // Piggy-back polling is turned off for this request, just as it is for the toggle writes.
        set.isNoPiggyBackPoll = true
        gc.sendRequestSet(set, object : GuiContext.RequestSetStatusAdapter() {
            override fun delivered() {
                sendValueToPump(
                    toggleDHCP,
                    upDateDHCPView,
                    LdmUris.DHCP,
                    14
                )
            }
        })
    }

    private fun setDnsServer(dnsServer: TextView, currentMeasurements: LdmValues) {
        dnsServer.text =
            PortNumberHandler.getInstance().getInitialDNSServer(currentMeasurements)
    }

    private fun setDeviceLocation(deviceLocation: TextView) {
        deviceLocation.text = PortNumberHandler.getInstance().getDeviceLocation()
    }

    private fun setDeviceName(deviceName: TextView, currentMeasurements: LdmValues) {
        deviceName.text =
            PortNumberHandler.getInstance().getDeviceName(currentMeasurements)
    }

    fun setForeignRegisterTime(
        foreignRegisterTime: TextView,
        currentMeasurements: LdmValues
    ) {
        foreignRegisterTime.text =
            PortNumberHandler.getInstance().getForeignRegisterTime(currentMeasurements)
    }

    fun setForeignUDPPort(foreignUDPPort: TextView, currentMeasurements: LdmValues) {
        foreignUDPPort.text = PortNumberHandler.getInstance().getForeignUDPPort(currentMeasurements)
    }

    fun setForeignIPAddress(foreignIpAddress: TextView, currentMeasurements: LdmValues) {
        foreignIpAddress.text =
            PortNumberHandler.getInstance().getForeignIPAddress(currentMeasurements)
    }

    fun setForeignDeviceSettingStatus(
        foreignDeviceToggle: ToggleButton,
        currentMeasurements: LdmValues
    ) {
        // The stored "1"/"0" is what rejected() and handleTimeOut() later flip back, so it must
        // match the toggle shown here.
        val modeForeignDeviceSettingOnCurrentDevice =
            PortNumberHandler.getInstance().getForeignDeviceSettingsEnableMode(currentMeasurements)
        SetPointUtil.AssistUriKeyValue[LdmUris.FOREIGN_DEVICE_SETTING_ENABLE] =
            if (modeForeignDeviceSettingOnCurrentDevice) "1" else "0"
        foreignDeviceToggle.isChecked = modeForeignDeviceSettingOnCurrentDevice
    }

    fun setForeignUDPPortNumber(udpPortNumber: TextView, currentMeasurements: LdmValues) {
        udpPortNumber.text = PortNumberHandler.getInstance().getForeignPortNumber(currentMeasurements)
    }

    /**
     * Same pattern as setDHCP: read the flag, store it as "1"/"0" under its URI, then set the
     * toggle.
     */
    fun setCustomObjectInstance(
        customDeviceToggle: ToggleButton,
        currentMeasurements: LdmValues
    ) {
        val modeCustomObjectInstanceOnCurrentDevice =
            PortNumberHandler.getInstance().getCustomDeviceObjectInstance(currentMeasurements)
        SetPointUtil.AssistUriKeyValue[LdmUris.MIXIT_BACNET_DEVICE_NO_SELECT] =
            if (modeCustomObjectInstanceOnCurrentDevice) "1" else "0"
        customDeviceToggle.isChecked = modeCustomObjectInstanceOnCurrentDevice
    }

    /**
     * Reads the device's DHCP mode, stores it in AssistUriKeyValue under LdmUris.DHCP, and checks
     * the toggle to match.
     */
    fun setDHCP(useDecToggle: ToggleButton, currentMeasurements: LdmValues) {
        val modeDHCPOnCurrentDevice =
            PortNumberHandler.getInstance().getDHCP(currentMeasurements)
        SetPointUtil.AssistUriKeyValue[LdmUris.DHCP] = if (modeDHCPOnCurrentDevice) "1" else "0"
        useDecToggle.isChecked = modeDHCPOnCurrentDevice
    }

    fun setGateWay(gateWay: TextView, currentMeasurements: LdmValues) {
        gateWay.text = PortNumberHandler.getInstance().getInitialGateWay(currentMeasurements)
    }

    fun setSubNet(subNetMask: TextView, currentMeasurements: LdmValues) {
        subNetMask.text = PortNumberHandler.getInstance().getInitialSubnetMask(currentMeasurements)
    }

    fun setIpAddress(ipAddress: TextView, currentMeasurements: LdmValues) {
        ipAddress.text = PortNumberHandler.getInstance().getInitialIPAddress(currentMeasurements)
    }

    /**
     * Subscribes to the same three parent groups that refreshURI lists, so reads and post-write
     * refreshes cover the same data; keep both in step.
     */
    override fun addUrisForRootWidget(valueGroup: LdmValueGroup) {
        super.addUrisForRootWidget(valueGroup)
        valueGroup.addChild(LdmUris.MIXIT_ETHERNET_IPV4_PARENT)
        valueGroup.addChild(LdmUris.MIXIT_BACNET_CFG_PARENT)
        valueGroup.addChild(LdmUris.BACNETIP_SETTINGS_UDP_PARENT)
    }

    /**
     * These are passed as refresh info with every toggle write, so the three parent groups are
     * reloaded after the change.
     */
    fun refreshURI(): List<LdmUri> {
        val modbusTCPIP: MutableList<LdmUri> = ArrayList()
        modbusTCPIP.add(LdmUris.MIXIT_ETHERNET_IPV4_PARENT)
        modbusTCPIP.add(LdmUris.MIXIT_BACNET_CFG_PARENT)
        modbusTCPIP.add(LdmUris.BACNETIP_SETTINGS_UDP_PARENT)
        return modbusTCPIP
    }

    /**
     * Returns early when the measurements have no value for uri. In that case nothing is sent,
     * enableNextButton stays unchanged and the toggle keeps the state the click gave it. Otherwise
     * the stored flag is updated at once, before the device answers.
     */
    fun sendValueToPump(
        status:Boolean ,
        view: ToggleButton,
        uri: LdmUri,
        byteOffset: Int
    ) {
        val ldmRequest = LdmRequestSet()
        val value = gc.currentMeasurements.getValue(uri) ?: return
        enableNextButton = false
        val data = value as GeniClass10ValueType
        if (status) {
            // Writes 1 or 0 at byteOffset into the value's parent data; the two other arguments
            // are the same for both states.
            data.updateDataValueToParent(byteOffset, 0, 1L, 8)
            SetPointUtil.AssistUriKeyValue[uri] = "1"
        } else {
            data.updateDataValueToParent(byteOffset, 0, 0L, 8)
            SetPointUtil.AssistUriKeyValue[uri] = "0"
        }
        // Only the one changed URI is placed in the set; its parent data carries the new byte.
        ldmRequest.setObject(uri, data as GeniClass10Value)
        ldmRequest.isNoPiggyBackPoll = true
        ldmRequest.setRefreshInfo(*refreshURI().toTypedArray())
        gc.sendRequestSet(ldmRequest, object : GuiContext.RequestSetStatusAdapter() {
            override fun delivered() {
                // Handler() binds to the looper of the thread that runs delivered(). After 500 ms
                // it sets the toggle to the sent state and re-enables Next.
                val handler = Handler()
                handler.postDelayed(Runnable {
                    view.isChecked = status
                    enableNextButton = true
                }, 500)
            }

            // On rejection or time-out the toggle and cached value go back to the previous state;
            // on cancellation the toggle is not touched. The Next button is re-enabled in all three.
            override fun rejected() {
                // The toggle is reverted through view.post so the change runs on the view's UI
                // thread whatever thread reports the rejection. The stored flag is set to the
                // opposite of the sent state.
                view.post { view.isChecked = !status }
                SetPointUtil.AssistUriKeyValue[uri] = if (status) "0" else "1"
                enableNextButton = true
            }

            override fun handleTimeOut(): Boolean {
                view.post { view.isChecked = !status }
                SetPointUtil.AssistUriKeyValue[uri] = if (status) "0" else "1"
                enableNextButton = true
                // Reverts the toggle and the stored flag the same way as rejected(), then leaves
                // the time-out result to the base adapter.
                return super.handleTimeOut()
            }

            override fun cancelled() {
                // A cancelled send re-enables Next but keeps the toggle and the stored flag as
                // they were set when the click was sent.
                enableNextButton = true
            }
        })
    }
}
