/*
 * Reads network and BACnet settings and turns them into display strings. The get* methods take an
 * LdmValues snapshot, look up a measure by LdmUris key and cut its scaledValue to Int, using "0"
 * for a missing address octet or "-" for a missing number. The port* and foreign* methods read
 * AssistUriKeyValue instead, print stored values with toString, and treat the text "null" as
 * absent. Device name and location come from the shared GeniClass10ValueType375 instance, which
 * getDeviceName fills before reading. Other helpers enable or grey out a navigation TextView, and
 * validate IP strings and subnet masks.
 */
package com.obnefen.r10k.gui.mixit.setpoint.modbustcp

import android.content.Context
import android.graphics.PorterDuff.Mode.SRC_IN
import android.graphics.PorterDuffColorFilter
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat.getColor
import com.soldarel.go.R
import com.obnefen.r10k.gui.GuiContext
import com.obnefen.r10k.gui.mixit.setpoint.SetPointUtil.AssistUriKeyValue
import com.obnefen.r10k.ldm.GeniClass10ValueType375
import com.obnefen.r10k.ldm.LdmUris
import com.obnefen.r10k.ldm.LdmUris.DHCP
import com.obnefen.r10k.ldm.LdmUris.FOREIGN_DEVICE_SETTING_ENABLE
import com.obnefen.r10k.ldm.LdmUris.FOREIGN_IP_ADDRESS_0
import com.obnefen.r10k.ldm.LdmUris.FOREIGN_IP_ADDRESS_1
import com.obnefen.r10k.ldm.LdmUris.FOREIGN_IP_ADDRESS_2
import com.obnefen.r10k.ldm.LdmUris.FOREIGN_IP_ADDRESS_3
import com.obnefen.r10k.ldm.LdmUris.FOREIGN_REGISTER_TIME
import com.obnefen.r10k.ldm.LdmUris.FOREIGN_UDP_PORT
import com.obnefen.r10k.ldm.LdmUris.FOREIGN_UDP_PORT_NUMBER
import com.obnefen.r10k.ldm.LdmUris.GATEWAY_0
import com.obnefen.r10k.ldm.LdmUris.GATEWAY_1
import com.obnefen.r10k.ldm.LdmUris.GATEWAY_2
import com.obnefen.r10k.ldm.LdmUris.GATEWAY_3
import com.obnefen.r10k.ldm.LdmUris.IPADDRESS_0
import com.obnefen.r10k.ldm.LdmUris.IPADDRESS_1
import com.obnefen.r10k.ldm.LdmUris.IPADDRESS_2
import com.obnefen.r10k.ldm.LdmUris.IPADDRESS_3
import com.obnefen.r10k.ldm.LdmUris.MIXIT_BACNET_CFG_PARENT
import com.obnefen.r10k.ldm.LdmUris.MIXIT_BACNET_DEVICE_LOCATION
import com.obnefen.r10k.ldm.LdmUris.MIXIT_BACNET_DEVICE_NAME
import com.obnefen.r10k.ldm.LdmUris.MIXIT_BACNET_DEVICE_NO_SELECT
import com.obnefen.r10k.ldm.LdmUris.MIXIT_BACNET_DEVICE_NO_VALUE
import com.obnefen.r10k.ldm.LdmUris.MIXIT_MODBUS_TCP_PORT
import com.obnefen.r10k.ldm.LdmUris.PRIMARY_DNS_0
import com.obnefen.r10k.ldm.LdmUris.PRIMARY_DNS_1
import com.obnefen.r10k.ldm.LdmUris.PRIMARY_DNS_2
import com.obnefen.r10k.ldm.LdmUris.PRIMARY_DNS_3
import com.obnefen.r10k.ldm.LdmUris.SUBNET_MASK_0
import com.obnefen.r10k.ldm.LdmUris.SUBNET_MASK_1
import com.obnefen.r10k.ldm.LdmUris.SUBNET_MASK_2
import com.obnefen.r10k.ldm.LdmUris.SUBNET_MASK_3
import com.obnefen.r10k.ldm.LdmValue
import com.obnefen.r10k.ldm.LdmValues
import com.obnefen.r10k.ldm.geni.GeniClass10ValueType

