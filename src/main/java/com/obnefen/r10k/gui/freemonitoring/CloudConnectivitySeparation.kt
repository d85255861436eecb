/*
 * Decides, on entry, which free-monitoring screen to show from the device's Ethernet state. It
 * refreshes GENI state, then reads the link status, DNS domain name and four IPv4 octets from the
 * current measurements. If a link and an address are present, it hands control to
 * MonitorRandomNoGeneration; otherwise it opens FreeMonitoringSetup on the cloud connection
 * settings screen. As root widget it registers the link-status and DNS URIs it reads.
 */
package com.obnefen.r10k.gui.freemonitoring

import com.obnefen.r10k.R10kActionBar
import com.obnefen.r10k.R10kHomeScreen
import com.obnefen.r10k.gui.GuiContext
import com.obnefen.r10k.gui.GuiWidget
import com.obnefen.r10k.gui.RefreshKind
import com.obnefen.r10k.gui.mixit.util.Utils
import com.obnefen.r10k.ldm.LdmUri
import com.obnefen.r10k.ldm.LdmUris
import com.obnefen.r10k.ldm.LdmValue
import com.obnefen.r10k.ldm.LdmValueGroup
import com.obnefen.r10k.ldm.LdmValues
import com.obnefen.r10k.ldm.geni.GeniClass10ValueType

class CloudConnectivitySeparation(gc: GuiContext, name: String, id: Int) : GuiWidget(gc, name, id) {
    override fun getAppKind(): App {
        return App.REMOTE
    }

    override fun getActionBar(defBar: R10kActionBar): R10kActionBar {
        defBar.clear()
        return defBar
    }

    /**
     * Always redirects to another widget and returns true, so this widget shows nothing itself.
     * doUpdateGeniState is called before the link and address reads below.
     * R10kHomeScreen.initialSetupUnit is true only during the check and is reset to false on both
     * paths.
     */
    override fun overrideEnterwidget(): Boolean {
        R10kHomeScreen.initialSetupUnit = true
        gc.doUpdateGeniState()
        // Both must hold: a nonzero link status, and a non-empty domain name together with an IP
        // that is not the all-"00" pattern.
        if (ethernetLinkStatus() != 0 && isIPAddressDomainNameAvailable) {
            R10kHomeScreen.initialSetupUnit = false
            Utils.getInstance().setConnectivityStatusOfEthernet(true)
            gc.enterGuiWidget(MonitorRandomNoGeneration(gc, this.name, this.id))
        } else {
            R10kHomeScreen.initialSetupUnit = false
            gc.enterGuiWidget(
                FreeMonitoringSetup(
                    gc,
                    this.name,
                    this.id,
                    FreeMonitoringConstants.CLOUD_CONNECTION_SETTINGS_SCREEN
                )
            )
        }

        return true
    }

    /**
     * True only when the DNS domain-name value is a GeniClass10ValueType whose bytes yield a
     * non-empty name and validIPAddress differs from "00:00:00:00". A missing value, another type
     * or a short byte array gives false.
     */
    val isIPAddressDomainNameAvailable: Boolean
        get() {
            val currentMeasurements = gc.currentMeasurements
            val measure: LdmValue? = currentMeasurements.getValue(LdmUris.MIXIT_DNS_DOMAIN_NAME)
            if (measure is GeniClass10ValueType) {
                val measObjectBytes = measure.dataObject.objectDataBytes
                val domainName: String? = EthernetPairingHandler.getInstance().getDomainName(measObjectBytes)
                if (domainName != null && domainName.isNotEmpty() && validIPAddress != "00:00:00:00") {
                    return true
                }
            }

            return false
        }

    /**
     * Joins the four DNS octets with colons, each rendered "00" when zero or missing. An unset
     * address therefore becomes "00:00:00:00", and octets 192, 168, 0, 5 give "192:168:00:5".
     */
    val validIPAddress :String
        get() {
            val gatherDtTIme = EthernetPairingHandler.getInstance()
            val ipaddress1 = gatherDtTIme.geIpv4_address0(gc).toString()
            val ipaddress2 = gatherDtTIme.geIpv4_address1(gc).toString()
            val ipaddress3 = gatherDtTIme.geIpv4_address2(gc).toString()
            val ipaddress4 = gatherDtTIme.geIpv4_address3(gc).toString()
            return ipaddress1 + ":" + ipaddress2 + ":" + ipaddress3 + ":" + ipaddress4
        }

    /**
     * Returns the scaled link-status value truncated to Int, or 0 when the measurement is absent;
     * the entry check treats any nonzero value as link up.
     */
    fun ethernetLinkStatus(): Int {
        var lStatus = 0
        val measureLink = gc.currentMeasurements.getMeasure(LdmUris.ETHERNET_LINK_STATUS)
        if (measureLink != null) {
            lStatus = measureLink.scaledValue.toInt()
        }
        return lStatus
    }

    override fun addUrisForRootWidget(valueGroup: LdmValueGroup?) {
        super.addUrisForRootWidget(valueGroup)
        // ETHERNET_LINK_STATUS feeds ethernetLinkStatus, and MIXIT_DNS_PARENT is registered
        // alongside it; the list is cleared only after addUriList has taken it.
        val uris: MutableList<LdmUri?>? = ArrayList<LdmUri?>()
        uris!!.add(LdmUris.ETHERNET_LINK_STATUS)
        uris.add(LdmUris.MIXIT_DNS_PARENT)
        addUriList(valueGroup, uris)
        uris.clear()
    }

    override fun valueNotificationAsRootWidget(
        measurements: LdmValues?,
        rk: RefreshKind?
    ) {
        ethernetLinkStatus()
    }
}
