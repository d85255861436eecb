package com.obnefen.r10k.reportv3

import android.content.Context
import com.soldarel.go.R
import com.obnefen.r10k.gui.GuiContext
import com.obnefen.r10k.gui.mixit.util.Utils
import com.obnefen.r10k.ldm.LdmMeasure
import com.obnefen.r10k.ldm.LdmUris
import com.obnefen.r10k.ldm.LdmValues
import com.obnefen.r10k.ldm.geni.LCLCDClass10Data
import com.obnefen.r10k.ldm.impl.LdmUriImpl
import com.obnefen.r10k.reportv3.model.RecyclerViewItems
import java.util.Locale

abstract class ReportJsonFormatter {

    companion object {

        fun gateWay0(gc: GuiContext): String {
            val gateway0 = gc.currentMeasurements.getMeasure(LdmUris.GATEWAY_0)
            // A missing measure is reported as "0". The scaled value is truncated to an Int before
            // formatting, and each octet getter below follows the same rule.
            val value = gateway0?.scaledValue?.toInt() ?: 0
            return value.toString()
        }

        fun subnetMask3(gc: GuiContext): String {
            val subnetMask3 = gc.currentMeasurements.getMeasure(LdmUris.SUBNET_MASK_3)
            val value = subnetMask3?.scaledValue?.toInt() ?: 0
            return value.toString()
        }

        fun subnetMask2(gc: GuiContext): String {
            val subnetMask2 = gc.currentMeasurements.getMeasure(LdmUris.SUBNET_MASK_2)
            val value = subnetMask2?.scaledValue?.toInt() ?: 0
            return value.toString()
        }

        fun subnetMask1(gc: GuiContext): String {
            val subnetMask1 = gc.currentMeasurements.getMeasure(LdmUris.SUBNET_MASK_1)
            val value = subnetMask1?.scaledValue?.toInt() ?: 0
            return value.toString()
        }

        fun subnetMask0(gc: GuiContext): String {
            val subnetMask0 = gc.currentMeasurements.getMeasure(LdmUris.SUBNET_MASK_0)
            val value = subnetMask0?.scaledValue?.toInt() ?: 0
            return value.toString()
        }

        fun ipAddress3(gc: GuiContext): String {
            val ipAddress3 = gc.currentMeasurements.getMeasure(LdmUris.IPADDRESS_3)
            val value = ipAddress3?.scaledValue?.toInt() ?: 0
            return value.toString()
        }

        fun ipAddress2(gc: GuiContext): String {
            val ipAddress2 = gc.currentMeasurements.getMeasure(LdmUris.IPADDRESS_2)
            val value = ipAddress2?.scaledValue?.toInt() ?: 0
            return value.toString()
        }

        fun ipAddress1(gc: GuiContext): String {
            val ipAddress1 = gc.currentMeasurements.getMeasure(LdmUris.IPADDRESS_1)
            val value = ipAddress1?.scaledValue?.toInt() ?: 0
            return value.toString()
        }

        fun ipAddress0(gc: GuiContext): String {
            val ipAddress0 = gc.currentMeasurements.getMeasure(LdmUris.IPADDRESS_0)
            val value = ipAddress0?.scaledValue?.toInt() ?: 0
            return value.toString()
        }

        fun dhcpStatus(gc: GuiContext): Int {
            val dhcpStatus = gc.currentMeasurements.getMeasure(LdmUris.DHCP)
            // A missing measure gives 0, so callers cannot tell a missing measure from a reported
            // 0.
            return dhcpStatus?.scaledValue?.toInt() ?: 0
        }

        fun getOutDoorTempSensor(gc: GuiContext): Int {
            // This measure is read without a null check, unlike the other getters.
            val electricConfig2048: LdmMeasure = gc.currentMeasurements.getMeasure(LdmUris.LCLCD_ELECTRIC_CONFIG_2048)
            val outdoorTemperatureSensor = electricConfig2048.scaledValue.toInt()
            // Code 1 maps to 1 and code 7 maps to 0. Any other code maps to -1.
            val temperatureSensor = when (outdoorTemperatureSensor) {
                1 -> 1 //NTC100k
                7 -> 0 //No temperature sensor installed
                else -> -1
            }
            return temperatureSensor
        }

        fun getMultiPumpModeValue(context: Context): String {
            val sTpMode: String
            sTpMode = when (Utils.getInstance().tpMode) {
                1 -> context.resources.getString(R.string.wn_connect_alternating_on_time)
                2 -> context.resources.getString(R.string.wn_connect_alternating_on_energy)
                3 -> context.resources.getString(R.string.assist_multipumpsetup_setup_type_tp_mode_cascade)
                4 -> context.resources.getString(R.string.assist_multipumpsetup_setup_type_tp_mode_backup)
                else -> "-"
            }
            return sTpMode
        }

        fun getTotalScheduledEvents(gc: GuiContext): Int {
            // Read the number of calendar schedule
            val nbrOfCalendarOverruledSchedules = LCLCDClass10Data.getUINT8(gc.getCurrentMeasurements(), LdmUris.MIXIT_MAIN, 1, 0)
            // Check the values of MIXIT_CALENDAR_OVERRULED_SCHEDULE_INTERVAL
            var countOfScheduledEvents = 0
            // The range is empty when the count is 0, so the result is then 0. Interval URIs are
            // numbered from 1, with the index appended directly to the path.
            for (tempI in 1..nbrOfCalendarOverruledSchedules) {
                val weekDays = LCLCDClass10Data.getUINT8(gc.getCurrentMeasurements(), LdmUriImpl("/mixit/calendar_overruled_schedule_interval" + tempI), 0, 0)
                // Only intervals whose first byte is non-zero are counted. Intervals with that
                // byte at zero are left out.
                if (weekDays != 0) countOfScheduledEvents++
            }
            return countOfScheduledEvents
        }

        fun glowPanAddress(status: LdmMeasure?): String {
            // toHexString gives at most eight digits, and padStart makes it exactly eight so all
            // four substrings are in range. For example 255 becomes "000000ff" and then
            // "00:00:00:FF". A missing measure gives "00:00:00:00".
            val sb = Integer.toHexString(status?.scaledValue?.toInt() ?: 0).padStart(8, '0')
            return String.format("%s:%s:%s:%s",
                    sb.substring(0, 2),
                    sb.substring(2, 4),
                    sb.substring(4, 6),
                    sb.substring(6, 8)).uppercase()
        }

        fun macAddress0(gc: GuiContext): String {
            val macAddress0 = gc.currentMeasurements.getMeasure(LdmUris.MIXIT_MAC_ADDRESS0)
            val value = macAddress0?.scaledValue?.toInt() ?: 0

            // Zero is returned as "00", which matches what padding "0" would give. Every MAC byte
            // is therefore at least two characters.
            val result = if (value == 0) {
                "00"
            } else {
                val macAddress = Integer.toHexString(value)
                appendZeroForSingleDigitMac(macAddress)
            }
            return result
        }

        fun macAddress1(gc: GuiContext): String {
            val macAddress0 = gc.currentMeasurements.getMeasure(LdmUris.MIXIT_MAC_ADDRESS1)
            val value = macAddress0?.scaledValue?.toInt() ?: 0

            val result = if (value == 0) {
                "00"
            } else {
                val macAddress = Integer.toHexString(value)
                appendZeroForSingleDigitMac(macAddress)
            }
            return result
        }

        fun macAddress2(gc: GuiContext): String {
            val macAddress0 = gc.currentMeasurements.getMeasure(LdmUris.MIXIT_MAC_ADDRESS2)
            val value = macAddress0?.scaledValue?.toInt() ?: 0

            val result = if (value == 0) {
                "00"
            } else {
                val macAddress = Integer.toHexString(value)
                appendZeroForSingleDigitMac(macAddress)
            }
            return result
        }

        fun macAddress3(gc: GuiContext): String {
            val macAddress0 = gc.currentMeasurements.getMeasure(LdmUris.MIXIT_MAC_ADDRESS3)
            val value = macAddress0?.scaledValue?.toInt() ?: 0

            val result = if (value == 0) {
                "00"
            } else {
                val macAddress = Integer.toHexString(value)
                appendZeroForSingleDigitMac(macAddress)
            }
            return result
        }

        fun macAddress4(gc: GuiContext): String {
            val macAddress0 = gc.currentMeasurements.getMeasure(LdmUris.MIXIT_MAC_ADDRESS4)
            val value = macAddress0?.scaledValue?.toInt() ?: 0

            val result = if (value == 0) {
                "00"
            } else {
                val macAddress = Integer.toHexString(value)
                appendZeroForSingleDigitMac(macAddress)
            }
            return result
        }

        fun macAddress5(gc: GuiContext): String {
            val macAddress0 = gc.currentMeasurements.getMeasure(LdmUris.MIXIT_MAC_ADDRESS5)
            val value = macAddress0?.scaledValue?.toInt() ?: 0
            val result = if (value == 0) {
                "00"
            } else {
                val macAddress = Integer.toHexString(value)
                appendZeroForSingleDigitMac(macAddress)
            }
            return result;
        }

        //     Adds 0 if the single digit is Hexa value
        private fun appendZeroForSingleDigitMac(macAddress: String): String {
            // Only a single hex digit gets a leading zero. For example 10 becomes "a" and then
            // "0A". Longer strings are only uppercased, so values above 255 stay longer than two
            // characters.
            return if (macAddress.length == 1) {
                ("0"+macAddress).uppercase()
            } else {
                macAddress.uppercase()
            }
        }

        fun addSensorTypeData(context: Context, values: ArrayList<RecyclerViewItems>, measurements: LdmValues) {
            val aPortValue = measurements.getMeasure(LdmUris.MIXIT_VALVE_FLOW_SENSOR)
            val aPortHardWareValue = measurements.getMeasure(LdmUris.MIXIT_VALVE_FLOW_SENSOR_SW)
            val bPortValue = measurements.getMeasure(LdmUris.MIXIT_VALVE_PRESSURE_SENSOR)
            val bPortHardWareValue = measurements.getMeasure(LdmUris.MIXIT_VALVE_PRESSURE_SENSOR_SW)
            val aPortSensorIdStr: String?
            val aPortSensorSWStr: String?
            val bPortSensorIdStr: String?
            val bPortSensorSWStr: String?
            // The sensor ids found on the two ports decide whether the rows are shown as read or swapped
            if (aPortValue.stringValue.lowercase(Locale.getDefault()).trim().contains("99515155")
                || bPortValue.stringValue.lowercase(Locale.getDefault()).trim().contains("99515158")) {
                aPortSensorIdStr = aPortValue.stringValue
                aPortSensorSWStr = aPortHardWareValue.stringValue
                bPortSensorIdStr = bPortValue.stringValue
                bPortSensorSWStr = bPortHardWareValue.stringValue
            } else if (aPortValue.stringValue.lowercase(Locale.getDefault()).trim().contains("99515158")
                || bPortValue.stringValue.lowercase(Locale.getDefault()).trim().contains("99515155")) {
                aPortSensorIdStr = bPortValue.stringValue
                aPortSensorSWStr = bPortHardWareValue.stringValue
                bPortSensorIdStr = aPortValue.stringValue
                bPortSensorSWStr = aPortHardWareValue.stringValue
            } else {
                // If neither port matches either id, all four rows show "-".
                aPortSensorIdStr = "-"
                aPortSensorSWStr = "-"
                bPortSensorIdStr = "-"
                bPortSensorSWStr = "-"
            }
            // Rows are always added in this order: A id, A software, B id, B software.
            addProductInfoData(values, aPortSensorIdStr!!, context.getString(R.string.a_port_sensor_id))
            addProductInfoData(values, aPortSensorSWStr!!, context.getString(R.string.a_port_sensor_sw))
            addProductInfoData(values, bPortSensorIdStr!!, context.getString(R.string.b_port_sensor_id))
            addProductInfoData(values, bPortSensorSWStr!!, context.getString(R.string.b_port_sensor_sw))
        }
    }
}