/**
 * Has no per-instance state, so the shared instance from getInstance can be used from any screen.
 * Every value is read fresh on each call.
 */
class PortNumberHandler {

    /**
     * toInt drops the fraction toward zero, so a scaled value of 502.0 or 502.9 both give "502". A
     * missing measure gives "-" rather than a number, so callers must not parse the result
     * blindly.
     */
    fun getTCPValue(currentMeasurements: LdmValues): String {
        val tcpPort = currentMeasurements.getMeasure(LdmUris.MIXIT_MODBUS_TCP_PORT)
        return if (tcpPort != null) {
            val value = tcpPort.scaledValue.toInt()
            value.toString()
        } else "-"
    }

    fun getInitialIPAddress(currentMeasurements: LdmValues): String {
        val ip1LdmMeasure = currentMeasurements.getMeasure(LdmUris.IPADDRESS_0)
        val ip2LdmMeasure = currentMeasurements.getMeasure(LdmUris.IPADDRESS_1)
        val ip3LdmMeasure = currentMeasurements.getMeasure(LdmUris.IPADDRESS_2)
        val ip4LdmMeasure = currentMeasurements.getMeasure(LdmUris.IPADDRESS_3)

        val nodeIP1 = if (ip1LdmMeasure != null) {
            ip1LdmMeasure.scaledValue.toInt().toString()
        } else "0"

        val nodeIP2 = if (ip2LdmMeasure != null) {
            ip2LdmMeasure.scaledValue.toInt().toString()
        } else "0"

        val nodeIP3 = if (ip3LdmMeasure != null) {
            ip3LdmMeasure.scaledValue.toInt().toString()
        } else "0"

        val nodeIP4 = if (ip4LdmMeasure != null) {
            ip4LdmMeasure.scaledValue.toInt().toString()
        } else "0"

        return "$nodeIP1.$nodeIP2.$nodeIP3.$nodeIP4"
    }

    /**
     * Builds the same four-octet string as getInitialIPAddress from GATEWAY_0..3, with a missing
     * octet shown as "0".
     */
    fun getInitialGateWay(currentMeasurements: LdmValues): String {
        val gateWay1LdmMeasure = currentMeasurements.getMeasure(LdmUris.GATEWAY_0)
        val gateWay2LdmMeasure = currentMeasurements.getMeasure(LdmUris.GATEWAY_1)
        val gateWay3LdmMeasure = currentMeasurements.getMeasure(LdmUris.GATEWAY_2)
        val gateWay4LdmMeasure = currentMeasurements.getMeasure(LdmUris.GATEWAY_3)

        val nodeGateWay1 = if (gateWay1LdmMeasure != null) {
            val gateWay1 = gateWay1LdmMeasure.scaledValue
            gateWay1.toInt().toString()
        } else "0"

        val nodeGateWay2 = if (gateWay2LdmMeasure != null) {
            val gateWay2 = gateWay2LdmMeasure.scaledValue
            gateWay2.toInt().toString()
        } else "0"

        val nodeGateWay3 = if (gateWay3LdmMeasure != null) {
            val gateWay3 = gateWay3LdmMeasure.scaledValue
            gateWay3.toInt().toString()
        } else "0"

        val nodeGateWay4 = if (gateWay4LdmMeasure != null) {
            val gateWay4 = gateWay4LdmMeasure.scaledValue
            gateWay4.toInt().toString()
        } else "0"

        return "$nodeGateWay1.$nodeGateWay2.$nodeGateWay3.$nodeGateWay4"
    }

