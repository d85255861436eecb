package com.obnefen.r10k.reportv3

import android.content.Context
import com.obnefen.r10k.gui.GuiContext
import com.obnefen.r10k.gui.GuiWidget
import com.obnefen.r10k.gui.io.CIOClass
import com.obnefen.r10k.gui.mixit.util.Utils
import com.obnefen.r10k.ldm.LdmUris
import com.obnefen.r10k.ldm.LdmValues
import com.obnefen.r10k.reportv3.model.RecyclerViewItems
import com.obnefen.r10k.reportv3.model.ReportTextModel
import java.util.Locale

/**
 * Holds no state; every helper lives in the companion object and reads the current measurements
 * from the GuiContext it is given.
 */
abstract class ReportJsonFormatter {

    companion object {
        /**
         * Adds Product information data to the values ArrayList.
         *
         * @param values The ArrayList to which the data will be added.
         * @param prodValue The product value to be added.
         * @param key The key associated with the data.
         */
        private fun addProductInfoData(values: java.util.ArrayList<RecyclerViewItems>, prodValue: String, key: String) {
            // An empty value is shown as "-" so the report row never has a blank value cell.
            val textModel1 = ReportTextModel(key, if (prodValue == "") "-" else prodValue)
            values.add(textModel1)
        }

        /**
         * Returns the valve details.
         *
         * @param gc           The GuiContext containing LDM URIs.
         */
        private fun getValveDetail(gc: GuiContext): String {
            val mCurrentMeasurements = gc.getCurrentMeasurements()

            val ldmUri = LdmUris.MIXIT_VALVE_DETAILS

            //Gets current measurement with given ID.
            val measurement = mCurrentMeasurements.getMeasure(ldmUri)
            // Only the measure's string form is returned; the raw value is not looked at.
            return measurement.stringValue
        }

        /**
         * Returns the actuator details.
         *
         * @param gc             The GuiContext containing LDM URIs.
         */
        private fun getActuatorDetail(gc: GuiContext): String {
            val mCurrentMeasurements = gc.getCurrentMeasurements()
            val ldmUri = LdmUris.MIXIT_ACTUATOR_DETAILS

            //Gets current measurement with given ID.
            val measurement = mCurrentMeasurements.getMeasure(ldmUri)
            return measurement.stringValue
        }

        /**
         * Adds hardware revision data to the values ArrayList based on production level.
         *
         * @param context The context for accessing string resources.
         * @param values The ArrayList to which the data will be added.
         * @param measurements The Ldm Values contain all products as a measure
         */
        fun addHardwareRevision(context: Context?, values: java.util.ArrayList<RecyclerViewItems>, measurements: LdmValues) {
            val measure = measurements.getMeasure(LdmUris.PRODUCTION_LEVEL2)
            // A missing PRODUCTION_LEVEL2 measure becomes "", which falls through to the "-" row
            // in the final else.
            val productionLvl = measure?.stringValue ?: ""
            // The "V" separator is checked before "R", so a production level containing both
            // letters is split on "V".
            if (productionLvl != "" && productionLvl!!.contains("V")) {
                val hardwareRevText = GuiWidget.mapStringKeyToString(context, "productinfo.Hardware_revision")
                var data= "-"
                // For strings of four characters or fewer, a "V" or "R" is present but no revision
                // is cut out, so the row shows "-".
                if (productionLvl.length > 4) {
                    // The first four characters after the first "V" are the revision. For example,
                    // "P1V0102A" splits into ["P1", "0102A"], giving "0102".
                    val hardRev = productionLvl!!.split("V").toTypedArray()
                    data = hardRev[1].substring(0, 4)
                }
                val textModel = ReportTextModel(hardwareRevText, data)
                values.add(textModel)
            } else if (productionLvl != "" && productionLvl!!.contains("R")) {
                val hardwareRevText = GuiWidget.mapStringKeyToString(context, "productinfo.Hardware_revision")
                var data = "-"
                if (productionLvl.length > 4) {
                    // Same four-character cut as the "V" branch. For example, "P1R0305X" gives
                    // "0305".
                    val hardRev = productionLvl!!.split("R").toTypedArray()
                    data = hardRev[1].substring(0, 4)
                }
                val textModel = ReportTextModel(hardwareRevText, data)
                values.add(textModel)
            } else {
                // With no "V" or "R", the Hardware revision row is still added so it always
                // appears in the report, showing "-".
                val hardwareRevText = GuiWidget.mapStringKeyToString(context, "productinfo.Hardware_revision")
                val textModel = ReportTextModel(hardwareRevText, "-")
                values.add(textModel)
            }
        }

        /**
         * Returns the display text of the given Ab Orientation, or "-" if it is out of range.
         *
         * @param context           The context for accessing string resources.
         * @param abOrientation     The index of the Ab Orientation in values7
         * @param values7           The Ab Orientation values
         */
        fun getAbOrientationValue(abOrientation: Int, values7: Array<CIOClass.AnalogInputScreen7>, context: Context?): String {
            // Negative or too-large indexes give "-" instead of indexing past the values7 array.
            if (abOrientation >= 0 && abOrientation < values7.size) {
                // The string key is "ov." followed by the enum constant name lowercased in the
                // default locale. For example, a constant named FOO gives the key "ov.foo".
                val abOrientationText = GuiWidget.mapStringKeyToString(context, "ov." + values7[abOrientation].name.lowercase(Locale.getDefault()))
                return abOrientationText
            }
            return "-"
        }

        /**
         * Retrieves the position of the selected item in a list of properties based on various measurements.
         *
         * @param gc The GuiContext containing LDM URIs.
         * @return The position of the selected item (0, 1, 2, 3, or 4), or -1 if none are selected.
         */
        fun getSelectedItemPosition(gc: GuiContext): Int {
            // Initialize variables for measurements
            var object_select = 0
            var protocolType = 0
            var modBusPort = 0
            var bactnetPort = 0

            // Retrieve measurements
            val mCurrentMeasurements = gc.getCurrentMeasurements()
            // All three measures are read before any branch, so none of them may be missing from
            // the current measurements.
            val obj_protocol = mCurrentMeasurements.getMeasure(LdmUris.MIXIT_SERIAL_COMMUNICATION_CONFIG_OBJ_PROTOCOL)
            val ldmModbusTcpUri = mCurrentMeasurements.getMeasure(LdmUris.MIXIT_MODBUS_TCP_ENABLE)
            val bacnetIpUri = mCurrentMeasurements.getMeasure(LdmUris.MIXIT_BACNET_IP_ENABLE)

            // Determine the selected item position based on the measurements
            if (obj_protocol.rawValue.toInt() == 0) {
                // Protocol mapping for this list: 0 gives 0, 1 gives 1, and 3 gives 2. Other
                // protocol values fall back to the Modbus TCP enable (3), then the BACnet IP
                // enable (4), then -1.
                object_select = 0
            } else if (obj_protocol.rawValue.toInt() == 1 || obj_protocol.rawValue.toInt() == 3) {
                protocolType = if (obj_protocol.rawValue.toInt() == 1) {
                    1
                } else {
                    2
                }
                object_select = protocolType
            } else if (ldmModbusTcpUri.rawValue.toInt() == 1) {
                object_select = 3 // MODBUS TCP
            } else if (bacnetIpUri.rawValue.toInt() == 1) {
                object_select = 4 // BACNET IP
            } else {
                object_select = -1
            }

            // modBusPort and bactnetPort are 3 and 4 when enabled. They are only used in the
            // override below, which runs even after the protocol branch has matched.
            if (ldmModbusTcpUri.rawValue.toInt() == 1) {
                modBusPort = 3
            } else {
                modBusPort = 0
            }

            if (bacnetIpUri.rawValue.toInt() == 1) {
                bactnetPort = 4
            } else {
                bactnetPort = 0
            }

            // An enabled Modbus TCP or BACnet IP port takes precedence over the protocol setting.
            if (ldmModbusTcpUri.rawValue.toInt() == 1) {
                // Modbus TCP wins over BACnet IP when both are enabled. For example, protocol 1
                // with Modbus TCP enabled returns 3, not 1.
                object_select = modBusPort
            } else if (bacnetIpUri.rawValue.toInt() == 1) {
                object_select = bactnetPort
            }
            return object_select
        }

        /**
         * Get the signal position based on parity measurement.
         *
         * @param gc The GuiContext containing LDM URIs.
         * @return The signal position (0, 1, or 2) or -1 if not determined.
         */
        fun getSignalPosition(gc: GuiContext): Int {
            val mCurrentMeasurements = gc.getCurrentMeasurements()

            // Map the parity measurement to a signal position.
            val parity = mCurrentMeasurements.getMeasure(LdmUris.MIXIT_SERIAL_COMMUNICATION_CONFIG_OBJ_PARITY)

            // Parity raw values other than 0, 1 or 2 leave the result at -1.
            var signal = -1
            when (parity.rawValue.toInt()) {
                0 -> signal = 0
                1 -> signal = 1
                2 -> signal = 2
            }
            return signal
        }

        /**
         * Get the configuration value based on serial communication settings.
         *
         * @param gc The GuiContext containing LDM URIs.
         * @return The configuration value (0, 1, 2, 3, or 4) or -1 if not determined.
         */
        fun getConfigValue(gc: GuiContext): Int {
            var object_select = 0
            // This uses a different numbering from getSelectedItemPosition, so the two results are
            // not interchangeable.
            var protocolType = 0
            var modBusPort = 0
            var bactnetPort = 0

            // Retrieve measurements.
            val mCurrentMeasurements = gc.getCurrentMeasurements()
            val obj_protocol = mCurrentMeasurements.getMeasure(LdmUris.MIXIT_SERIAL_COMMUNICATION_CONFIG_OBJ_PROTOCOL)
            val ldmModbusTcpUri = mCurrentMeasurements.getMeasure(LdmUris.MIXIT_MODBUS_TCP_ENABLE)
            val bacnetIpUri = mCurrentMeasurements.getMeasure(LdmUris.MIXIT_BACNET_IP_ENABLE)

            // Determine the selected item position based on the measurement values.
            if (obj_protocol.rawValue.toInt() == 0) {
                // Mapping here: protocol 0 gives 0, 1 gives 1, 3 gives 3, Modbus TCP gives 2,
                // BACnet IP gives 4, and anything else gives -1.
                object_select = 0
            } else if (obj_protocol.rawValue.toInt() == 1 || obj_protocol.rawValue.toInt() == 3) {
                protocolType = if (obj_protocol.rawValue.toInt() == 1) {
                    1
                } else {
                    3
                }
                object_select = protocolType
            } else if (ldmModbusTcpUri.rawValue.toInt() == 1) {
                object_select = 2
            } else if (bacnetIpUri.rawValue.toInt() == 1) {
                object_select = 4
            } else {
                object_select = -1
            }

            if (ldmModbusTcpUri.rawValue.toInt() == 1) {
                // Modbus TCP is 2 here, where getSelectedItemPosition uses 3.
                modBusPort = 2
            } else {
                modBusPort = 0
            }

            if (bacnetIpUri.rawValue.toInt() == 1) {
                bactnetPort = 4
            } else {
                bactnetPort = 0
            }

            // An enabled Modbus TCP or BACnet IP port takes precedence over the protocol setting.
            if (ldmModbusTcpUri.rawValue.toInt() == 1) {
                object_select = modBusPort
            } else if (bacnetIpUri.rawValue.toInt() == 1) {
                // Example: protocol 3 with only BACnet IP enabled returns 4, not 3.
                object_select = bactnetPort
            }
            return object_select
        }

        /**
         * Gets the subnet mask value for the field bus connection
         *
         * @param gc The GuiContext containing LDM URIs.
         * @return The subnet mask of field bus value
         */
        fun getSubnetMaskFieldBus(gc: GuiContext): String {
            // Only the first octet is checked for presence. If it has a value, all four
            // SUBNET_MASK measures are read and joined with dots.
            if (Utils.getDisplayMeasrementValue(gc, LdmUris.SUBNET_MASK_0) == null) {
                return "0.0.0.0"
            }

            // Retrieve and format the subnet mask values from measurements.
            return gc.getCurrentMeasurements().getMeasure(LdmUris.SUBNET_MASK_0).getDisplayMeasurement().displayValue() + "." +
                    gc.getCurrentMeasurements().getMeasure(LdmUris.SUBNET_MASK_1).getDisplayMeasurement().displayValue() + "." +
                    gc.getCurrentMeasurements().getMeasure(LdmUris.SUBNET_MASK_2).getDisplayMeasurement().displayValue() + "." +
                    gc.getCurrentMeasurements().getMeasure(LdmUris.SUBNET_MASK_3).getDisplayMeasurement().displayValue()
        }

        /**
         * Gets the IP address value for the field bus connection
         *
         * @param gc The GuiContext containing LDM URIs.
         * @return The IP address  of field bus value
         */
        fun getIPFieldBus(gc: GuiContext): String {
            if (Utils.getDisplayMeasrementValue(gc, LdmUris.IPADDRESS_0) == null) {
                return "0.0.0.0"
            }

            // Retrieve and format the IP address values from measurements.
            return gc.getCurrentMeasurements().getMeasure(LdmUris.IPADDRESS_0).getDisplayMeasurement().displayValue() + "." +
                    gc.getCurrentMeasurements().getMeasure(LdmUris.IPADDRESS_1).getDisplayMeasurement().displayValue() + "." +
                    gc.getCurrentMeasurements().getMeasure(LdmUris.IPADDRESS_2).getDisplayMeasurement().displayValue() + "." +
                    gc.getCurrentMeasurements().getMeasure(LdmUris.IPADDRESS_3).getDisplayMeasurement().displayValue()
        }

        /**
         * Gets the Foreign Device IP Address value for the field bus connection
         *
         * @param gc The GuiContext containing LDM URIs.
         * @return The Foreign Device IP Address of field bus value
         */
        fun getIPForeignFieldBus(gc: GuiContext): String {
            // Same pattern as getIPFieldBus, built from the four FOREIGN_IP_ADDRESS octets, with
            // only octet 0 checked.
            if (Utils.getDisplayMeasrementValue(gc, LdmUris.FOREIGN_IP_ADDRESS_0) == null) {
                return "0.0.0.0"
            }

            return gc.getCurrentMeasurements().getMeasure(LdmUris.FOREIGN_IP_ADDRESS_0).getDisplayMeasurement().displayValue() + "." +
                    gc.getCurrentMeasurements().getMeasure(LdmUris.FOREIGN_IP_ADDRESS_1).getDisplayMeasurement().displayValue() + "." +
                    gc.getCurrentMeasurements().getMeasure(LdmUris.FOREIGN_IP_ADDRESS_2).getDisplayMeasurement().displayValue() + "." +
                    gc.getCurrentMeasurements().getMeasure(LdmUris.FOREIGN_IP_ADDRESS_3).getDisplayMeasurement().displayValue()
        }

        /**
         * Gets the Gate way details value for the field bus connection
         *
         * @param gc The GuiContext containing LDM URIs.
         * @return The Gate way details of field bus value
         */
        fun gateWayFieldBus(gc: GuiContext): String {
            if (Utils.getDisplayMeasrementValue(gc, LdmUris.GATEWAY_0) == null) {
                return "0.0.0.0"
            }

            return gc.getCurrentMeasurements().getMeasure(LdmUris.GATEWAY_0).getDisplayMeasurement().displayValue() + "." +
                    gc.getCurrentMeasurements().getMeasure(LdmUris.GATEWAY_1).getDisplayMeasurement().displayValue() + "." +
                    gc.getCurrentMeasurements().getMeasure(LdmUris.GATEWAY_2).getDisplayMeasurement().displayValue() + "." +
                    gc.getCurrentMeasurements().getMeasure(LdmUris.GATEWAY_3).getDisplayMeasurement().displayValue()
        }

        /**
         * Gets the DNS server details value for the field bus connection
         *
         * @param gc The GuiContext containing LDM URIs.
         */
        fun dnsServerFieldBus(gc: GuiContext): String {
            // If the DNS server measurement is null, default to "0.0.0.0".
            if (Utils.getDisplayMeasrementValue(gc, LdmUris.PRIMARY_DNS_0) == null) {
                return "0.0.0.0"
            }

            // Retrieve and format the DNS server values from measurements.
            return gc.getCurrentMeasurements().getMeasure(LdmUris.PRIMARY_DNS_0).getDisplayMeasurement().displayValue() + "." +
                    gc.getCurrentMeasurements().getMeasure(LdmUris.PRIMARY_DNS_1).getDisplayMeasurement().displayValue() + "." +
                    gc.getCurrentMeasurements().getMeasure(LdmUris.PRIMARY_DNS_2).getDisplayMeasurement().displayValue() + "." +
                    gc.getCurrentMeasurements().getMeasure(LdmUris.PRIMARY_DNS_3).getDisplayMeasurement().displayValue()
        }

        /**
         * Gets the DHCP values for the field bus connection
         *
         * @param gc The GuiContext containing LDM URIs.
         */
        fun dhcpFieldBus(gc: GuiContext): String {
            // Holds the DHCP display value as shown, not a parsed flag.
            var dhcp = ""

            // Default to "0" when there is no DHCP measurement, otherwise use its display value.
            if (Utils.getDisplayMeasrementValue(gc, LdmUris.DHCP) == null) {
               // A missing DHCP value reports "0", whereas the name, location, time and port
               // fields below report "-".
               return "0"
            } else {
                dhcp = gc.getCurrentMeasurements().getMeasure(LdmUris.DHCP).getDisplayMeasurement().displayValue()
            }
            return dhcp
        }

        /**
         * Gets the device name values for the field bus connection
         *
         * @param gc The GuiContext containing LDM URIs.
         */
        fun deviceName(gc: GuiContext): String {
            var deviceName = ""

            // A missing BACnet device name shows "-" rather than an empty string.
            if (Utils.getDisplayMeasrementValue(gc, LdmUris.MIXIT_BACNET_DEVICE_NAME) == null) {
                return "-"
            } else {
                deviceName = gc.getCurrentMeasurements().getMeasure(LdmUris.MIXIT_BACNET_DEVICE_NAME).getDisplayMeasurement().displayValue()
            }
            return deviceName
        }

        /**
         * Gets the device location values for the field bus connection
         *
         * @param gc The GuiContext containing LDM URIs.
         */
        fun deviceLocation(gc: GuiContext): String {

            var deviceLocation = ""

            if (Utils.getDisplayMeasrementValue(gc, LdmUris.MIXIT_BACNET_DEVICE_LOCATION) == null) {
                return "-"
            } else {
                deviceLocation = gc.getCurrentMeasurements().getMeasure(LdmUris.MIXIT_BACNET_DEVICE_LOCATION).getDisplayMeasurement().displayValue()
            }
            return deviceLocation
        }

        /**
         * Gets the foreign device register time value for the field bus connection
         *
         * @param gc The GuiContext containing LDM URIs.
         */
        fun portForeignRegisterNumber(gc: GuiContext): String {
            var portForeignRegNo = ""

            if (Utils.getDisplayMeasrementValue(gc, LdmUris.FOREIGN_REGISTER_TIME) == null) {
                return "-"
            } else {
                portForeignRegNo = gc.getCurrentMeasurements().getMeasure(LdmUris.FOREIGN_REGISTER_TIME).getDisplayMeasurement().displayValue()
            }
            return portForeignRegNo
        }

        /**
         * Gets the foreign device setting mode values for the field bus connection
         *
         * @param gc The GuiContext containing LDM URIs.
         */
        fun portForeignDeviceSettingsMode(gc: GuiContext): String {
            var foreignDeviceMode = ""

            if (Utils.getDisplayMeasrementValue(gc, LdmUris.FOREIGN_DEVICE_SETTING_ENABLE) == null) {
                // A missing foreign device setting reports "0", like DHCP, rather than "-".
                return "0"
            } else {
                foreignDeviceMode = gc.getCurrentMeasurements().getMeasure(LdmUris.FOREIGN_DEVICE_SETTING_ENABLE).getDisplayMeasurement().displayValue()
            }
            return foreignDeviceMode
        }

        /**
         * Gets the custom device object instance values for the field bus connection
         *
         * @param gc The GuiContext containing LDM URIs.
         */
        fun portCustomDeviceObjectInstance(gc: GuiContext): String {
            var objetcInstance = ""

            if (Utils.getDisplayMeasrementValue(gc, LdmUris.MIXIT_BACNET_DEVICE_NO_SELECT) == null) {
                // A missing device object instance selection reports "0".
                return "0"
            } else {
                objetcInstance = gc.getCurrentMeasurements().getMeasure(LdmUris.MIXIT_BACNET_DEVICE_NO_SELECT).getDisplayMeasurement().displayValue()
            }
            return objetcInstance
        }

        /**
         * Gets the udp foreign port number values for the field bus connection
         *
         * @param gc The GuiContext containing LDM URIs.
         */
        fun foreignUDPPortNumber(gc: GuiContext): String {
            var port = ""

            // The foreign UDP port number and the foreign UDP port below read separate measures,
            // and each falls back to "-" independently.
            if (Utils.getDisplayMeasrementValue(gc, LdmUris.FOREIGN_UDP_PORT_NUMBER) == null) {
                return "-"
            } else {
                port = gc.getCurrentMeasurements().getMeasure(LdmUris.FOREIGN_UDP_PORT_NUMBER).getDisplayMeasurement().displayValue()
            }
            return port
        }

        /**
         * Gets the foreign udp port values for the field bus connection
         *
         * @param gc The GuiContext containing LDM URIs.
         */
        fun foreignUDPPort(gc: GuiContext): String {
            var localPort = ""
            if (Utils.getDisplayMeasrementValue(gc, LdmUris.FOREIGN_UDP_PORT) == null) {
                return "-"
            } else {
                localPort = gc.getCurrentMeasurements().getMeasure(LdmUris.FOREIGN_UDP_PORT).getDisplayMeasurement().displayValue()
            }
            return localPort
        }
    }
}
