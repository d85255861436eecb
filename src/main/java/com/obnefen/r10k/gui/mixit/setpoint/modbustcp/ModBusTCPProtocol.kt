/*
 * Shows the Modbus TCP protocol settings screen on the remote interface and writes the DHCP choice
 * to the pump. When the screen is shown, it fills the port, IP address, subnet mask and gateway
 * labels and the DHCP toggle from gc.currentMeasurements through the PortNumberHandler singleton.
 * It also mirrors the DHCP state as "1" or "0" in SetPointUtil.AssistUriKeyValue. Tapping the
 * toggle calls setDHCPToPump; if validIPAddress equals "00:00:00:00", setIPaddress runs first and
 * calls setDHCPToPump only once its own request is delivered. While a DHCP write is pending,
 * enableNextButton is false.
 */
package com.obnefen.r10k.gui.mixit.setpoint.modbustcp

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
import com.obnefen.r10k.ldm.LdmRequestSet
import com.obnefen.r10k.ldm.LdmUri
import com.obnefen.r10k.ldm.LdmUris
import com.obnefen.r10k.ldm.LdmValueGroup
import com.obnefen.r10k.ldm.LdmValues
import com.obnefen.r10k.ldm.geni.GeniClass10Value
import com.obnefen.r10k.ldm.geni.GeniClass10ValueType
import com.obnefen.r10k.ldm.impl.LdmUriImpl
import com.obnefen.r10k.ldm.impl.LdmValueGroupImpl

import java.util.ArrayList
import java.util.HashMap

/**
 * enableNextButton is cleared when a DHCP write starts. It is set again 500 ms after delivery, or
 * at once on rejection, timeout or cancellation.
 */