    /**
     * Joins PRIMARY_DNS_0..3 into dotted form in key order, with "0" for each octet that has no
     * measure.
     */
    fun getInitialDNSServer(currentMeasurements: LdmValues): String {
        val dnsServer1LdmMeasure = currentMeasurements.getMeasure(LdmUris.PRIMARY_DNS_0)
        val dnsServer2LdmMeasure = currentMeasurements.getMeasure(LdmUris.PRIMARY_DNS_1)
        val dnsServer3LdmMeasure = currentMeasurements.getMeasure(LdmUris.PRIMARY_DNS_2)
        val dnsServer4LdmMeasure = currentMeasurements.getMeasure(LdmUris.PRIMARY_DNS_3)

        val nodeDNS1 = if (dnsServer1LdmMeasure != null) {
            val dnsServer1 = dnsServer1LdmMeasure.scaledValue
            dnsServer1.toInt().toString()
        } else "0"

        val nodeDNS2 = if (dnsServer2LdmMeasure != null) {
            val dnsServer2 = dnsServer2LdmMeasure.scaledValue
            dnsServer2.toInt().toString()
        } else "0"

        val nodeDNS3 = if (dnsServer3LdmMeasure != null) {
            val dnsServer3 = dnsServer3LdmMeasure.scaledValue
            dnsServer3.toInt().toString()
        } else "0"

        val nodeDNS4 = if (dnsServer4LdmMeasure != null) {
            val dnsServer4 = dnsServer4LdmMeasure.scaledValue
            dnsServer4.toInt().toString()
        } else "0"

        return "$nodeDNS1.$nodeDNS2.$nodeDNS3.$nodeDNS4"
    }

    /**
     * Joins SUBNET_MASK_0..3 into dotted form. The result can be passed to isInValidSubnetMask,
     * because every part is a plain decimal integer.
     */
    fun getInitialSubnetMask(currentMeasurements: LdmValues): String {
        val subnetMask1LdmMeasure = currentMeasurements.getMeasure(LdmUris.SUBNET_MASK_0)
        val subnetMask2LdmMeasure = currentMeasurements.getMeasure(LdmUris.SUBNET_MASK_1)
        val subnetMask3LdmMeasure = currentMeasurements.getMeasure(LdmUris.SUBNET_MASK_2)
        val subnetMask4LdmMeasure = currentMeasurements.getMeasure(LdmUris.SUBNET_MASK_3)

        val nodeSubnetMask1 = if (subnetMask1LdmMeasure != null) {
            val subnetMask1 = subnetMask1LdmMeasure.scaledValue
            subnetMask1.toInt().toString()
        } else "0"

        val nodeSubnetMask2 = if (subnetMask2LdmMeasure != null) {
            val subnetMask2 = subnetMask2LdmMeasure.scaledValue
            subnetMask2.toInt().toString()
        } else "0"

        val nodeSubnetMask3 = if (subnetMask3LdmMeasure != null) {
            val subnetMask3 = subnetMask3LdmMeasure.scaledValue
            subnetMask3.toInt().toString()
        } else "0"

        val nodeSubnetMask4 = if (subnetMask4LdmMeasure != null) {
            val subnetMask4 = subnetMask4LdmMeasure.scaledValue
            subnetMask4.toInt().toString()
        } else "0"

        return "$nodeSubnetMask1.$nodeSubnetMask2.$nodeSubnetMask3.$nodeSubnetMask4"
    }

    /**
     * True only when the scaled value truncates to exactly 1. For example, 1.0 and 1.9 give true,
     * while 0, 2 or a missing measure give false.
     */
    fun getDHCP(currentMeasurements: LdmValues): Boolean {

        val dHCPStatusLdmMeasure = currentMeasurements.getMeasure(LdmUris.DHCP)
        return if (dHCPStatusLdmMeasure != null) {
            val scaledValue = dHCPStatusLdmMeasure.scaledValue
            scaledValue.toInt() == 1
        } else false
    }

    /**
     * When isDisable is true, the view is made clickable and enabled and tinted black_grey. When
     * it is false, it is made unclickable and disabled and tinted overview_disabled_font. The text
     * colour and every compound drawable get the same colour, so the arrow icon matches the label.
     */
    fun setTextViewDrawableColor(isDisable : Boolean , context: Context,  mNextNavigationButton: LinearLayout){
        val unChangeIconTextView  = mNextNavigationButton.findViewById<TextView>(R.id.security_button_goright)
        unChangeIconTextView.isClickable = isDisable
        unChangeIconTextView.isEnabled = isDisable
        unChangeIconTextView.setTextColor(if (isDisable ) getColor(context, R.color.black_grey)  else getColor(context, R.color.overview_disabled_font))
        // compoundDrawables holds four slots (start, top, end, bottom), and unused ones are null,
        // hence the safe call. SRC_IN keeps each drawable's shape but replaces its colours with
        // the tint.
        unChangeIconTextView.compoundDrawables.forEach {
            it?.colorFilter = PorterDuffColorFilter(getColor(unChangeIconTextView.context
                    , if (isDisable ) R.color.black_grey else R.color.overview_disabled_font), SRC_IN)
        }
    }


    /**
     * Reads back the enabled flag that setTextViewDrawableColor set on the same
     * security_button_goright view. It returns that view's isEnabled.
     */
    fun getTextViewStatus(mNextNavigationButton: LinearLayout): Boolean {
        val unChangeIconTextView  = mNextNavigationButton.findViewById<TextView>(R.id.security_button_goright)
        return unChangeIconTextView.isEnabled
    }

    companion object {
        /**
         * Every caller shares the one HOLDER instance.
         */
        fun getInstance(): PortNumberHandler = HOLDER.INSTANCE
    }

    /**
     * A Kotlin object is created on first access, so INSTANCE is built lazily and only once, even
     * with concurrent callers.
     */
    private object HOLDER {
        val INSTANCE = PortNumberHandler()
    }

    fun isValidIP(ip : String?) : Boolean{
        return if (ip != null && ip != "0.0.0.0"){
            PortNumberWidget.mIPPattern.matcher(ip).matches()
        }else{
            false
        }
    }

    /**
     * Only the first octet is checked for "null". If it has a value, all four stored values are
     * joined with their toString forms, so the octets appear exactly as stored, not cut to Int.
     */
    fun portIPAddress(): String {
        return if ((AssistUriKeyValue.get(IPADDRESS_0)).toString()=="null") "0.0.0.0"  else  AssistUriKeyValue.get(IPADDRESS_0).toString() + "." + AssistUriKeyValue.get(IPADDRESS_1).toString() + "." + AssistUriKeyValue.get(IPADDRESS_2).toString() + "." + AssistUriKeyValue.get(IPADDRESS_3).toString()
    }

    fun portSubNetMask(): String {
        return if ((AssistUriKeyValue.get(SUBNET_MASK_0)).toString()=="null") "0.0.0.0" else AssistUriKeyValue.get(SUBNET_MASK_0).toString()  + "." + AssistUriKeyValue.get(SUBNET_MASK_1).toString() + "." + AssistUriKeyValue.get(SUBNET_MASK_2).toString() + "." + AssistUriKeyValue.get(SUBNET_MASK_3).toString()
    }

    fun portGateway(): String {
        return if ((AssistUriKeyValue.get(GATEWAY_0)).toString()=="null") "0.0.0.0"
            else AssistUriKeyValue.get(GATEWAY_0).toString()  + "." + AssistUriKeyValue.get(GATEWAY_1).toString() + "." + AssistUriKeyValue.get(GATEWAY_2).toString() + "." + AssistUriKeyValue.get(GATEWAY_3).toString()
    }

    fun portDnsServer(): String {
        return if ((AssistUriKeyValue.get(PRIMARY_DNS_0)).toString()=="null") "0.0.0.0"
        else AssistUriKeyValue.get(PRIMARY_DNS_0).toString()  + "." + AssistUriKeyValue.get(PRIMARY_DNS_1).toString() + "." + AssistUriKeyValue.get(PRIMARY_DNS_2).toString() + "." + AssistUriKeyValue.get(PRIMARY_DNS_3).toString()
    }