class ModBusTCPProtocol(gc: GuiContext,
                       name: String,
                       id: Int,
                       private var enableNextButton: Boolean) : GuiWidget(gc, name, id) {

    /**
     * Always stay on REMOTE interface.
     */
    override fun getAppKind(): GuiWidget.App {
        return GuiWidget.App.REMOTE
    }

    /**
     * The base setup runs first, then the layout is inflated under rootLayout and filled, and the
     * page view is reported to analytics.
     */
    override fun showAsRootWidget(rootLayout: ViewGroup) {
        super.showAsRootWidget(rootLayout)

        // 1. Build up the GUI
        val guiLayout = inflateViewGroup(R.layout.modbus_tcp_protocol_settings, rootLayout)

        // 2. Initialize the view.
        initView(guiLayout)

        // Adobe Analytics - tracking correct page
        TrackerUtils.trackerInstance.trackPage("protocolSettingsShown")
    }

    /**
     * Each field is read once from gc.currentMeasurements when the screen is shown. The casts
     * throw if the layout holds another view type at these ids.
     */
    private fun initView(guiLayout: ViewGroup) {

        // 1. Initialize Text Box: Tcp port number

        val tcpPortNumber = guiLayout.findViewById<View>(R.id.label_tcp_port_number) as TextView

        // Fetch value from current measurements and configure.
        setTCPPortNumber(tcpPortNumber, gc.currentMeasurements)


        // 2. Initialize Text Box: IPAddress
        val ipAddress = guiLayout.findViewById<View>(R.id.label_ip_address) as TextView

        // Fetch value from current measurements and configure.
        setupIPAddress(ipAddress, gc.currentMeasurements)

        // 3. Initialize Text Box: SubnetMask
        val subNetmask = guiLayout.findViewById<View>(R.id.label_subnet_mask) as TextView

        // Fetch value from current measurements and configure.
        setSubNetMask(subNetmask, gc.currentMeasurements)

        // 4. Initialize Text Box: Gateway
        val gateWay = guiLayout.findViewById<View>(R.id.label_gateway) as TextView

        // Fetch value from current measurements and configure.
        setGateWay(gateWay, gc.currentMeasurements)


        // 5. Initialize Toggle Button

        val useDec = guiLayout.findViewById<View>(R.id.schedule_on_and_off_switch) as ToggleButton

        // Fetch value from current measurements and configure.
        setDHCP(useDec, gc.currentMeasurements)
        // A ToggleButton flips its checked state before it calls the click listener, so isChecked
        // here is the state the user asked for.
        useDec.setOnClickListener {
            // Without an IP address one is written first, then DHCP is set
            if (validIPAddress == "00:00:00:00") {
                setIPaddress(useDec.isChecked, useDec)
            } else {
                setDHCPToPump(useDec.isChecked, useDec)
            }

            // The event reports the requested state at once, before the pump confirms anything.
            if (useDec.isChecked) {
                TrackerUtils.trackerInstance.trackEvent("useDHCPSwitchEnabled")
            } else {
                TrackerUtils.trackerInstance.trackEvent("useDHCPSwitchDisabled")
            }
        }
    }

    /**
     * getParentUris collects the parent values of the four IPADDRESS URIs into one map keyed by
     * URI string, and setLdmRequest puts 1, 0, 0 and 0 into them. Each map entry then becomes one
     * object in the request set.
     */
    fun setIPaddress(checked: Boolean, toggle: ToggleButton) {
        val uris = HashMap<String, GeniClass10ValueType>()
        getParentUris(LdmUris.IPADDRESS_0, uris)
        getParentUris(LdmUris.IPADDRESS_1, uris)
        getParentUris(LdmUris.IPADDRESS_2, uris)
        getParentUris(LdmUris.IPADDRESS_3, uris)

        setLdmRequest(LdmUris.IPADDRESS_0, uris, 1f)
        setLdmRequest(LdmUris.IPADDRESS_1, uris, 0f)
        setLdmRequest(LdmUris.IPADDRESS_2, uris, 0f)
        setLdmRequest(LdmUris.IPADDRESS_3, uris, 0f)

        val rs = LdmRequestSet()
        for ((key, classVal) in uris) {
            rs.setObject(LdmUriImpl(key), classVal as GeniClass10Value)
        }
        rs.setNoPiggyBackPoll(true)

        // Send it to the Pump
        gc.sendRequestSet(rs,object : GuiContext.RequestSetStatusAdapter() {
            override fun delivered() {
                setDHCPToPump(checked, toggle)
            }
        }
        )
    }

    /**
     * A new EthernetPairingHandler is made for each of the four parts, and the parts are joined
     * with colons: parts a, b, c, d give "a:b:c:d". The result equals "00:00:00:00" only if every
     * part renders as "00".
     */
    val validIPAddress: String
        get() {
            val ip0 = EthernetPairingHandler().getIpAddress0(gc)
            val ip1 = EthernetPairingHandler().getIpAddress1(gc)
            val ip2 = EthernetPairingHandler().getIpAddress2(gc)
            val ip3 = EthernetPairingHandler().getIpAddress3(gc)
            return "$ip0:$ip1:$ip2:$ip3"
        }

    /**
     * This setter and the next three copy text that PortNumberHandler builds from the given
     * measurements; they parse nothing themselves.
     */
    fun setTCPPortNumber(tcpPortNumber: TextView, currentMeasurements: LdmValues) {
        tcpPortNumber.text = PortNumberHandler.getInstance().getTCPValue(currentMeasurements)
    }

    fun setupIPAddress(ipAddress: TextView, currentMeasurements: LdmValues) {
        ipAddress.text = PortNumberHandler.getInstance().getInitialIPAddress(currentMeasurements)
    }

    fun setSubNetMask(subNetMask: TextView, currentMeasurements: LdmValues) {
        subNetMask.text = PortNumberHandler.getInstance().getInitialSubnetMask(currentMeasurements)
    }

    fun setGateWay(gateWay: TextView, currentMeasurements: LdmValues) {
        gateWay.text = PortNumberHandler.getInstance().getInitialGateWay(currentMeasurements)
    }

    /**
     * Setting isChecked from code does not fire the click listener, so loading the stored state
     * sends nothing to the pump.
     */
    fun setDHCP(useDec: ToggleButton, currentMeasurements: LdmValues) {
        val dhcpStatus = PortNumberHandler.getInstance().getDHCP(currentMeasurements)
        if (dhcpStatus) SetPointUtil.AssistUriKeyValue[LdmUris.DHCP] = "1" else SetPointUtil.AssistUriKeyValue[LdmUris.DHCP] = "0"
        useDec.isChecked = dhcpStatus
    }

    override fun onBackPressed(): Boolean {
        return false
    }

    /**
     * Besides the base URIs, the root widget requests the Ethernet IPv4 and Modbus TCP setting
     * parent groups.
     */
    override fun addUrisForRootWidget(valueGroup: LdmValueGroup) {
        super.addUrisForRootWidget(valueGroup)
        valueGroup.addChild(LdmUris.MIXIT_ETHERNET_IPV4_PARENT)
        valueGroup.addChild(LdmUris.MIXIT_MODBUS_TCP_SETTING_PARENT)
    }


    /**
     * If the current DHCP value is null, nothing is sent, enableNextButton is left alone and the
     * toggle keeps the user's new state.
     */
    fun setDHCPToPump(dchpStatus: Boolean, view: ToggleButton) {

        // Prepare a request set
        val rs = LdmRequestSet()
        val dhcpUri = LdmUris.DHCP
        val dhcpValue = gc.currentMeasurements.getValue(LdmUris.DHCP)
        if (dhcpValue != null) {
            enableNextButton = false
            // The two branches differ only in the third argument, 1 or 0, and record the same
            // value as "1" or "0" in AssistUriKeyValue.
            val classVal = dhcpValue as GeniClass10ValueType

            // 2. Update Value based upon checked/un-checked Toggle Button.
            if (dchpStatus) {
                classVal.updateDataValueToParent(14, 0, 1, 8)
                SetPointUtil.AssistUriKeyValue[LdmUris.DHCP] = "1"
            } else {
                classVal.updateDataValueToParent(14, 0, 0, 8)
                SetPointUtil.AssistUriKeyValue[LdmUris.DHCP] = "0"
            }


            // 3. Fill request Set.
            rs.setObject(dhcpUri, classVal)

            // 4. Poll the ethernet and DHCP values after sending.
            rs.setNoPiggyBackPoll(true)
            // The poll group from refreshURI reads the Ethernet, Modbus TCP and DHCP values back
            // after the write.
            val valueGroup = LdmValueGroupImpl()
            valueGroup.addChildren(*refreshURI().toTypedArray())
            rs.setPollGroup(valueGroup)

            gc.sendRequestSet(rs, object : GuiContext.RequestSetStatusAdapter() {
                override fun delivered() {
                    // After a 500 ms delay, the toggle is set to the requested state and the next
                    // step is allowed again.
                    val handler = Handler()
                    handler.postDelayed({
                        view.isChecked = dchpStatus
                        enableNextButton = true
                    }, 500)
                }

                // On rejection, timeout or cancellation, the next step is allowed again but the
                // toggle keeps the state the user clicked. The timeout handler keeps the base
                // class's return value.
                override fun rejected() {
                    enableNextButton = true
                }

                override fun handleTimeOut(): Boolean {
                    enableNextButton = true
                    return super.handleTimeOut()
                }

                override fun cancelled() {
                    enableNextButton = true
                }
            })
        }
    }

    /**
     * A new list is built on every call, in the order IPv4 parent, Modbus TCP setting parent,
     * DHCP.
     */
    fun refreshURI(): List<LdmUri> {
        val refreshUris: MutableList<LdmUri> = ArrayList()
        refreshUris.add(LdmUris.MIXIT_ETHERNET_IPV4_PARENT)
        refreshUris.add(LdmUris.MIXIT_MODBUS_TCP_SETTING_PARENT)
        refreshUris.add(LdmUris.DHCP)
        return refreshUris
    }

}