    /**
     * Returns the stored TCP port as text, or "-" when nothing is stored. Unlike getTCPValue, it
     * does not cut the value to Int.
     */
    fun portTCP(): String {
        return if ((AssistUriKeyValue.get(MIXIT_MODBUS_TCP_PORT)).toString()=="null") "-"
        else AssistUriKeyValue.get(MIXIT_MODBUS_TCP_PORT).toString()
    }

    /**
     * Falls back to "0" rather than "-", matching the false default of getDHCP.
     */
    fun portDHCP(): String {
        return if ((AssistUriKeyValue.get(DHCP)).toString()=="null")  "0"
        else AssistUriKeyValue.get(DHCP).toString()
    }


    /**
     * Same rule as getDHCP, applied to MIXIT_BACNET_DEVICE_NO_SELECT: true only when the value
     * truncates to 1.
     */
    fun getCustomDeviceObjectInstance(currentMeasurements: LdmValues): Boolean {
        val customDeviceObjectInstance = currentMeasurements.getMeasure(MIXIT_BACNET_DEVICE_NO_SELECT)
        return if (customDeviceObjectInstance != null) {
            val scaledValue = customDeviceObjectInstance.scaledValue
            scaledValue.toInt() == 1
        } else false
    }

    /**
     * Truncated integer text of FOREIGN_UDP_PORT_NUMBER, or "-" if that measure is absent.
     */
    fun getForeignPortNumber(currentMeasurements: LdmValues): String {
        val foreignPortNumber = currentMeasurements.getMeasure(FOREIGN_UDP_PORT_NUMBER)
        return if (foreignPortNumber != null) {
            val value = foreignPortNumber.scaledValue.toInt()
            value.toString()
        } else "-"
    }

    /**
     * True only when FOREIGN_DEVICE_SETTING_ENABLE truncates to 1. A missing measure counts as
     * false.
     */
    fun getForeignDeviceSettingsEnableMode(currentMeasurements: LdmValues): Boolean {
        val foreignDeviceSettingsEnableMode = currentMeasurements.getMeasure(FOREIGN_DEVICE_SETTING_ENABLE)
        return if (foreignDeviceSettingsEnableMode != null) {
            val scaledValue = foreignDeviceSettingsEnableMode.scaledValue
            scaledValue.toInt() == 1
        } else false
    }

    /**
     * Four-octet dotted string from FOREIGN_IP_ADDRESS_0..3, with "0" for each absent octet, as in
     * getInitialIPAddress.
     */
    fun getForeignIPAddress(currentMeasurements: LdmValues): String {

        val foreignIPAddress1 = currentMeasurements.getMeasure(FOREIGN_IP_ADDRESS_0)
        val foreignIPAddress2 = currentMeasurements.getMeasure(FOREIGN_IP_ADDRESS_1)
        val foreignIPAddress3 = currentMeasurements.getMeasure(FOREIGN_IP_ADDRESS_2)
        val foreignIPAddress4 = currentMeasurements.getMeasure(FOREIGN_IP_ADDRESS_3)

        val foreignNodeIPAddress1 = if (foreignIPAddress1 != null) {
            val IPAddress1 = foreignIPAddress1.scaledValue
            IPAddress1.toInt().toString()
        } else "0"

        val foreignNodeIPAddress2 = if (foreignIPAddress2 != null) {
            val IPAddress2 = foreignIPAddress2.scaledValue
            IPAddress2.toInt().toString()
        } else "0"

        val foreignNodeIPAddress3 = if (foreignIPAddress3 != null) {
            val IPAddress3 = foreignIPAddress3.scaledValue
            IPAddress3.toInt().toString()
        } else "0"

        val foreignNodeIPAddress4 = if (foreignIPAddress4 != null) {
            val IPAddress4 = foreignIPAddress4.scaledValue
            IPAddress4.toInt().toString()
        } else "0"

        return "$foreignNodeIPAddress1.$foreignNodeIPAddress2.$foreignNodeIPAddress3.$foreignNodeIPAddress4"
    }

    /**
     * Truncated integer text of FOREIGN_UDP_PORT, or "-" when absent.
     */
    fun getForeignUDPPort(currentMeasurements: LdmValues): String {
        val foreignUDPPort = currentMeasurements.getMeasure(FOREIGN_UDP_PORT)
        return if (foreignUDPPort != null) {
            val value = foreignUDPPort.scaledValue.toInt()
            value.toString()
        } else "-"
    }

    /**
     * Truncated integer text of FOREIGN_REGISTER_TIME, or "-" when absent.
     */
    fun getForeignRegisterTime(currentMeasurements: LdmValues): String {
        val foreignRegisterTime = currentMeasurements.getMeasure(FOREIGN_REGISTER_TIME)
        return if (foreignRegisterTime != null) {
            val value = foreignRegisterTime.scaledValue.toInt()
            value.toString()
        } else "-"
    }

    /**
     * An empty string or the text "null" both give "-". Every ".0" in the text is removed, so a
     * stored 1.0 shows as "1".
     */
    fun portCustomDeviceObjectInstance(): String {
        val value =AssistUriKeyValue.get(MIXIT_BACNET_DEVICE_NO_SELECT).toString()
        return if (value.isEmpty() || value == "null") "-" else  value.replace(".0", "")
    }

    /**
     * Stored value of FOREIGN_UDP_PORT_NUMBER as text, or "-" when it prints as "null".
     */
    fun foreignUDPPortNumber(): String {
        return if ((AssistUriKeyValue.get(FOREIGN_UDP_PORT_NUMBER)).toString()=="null") "-"
        else AssistUriKeyValue.get(FOREIGN_UDP_PORT_NUMBER).toString()
    }

    fun foreignUDPPort(): String {
        return if ((AssistUriKeyValue.get(FOREIGN_UDP_PORT)).toString()=="null") "-"
        else AssistUriKeyValue.get(FOREIGN_UDP_PORT).toString()
    }

    /**
     * Falls back to "0", in line with the false default of getForeignDeviceSettingsEnableMode.
     */
    fun portForeignDeviceSettingsMode(): String {
        return if ((AssistUriKeyValue.get(FOREIGN_DEVICE_SETTING_ENABLE)).toString()=="null") "0"
        else AssistUriKeyValue.get(FOREIGN_DEVICE_SETTING_ENABLE).toString()
    }

    /**
     * Only the FOREIGN_IP_ADDRESS_0 entry is tested for "null". If it is set, all four stored
     * parts are joined with dots.
     */
    fun portForeignIPAddress(): String {
        return if ((AssistUriKeyValue.get(FOREIGN_IP_ADDRESS_0)).toString()=="null") "0.0.0.0"
        else AssistUriKeyValue.get(FOREIGN_IP_ADDRESS_0).toString() + "." + AssistUriKeyValue.get(FOREIGN_IP_ADDRESS_1).toString() + "."  + AssistUriKeyValue.get(FOREIGN_IP_ADDRESS_2).toString() + "."  + AssistUriKeyValue.get(FOREIGN_IP_ADDRESS_3).toString()
    }

    fun portForeignRegisterNumber(): String {
        return if ((AssistUriKeyValue.get(FOREIGN_REGISTER_TIME)).toString()=="null") "-"
        else AssistUriKeyValue.get(FOREIGN_REGISTER_TIME).toString()
    }

    /**
     * Stored MIXIT_BACNET_DEVICE_NAME as text, or "-" when it prints as "null". Whitespace is not
     * trimmed here, unlike getDeviceName.
     */
    fun portDeviceName(): String {
        return if ((AssistUriKeyValue.get(MIXIT_BACNET_DEVICE_NAME)).toString()=="null") "-"
        else AssistUriKeyValue.get(MIXIT_BACNET_DEVICE_NAME).toString()
    }

    fun portDeviceLocation(): String {
        return if ((AssistUriKeyValue.get(MIXIT_BACNET_DEVICE_LOCATION)).toString()=="null") "-"
        else AssistUriKeyValue.get(MIXIT_BACNET_DEVICE_LOCATION).toString()
    }

    /**
     * Parses the MIXIT_BACNET_CFG_PARENT value into the shared GeniClass10ValueType375 only when
     * it is a GeniClass10ValueType. Otherwise, the name comes from whatever that shared instance
     * last held. A null or blank name gives "-", and any other name is trimmed.
     */
    fun getDeviceName(currentMeasurements: LdmValues) : String{
        val location: LdmValue = currentMeasurements.getValue(MIXIT_BACNET_CFG_PARENT)
        if (location is GeniClass10ValueType) {
            GeniClass10ValueType375.getInstance().parseData(location.dataObject)
        }
        val deviceName =  GeniClass10ValueType375.getInstance().deviceName
        return if (deviceName == null || deviceName.trim().isEmpty()) "-" else deviceName.trim()
    }

    /**
     * Does not parse anything itself. It reads the shared GeniClass10ValueType375, and within this
     * class only getDeviceName fills that object, so that call should come first. A null or blank
     * location gives "-".
     */
    fun getDeviceLocation() : String{
        val location = GeniClass10ValueType375.getInstance().deviceLocation
        return if (location == null || location.trim().isEmpty()) "-" else location.trim()
    }

    /**
     * Truncated integer text of MIXIT_BACNET_DEVICE_NO_VALUE, or "-" when absent.
     */
    fun getInstanceNumber(currentMeasurements: LdmValues) : String{
        val bacNetDeviceObjectInstance = currentMeasurements.getMeasure(MIXIT_BACNET_DEVICE_NO_VALUE)
        return if (bacNetDeviceObjectInstance != null) {
            val value = bacNetDeviceObjectInstance.scaledValue.toInt()
            value.toString()
        } else "-"
    }

    /**
     * Prefers the stored value and strips ".0" from it, so 1234.0 gives "1234". When nothing is
     * stored, it falls back to the live measure through getInstanceNumber.
     */
    fun portInstanceNumber( gc: GuiContext) : String{

        return if ((AssistUriKeyValue.get(MIXIT_BACNET_DEVICE_NO_VALUE)).toString()=="null") getInstanceNumber( gc.currentMeasurements)
        else AssistUriKeyValue.get(MIXIT_BACNET_DEVICE_NO_VALUE).toString().replace(".0", "")
    }

    // A mask is invalid when a 1 bit follows a 0 bit anywhere in its four octets.
    fun isInValidSubnetMask( subnetMask: String) : Boolean {
        // Splits on literal dots. Integer.valueOf below throws NumberFormatException for any part
        // that is not a decimal integer, including an empty part from "255..0".
        val subnet = subnetMask.split("\\.".toRegex()).toTypedArray()
        // flag is declared outside the octet loop, so a 0 bit seen in one octet still counts when
        // a later octet has a 1 bit. This is what lets the check span octet boundaries.
        var flag = false
        // Despite its name, this becomes true when the mask is invalid, and it is the method's
        // result.
        var isValidSubnet = false
        for (subnetBlock in subnet) {
            // Left-pads the binary form to eight characters. For example, 192 gives "11000000" and
            // 15 gives "00001111". Values above 255 give longer strings, and only their first
            // eight characters are examined.
            val mask = String.format("%8s", Integer.toBinaryString(Integer.valueOf(subnetBlock))).replace(' ', '0')
            for (i in 0..7) {
                if (mask[i] == '0') {
                    flag = true
                } else if (flag) {
                    isValidSubnet = true
                    break
                }
            }
            // Stops at the first 1 found after a 0, since one such bit is enough to make the whole
            // mask invalid.
            if (isValidSubnet) break
        }
        return isValidSubnet
        }
    }
