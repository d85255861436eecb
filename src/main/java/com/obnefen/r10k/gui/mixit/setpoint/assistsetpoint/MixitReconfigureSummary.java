/*
 * Builds a read-only summary of the current MIXIT setpoint configuration from live LDM
 * measurements, choosing its rows by the scaled value of MIXIT_SETPOINT_SOURCE: 1 shows signal
 * type, range and wiring, 2 shows the bus settings picked by getConfigValue, and 3 shows sensor
 * type, an optional sensor range, five heat-curve points and wiring. showAsRootWidget inflates the
 * container and calls initializedView once; small lookup helpers turn raw measures into enum
 * positions, and every row goes through inflateIOCategory or inflateAnalogIOCategory. Each shown
 * value is also put into the shared contextData map and passed to Utils.addTracking, and several
 * helpers clear that map first. The min/max helpers set the unit string the range rows use, so
 * they must run before those rows are built.
 */
package com.obnefen.r10k.gui.mixit.setpoint.assistsetpoint;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldarel.go.R;
import com.obnefen.adobeanalytics.TrackerUtils;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.RefreshKind;
import com.obnefen.r10k.gui.io.CIOClass;
import com.obnefen.r10k.gui.io.NextDisability;
import com.obnefen.r10k.gui.mixit.setpoint.modbustcp.PortNumberHandler;
import com.obnefen.r10k.gui.mixit.util.ApplicationAdobeTrackerSelection;
import com.obnefen.r10k.gui.mixit.util.Utils;
import com.obnefen.r10k.ldm.LdmMeasure;
import com.obnefen.r10k.ldm.LdmUri;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.LdmValueGroup;
import com.obnefen.r10k.ldm.LdmValues;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Widget whose rows are built from the current measurements in gc; the two URI registration
 * overrides declare what this screen requests.
 */
public class MixitReconfigureSummary extends GuiWidget {

    /**
     * Container (detail_report) that receives every summary row; set in showAsRootWidget.
     */
    private LinearLayout linearLayout;
    /**
     * Cached protocol and enable measures; getConfigValue, getSlectedProtocolItemPosition and
     * pullLdmUri overwrite them on every call, so they hold whatever was read last.
     */
    private LdmMeasure communicationProtocol, modBusTcp, bacnetIp;
    /**
     * Set in showAsRootWidget; initializedView and the min/max helpers call methods on it, so
     * showAsRootWidget must run first.
     */
    private Context mContext = null;
    /**
     * Unit text for the range rows, written only as a side effect of getSlectedMinValue and
     * getSlectedMaxValue; for electric configs other than 1, 4 and 5 it keeps its earlier value.
     */
    private String mesurement = null;
    private int selectedMinValue, selectedMaxValue ;
    /**
     * Value TextView of each key/value row, keyed by the pos passed in; a later row with the same
     * pos replaces the earlier entry, and header rows are never stored.
     */
    private HashMap<Integer, TextView> layoutGroup = new HashMap<Integer, TextView>();
    /**
     * Tracking payload reused across the whole build; as a LinkedHashMap it keeps keys in the
     * order they were put.
     */
    public HashMap<String, String> contextData = new LinkedHashMap<>();
    private NextDisability nextDisability ;
    public MixitReconfigureSummary(GuiContext guiContext, String label, int viewId, NextDisability nextDisability) {
        super(guiContext, label, viewId);
        this.nextDisability = nextDisability;
    }

    @Override
    public void showAsRootWidget(ViewGroup rootLayout) {
        super.showAsRootWidget(rootLayout);
        // Inflates the summary layout into rootLayout; rows are later added to its detail_report
        // child, not to rootLayout itself.
        ViewGroup widget = inflateViewGroup(R.layout.mixit_initialsetup_summary, rootLayout);
        linearLayout = (LinearLayout) widget.findViewById(R.id.detail_report);

        LinearLayout imageLayout = (LinearLayout) widget.findViewById(R.id.imageLayout);
        // This screen uses only the text rows of the layout, so the image area is hidden.
        imageLayout.setVisibility(View.GONE);
        // Must be set before initializedView, which reads strings through mContext.
        mContext = widget.getContext();
        initializedView(linearLayout);
        // Page tracking is sent after the rows are built, so it follows the row-level tracking
        // calls made inside initializedView.
        TrackerUtils.getTrackerInstance().trackPage("reconfigureSummaryShown");
    }

    /**
     * Reads the setpoint source once and builds the matching rows in order; a null source measure,
     * or a source value other than 1, 2 or 3, adds no rows. The pos numbers passed to the row
     * helpers only key layoutGroup, and num carries the running position across branches.
     */
    public void initializedView(ViewGroup rootLayout) {

        // Running row position; the serial-bus wiring block and source 3 continue from it, and
        // source 3 starts from 0.
        int num = 0;
        // Degree unit text, passed through mapUnitString and appended to every temperature value
        // below.
        String u_degree_string = mapUnitString(mContext, mContext.getString(R.string.unit_degree_celsius));
        LdmMeasure measure = gc.getCurrentMeasurements().getMeasure(LdmUris.MIXIT_SETPOINT_SOURCE);

        // Enum arrays used only for tracking values; they are indexed by the same positions as the
        // display enums at the bottom of this class.
        ApplicationAdobeTrackerSelection.BusType bus[] = ApplicationAdobeTrackerSelection.BusType.values();
        ApplicationAdobeTrackerSelection.ParityType parityType[] = ApplicationAdobeTrackerSelection.ParityType.values();
        ApplicationAdobeTrackerSelection.OptionsAnalog optionsAnalog[] = ApplicationAdobeTrackerSelection.OptionsAnalog.values();
        ApplicationAdobeTrackerSelection.AnalogSensor analogSensor[] = ApplicationAdobeTrackerSelection.AnalogSensor.values();

        if (measure != null) {
            // Source 1 adds a fixed eight rows. Example: electric config 5 gives signal position
            // 2, so the type row uses key "ov.o4_20ma" and the range labels are 4 and 20 followed
            // by the unit_mA text, each paired with the min or max temperature.
            if ((int) measure.getScaledValue() == 1) {
                // Both calls also set mesurement, which the two range rows below append to these
                // numbers.
                selectedMinValue = getSlectedMinValue();
                selectedMaxValue = getSlectedMaxValue();
                int i = getSignalPosition();
                contextData.clear();
                LdmMeasure measureSelect_min = gc.getCurrentMeasurements().getMeasure(LdmUris.LCLCD_MIN_2048);
                LdmMeasure measureSelect_max = gc.getCurrentMeasurements().getMeasure(LdmUris.LCLCD_MAX_2048);
                // The Options name is lowercased and prefixed with "ov." to form the string key
                // that mapStringKeyToString resolves.
                inflateIOCategory(1, rootLayout, "signal_type", mapStringKeyToString(rootLayout.getContext(), "ov." + Options.values()[i].name().toLowerCase()), false);
                inflateIOCategory(2, rootLayout, "sensor_range", "", true);
                // Uses the analog variant so the composed label (number plus unit) is shown
                // verbatim instead of being looked up as a string key.
                inflateAnalogIOCategory(3, rootLayout, selectedMinValue + " " + mesurement, measureSelect_min.getDisplayMeasurement().displayValue() + " " + u_degree_string, false);
                inflateAnalogIOCategory(4, rootLayout, selectedMaxValue + " " + mesurement, measureSelect_max.getDisplayMeasurement().displayValue() + " " + u_degree_string, false);
                inflateIOCategory(5, rootLayout, "wn.Wiring", "", true);
                inflateIOCategory(6, rootLayout, "terminal1", "24V", false);
                inflateIOCategory(7, rootLayout, "terminal2", "GND", false);
                inflateIOCategory(8, rootLayout, "terminal3", "CIO1", false);
                // Tracking uses the OptionsAnalog constant at the same position as the Options
                // shown above, camel-cased by Utils.
                contextData.put("signalType", Utils.toCamelCase(optionsAnalog[i].name()));
                contextData.put("minValue", Utils.toCamelCase(measureSelect_min.getDisplayMeasurement().displayValue() + " " + u_degree_string));
                contextData.put("maxValue", Utils.toCamelCase(measureSelect_max.getDisplayMeasurement().displayValue() + " " + u_degree_string));
                contextData.put("termilnal1", "24V");
                contextData.put("termilnal2", "GND");
                contextData.put("termilnal3", "CIO1");
                Utils.addTracking("reconfigureSummary", contextData);
            } else if ((int) measure.getScaledValue() == 2) {
                contextData.clear();
                int positionProtocol = getSlectedProtocolItemPosition();
                int parityPosition = getParityPosition();
                // Read up front because both serial branches show the baud rate; the other
                // branches ignore it.
                LdmMeasure baudratecheck = gc.getCurrentMeasurements().getMeasure(LdmUris.MIXIT_BAUDRATE);
                LdmMeasure unitaddreesCheck = gc.getCurrentMeasurements().getMeasure(LdmUris.MIXIT_MODBUS_UNITID);
                // Config 1 means serial protocol value 1 with neither Modbus TCP nor BACnet/IP
                // enabled; it shows bus, baud rate, parity, stop bits and unit ID as rows 1 to 5.
                if (getConfigValue() == 1) {
                    inflateIOCategory(1, rootLayout, "wn.summary_bus", mapStringKeyToString(rootLayout.getContext(), "ov." + BusOptions.values()[positionProtocol].name()), false);
                    inflateIOCategory(2, rootLayout, "wn.summary_baudrate", baudratecheck.getStringValue(), false);
                    inflateIOCategory(3, rootLayout, "wn.summary_parity", mapStringKeyToString(rootLayout.getContext(), "ov." + ParityOptions.values()[parityPosition].name().toLowerCase()), false);
                    // Stop bits are derived from parity, not read from a measure: no parity shows
                    // 2 stop bits, odd or even parity shows 1.
                    if (ParityOptions.values()[parityPosition].name().equals("no_parity")) {
                        inflateIOCategory(4, rootLayout, "wn.summary_stopbits", mapStringKeyToString(rootLayout.getContext(), "ov." + "2_stop_bits"), false);
                        contextData.put("stopBits", "2StopBits");
                    } else {
                        inflateIOCategory(4, rootLayout, "wn.summary_stopbits", mapStringKeyToString(rootLayout.getContext(), "ov." + "1_stop_bits"), false);
                        contextData.put("stopBits", "1StopBits");
                    }
                    inflateIOCategory(5, rootLayout, "wn.summary_address", unitaddreesCheck.getStringValue(), false);
                    // Bus tracking uses the BusType constant at the same index as the displayed
                    // BusOptions name.
                    contextData.put("bus", bus[positionProtocol].name());
                    contextData.put("baudRate", baudratecheck.getStringValue());
                    contextData.put("parity", parityType[parityPosition].name().toLowerCase());
                    contextData.put("address", unitaddreesCheck.getStringValue());
                    Utils.addTracking("reconfigureSummary", contextData);
                    // Rows 1 to 5 are used, so the wiring block below continues after 5.
                    num = 5;
                } else if (getConfigValue() == 3) {
                    // Holds the MAC address measure, which fills the address row; the next local
                    // holds the max master measure.
                    LdmMeasure baudratecheckMaxMaster = gc.getCurrentMeasurements().getMeasure(LdmUris.MIXIT_BACNET_MAC_ADDRESS);
                    LdmMeasure baudratecheckStopBits = gc.getCurrentMeasurements().getMeasure(LdmUris.MIXIT_BACNET_MAX_MASTER);
                    LdmMeasure baudratecheckDeviceNumber = gc.getCurrentMeasurements().getMeasure(LdmUris.MIXIT_BACNET_DEVICE_NO_VALUE);
                    inflateIOCategory(1, rootLayout, "wn.summary_bus", mapStringKeyToString(rootLayout.getContext(), "ov." + BusOptions.values()[positionProtocol].name()), false);
                    inflateIOCategory(2, rootLayout, "wn.summary_baudrate", baudratecheck.getStringValue(), false);
                    inflateIOCategory(3, rootLayout, "wn.summary_address", baudratecheckMaxMaster.getStringValue(), false);
                    inflateIOCategory(4, rootLayout, "wn.summary_maxmaster", baudratecheckStopBits.getStringValue(), false);
                    inflateIOCategory(5, rootLayout, "wn.summary_device_no", baudratecheckDeviceNumber.getStringValue(), false);
                    contextData.put("bus", bus[positionProtocol].name());
                    contextData.put("baudRate", baudratecheck.getStringValue());
                    contextData.put("macAddress", baudratecheckMaxMaster.getStringValue());
                    contextData.put("maxMaster", baudratecheckStopBits.getStringValue());
                    contextData.put("deviceNo", baudratecheckDeviceNumber.getStringValue());
                    Utils.addTracking("reconfigureSummary", contextData);
                    num = 5;
                    // Adds the custom-object-instance row at num + 1; that helper clears
                    // contextData before putting its own key.
                    customObjectInstance(num, rootLayout);
                } else if (getConfigValue() == 0) {
                    LdmMeasure measurereturn = gc.getCurrentMeasurements().getMeasure(LdmUris.UNITADDRESS);
                    num = 2;
                    inflateIOCategory(1, rootLayout, "wn.summary_bus", mapStringKeyToString(rootLayout.getContext(), "ov." + BusOptions.values()[positionProtocol].name().toLowerCase()), false);
                    inflateIOCategory(num, rootLayout, "wn.summary_device_id", measurereturn.getStringValue(), false);
                    contextData.put("bus", bus[positionProtocol].name());
                    contextData.put("deviceId", measurereturn.getStringValue());
                    Utils.addTracking("reconfigureSummary", contextData);

                } else if (getConfigValue() == 2) {
                    inflateIOCategory(1, rootLayout, "wn.summary_bus", mapStringKeyToString(rootLayout.getContext(), "ov." + BusOptions.values()[positionProtocol].name()), false);
                    inflateIOCategory(2, rootLayout, "wn.tcp_port_no", PortNumberHandler.Companion.getInstance().getTCPValue(gc.getCurrentMeasurements()), false);
                    contextData.put("bus", bus[positionProtocol].name());
                    contextData.put("tcpPortNo", PortNumberHandler.Companion.getInstance().getTCPValue(gc.getCurrentMeasurements()));
                    Utils.addTracking("reconfigureSummary", contextData);
                    // With DHCP off, commonIPInfo adds the IP, subnet and gateway rows at
                    // positions 3 to 5; with DHCP on it adds nothing and the block below adds the
                    // same three rows instead.
                    commonIPInfo(2, rootLayout, PortNumberHandler.Companion.getInstance().getDHCP(gc.getCurrentMeasurements()));
                    num = 2;
                    if (PortNumberHandler.Companion.getInstance().getDHCP(gc.getCurrentMeasurements())) {
                        num = 5;
                        inflateIOCategory(3, rootLayout, "wn.ip_address", PortNumberHandler.Companion.getInstance().getInitialIPAddress(gc.getCurrentMeasurements()), false);
                        contextData.put("ipAdress", PortNumberHandler.Companion.getInstance().getInitialIPAddress(gc.getCurrentMeasurements()));
                        // These two tracking calls use the event name
                        // setpointFromFielsbusConnection rather than reconfigureSummary.
                        Utils.addTracking("setpointFromFielsbusConnection", contextData);
                        inflateIOCategory(4, rootLayout, "wn.subnet_mask", PortNumberHandler.Companion.getInstance().getInitialSubnetMask(gc.getCurrentMeasurements()), false);
                        inflateIOCategory(num, rootLayout, "wn.gateway", PortNumberHandler.Companion.getInstance().getInitialGateWay(gc.getCurrentMeasurements()), false);
                        contextData.put("subNetMask", PortNumberHandler.Companion.getInstance().getInitialSubnetMask(gc.getCurrentMeasurements()));
                        contextData.put("gateWay", PortNumberHandler.Companion.getInstance().getInitialGateWay(gc.getCurrentMeasurements()));
                        Utils.addTracking("setpointFromFielsbusConnection", contextData);
                    }
                    // The DHCP row goes at num + 1: position 6 when DHCP is on, 3 when it is off.
                    dhcpMode(num, rootLayout);

                } else if (getConfigValue() == 4) {
                    num = 1;
                    inflateIOCategory(num, rootLayout, "wn.summary_bus", mapStringKeyToString(rootLayout.getContext(), "ov." + BusOptions.values()[positionProtocol].name()), false);
                    // For config 4 this always adds the IP address; subnet, gateway and DNS server
                    // follow only when DHCP is off.
                    commonIPInfo(num, rootLayout, PortNumberHandler.Companion.getInstance().getDHCP(gc.getCurrentMeasurements()));
                    dhcpMode(num, rootLayout);
                    inflateIOCategory(2, rootLayout, "wn.udp_port_no", PortNumberHandler.Companion.getInstance().getForeignPortNumber(gc.getCurrentMeasurements()), false);
                    inflateIOCategory(3, rootLayout, "wn.device_name", PortNumberHandler.Companion.getInstance().getDeviceName(gc.getCurrentMeasurements()), false);
                    inflateIOCategory(4, rootLayout, "wn.device_location", PortNumberHandler.Companion.getInstance().getDeviceLocation(), false);
                    inflateIOCategory(5, rootLayout, "wn.instance_number", PortNumberHandler.Companion.getInstance().getInstanceNumber(gc.getCurrentMeasurements()), false);
                    contextData.put("bus", bus[positionProtocol].name());
                    contextData.put("udpPortNo", PortNumberHandler.Companion.getInstance().getForeignPortNumber(gc.getCurrentMeasurements()));
                    contextData.put("devicename", PortNumberHandler.Companion.getInstance().getDeviceName(gc.getCurrentMeasurements()));
                    // Tracking takes the location from portDeviceLocation, camel-cased, while the
                    // row above shows getDeviceLocation.
                    contextData.put("deviceLocation", Utils.toCamelCase(PortNumberHandler.Companion.getInstance().portDeviceLocation()));
                    contextData.put("instanceNo", PortNumberHandler.Companion.getInstance().getInstanceNumber(gc.getCurrentMeasurements()));
                    Utils.addTracking("reconfigureSummary", contextData);
                    customObjectInstance(5, rootLayout);
                    // Header row for the foreign-device group; the same key labels the state row
                    // beneath it.
                    inflateIOCategory(6, rootLayout, "wn.foreign_settings", "", true);
                    num = 7;
                    // The foreign-device state row goes at position 7 as Activated or Deactivated.
                    if (PortNumberHandler.Companion.getInstance().getForeignDeviceSettingsEnableMode(gc.getCurrentMeasurements())) {
                        inflateIOCategory(num, rootLayout, "wn.foreign_settings", mapStringKeyToString(rootLayout.getContext(), "ov." + "Activated"), false);
                        contextData.put("foreignSettings", "activated");
                        Utils.addTracking("reconfigureSummary", contextData);
                    } else {
                        inflateIOCategory(num, rootLayout, "wn.foreign_settings", mapStringKeyToString(rootLayout.getContext(), "ov." + "Deactivated"), false);
                        contextData.put("foreignSettings", "deactivated");
                        Utils.addTracking("reconfigureSummary", contextData);
                    }
                    // Only an enabled foreign device adds its IP address, UDP port and re-register
                    // time at positions 8 to 10.
                    if (PortNumberHandler.Companion.getInstance().getForeignDeviceSettingsEnableMode(gc.getCurrentMeasurements())) {
                        num = 10;
                        inflateIOCategory(8, rootLayout, "wn.ip_address", PortNumberHandler.Companion.getInstance().getForeignIPAddress(gc.getCurrentMeasurements()), false);
                        inflateIOCategory(9, rootLayout, "wn.udp_port_no", PortNumberHandler.Companion.getInstance().getForeignUDPPort(gc.getCurrentMeasurements()), false);
                        inflateIOCategory(num, rootLayout, "wn.re_register_time", PortNumberHandler.Companion.getInstance().getForeignRegisterTime(gc.getCurrentMeasurements()), false);
                        contextData.put("ipAdress", PortNumberHandler.Companion.getInstance().getForeignIPAddress(gc.getCurrentMeasurements()));
                        contextData.put("udpPortNo", PortNumberHandler.Companion.getInstance().getForeignUDPPort(gc.getCurrentMeasurements()));
                        contextData.put("reRegisterTime", PortNumberHandler.Companion.getInstance().getForeignRegisterTime(gc.getCurrentMeasurements()));
                        Utils.addTracking("reconfigureSummary", contextData);
                    }
                }
                // Serial buses (Modbus RTU, BACnet MS/TP) also show the wiring terminals
                if (getConfigValue() == 1 || getConfigValue() == 3) {
                    // The wiring header follows the last bus row, so for config 1 it is row 6 and
                    // the terminals fill 7 to 9.
                    num++;
                    inflateIOCategory(num, rootLayout, "wn.Wiring", "", true);
                    num = num + 1;
                    inflateIOCategory(num, rootLayout, "terminal1", "A", false);
                    num = num + 1;
                    inflateIOCategory(num, rootLayout, "terminal2", "Y", false);
                    num = num + 1;
                    inflateIOCategory(num, rootLayout, "terminal3", "B", false);
                    contextData.put("termilnal1", "A");
                    contextData.put("termilnal2", "Y");
                    contextData.put("termilnal3", "B");
                    Utils.addTracking("reconfigureSummary", contextData);
                }
            }
            // This source check is a separate if rather than part of the chain above, but the
            // source values exclude each other, so only one branch runs.
            if ((int) measure.getScaledValue() == 3) {
                contextData.clear();
                // 1 when the electric config is 1, otherwise 0; it selects the sensor-type label
                // and whether the sensor range rows appear.
                int select_item = getSlectedItemPosition();
                CIOClass.AnalogInputScreen5 analogInputScreen[] = CIOClass.AnalogInputScreen5.values();
                CIOClass.SensorTemp sensorTemp[] = CIOClass.SensorTemp.values();
                CIOClass.SensorRange range[] = CIOClass.SensorRange.values();
                // num is still 0 here, so the sensor-type row is stored under position 0.
                inflateIOCategory(num, rootLayout, "wn.Sensor_type", mapStringKeyToString(rootLayout.getContext(), "ov." + analogInputScreen[select_item].name().toLowerCase()), false);
                // Tracking uses the AnalogSensor constant at the same index rather than the
                // AnalogInputScreen5 constant shown.
                contextData.put("sensorType", Utils.toCamelCase(analogSensor[select_item].name().toLowerCase()));
                Utils.addTracking("reconfigureSummary", contextData);
                LdmMeasure measureSelect_min = gc.getCurrentMeasurements().getMeasure(LdmUris.LCLCD_MIN_2048);
                LdmMeasure measureSelect_max = gc.getCurrentMeasurements().getMeasure(LdmUris.LCLCD_MAX_2048);
                // Only electric config 1 shows the sensor range header with its min and max
                // temperatures.
                if (select_item == 1) {
                    num++;
                    inflateIOCategory(num, rootLayout, "sensor_range", "", true);
                    num++;
                    // Row labels are the SensorRange constant names, which inflateIOCategory looks
                    // up as string keys.
                    inflateIOCategory(num, rootLayout, range[0].name(), measureSelect_min.getDisplayMeasurement().displayValue() + " " + u_degree_string, false);
                    num++;
                    inflateIOCategory(num, rootLayout, range[1].name(), measureSelect_max.getDisplayMeasurement().displayValue() + " " + u_degree_string, false);

                    contextData.put("minValue", Utils.toCamelCase(measureSelect_min.getDisplayMeasurement().displayValue() + " " + u_degree_string));
                    contextData.put("maxValue", Utils.toCamelCase(measureSelect_max.getDisplayMeasurement().displayValue() + " " + u_degree_string));
                    Utils.addTracking("reconfigureSummary", contextData);
                }
                num++;
                inflateIOCategory(num, rootLayout, "heat_curve_setpoint", "", true);
                LdmMeasure heatCurveY0Measurement = gc.getCurrentMeasurements().getMeasure(LdmUris.MIXIT_FIVE_POINT_GRAPH_Y0);
                LdmMeasure heatCurveY1Measurement = gc.getCurrentMeasurements().getMeasure(LdmUris.MIXIT_FIVE_POINT_GRAPH_Y1);
                LdmMeasure heatCurveY2Measurement = gc.getCurrentMeasurements().getMeasure(LdmUris.MIXIT_FIVE_POINT_GRAPH_Y2);
                LdmMeasure heatCurveY3Measurement = gc.getCurrentMeasurements().getMeasure(LdmUris.MIXIT_FIVE_POINT_GRAPH_Y3);
                LdmMeasure heatCurveY4Measurement = gc.getCurrentMeasurements().getMeasure(LdmUris.MIXIT_FIVE_POINT_GRAPH_Y4);
                // Five heat-curve points follow, each labelled by the SensorTemp constant at the
                // same index; addHeatCurve clears contextData and tracks each point on its own.
                num++;
                addHeatCurve(num, 0, heatCurveY0Measurement, sensorTemp, rootLayout, u_degree_string);
                num = num + 1;
                addHeatCurve(num, 1, heatCurveY1Measurement, sensorTemp, rootLayout, u_degree_string);
                num = num + 1;
                addHeatCurve(num, 2, heatCurveY2Measurement, sensorTemp, rootLayout, u_degree_string);
                num = num + 1;
                addHeatCurve(num, 3, heatCurveY3Measurement, sensorTemp, rootLayout, u_degree_string);
                num = num + 1;
                addHeatCurve(num, 4, heatCurveY4Measurement, sensorTemp, rootLayout, u_degree_string);
                num = num + 1;
                inflateIOCategory(num, rootLayout, "wn.Wiring", "", true);
                // Wiring depends on the electric config again: config 1 shows 24V, GND and CIO1 on
                // terminals 1 to 3, while any other value or a missing measure shows CIO1 and GND
                // on terminals 3 and 4.
                LdmMeasure eleConfig = gc.getCurrentMeasurements().getMeasure(LdmUris.LCLCD_ELECTRIC_CONFIG_2048);
                if (eleConfig != null && eleConfig.getScaledValue() == ((1))) {
                    num = num + 1;
                    inflateIOCategory(num, rootLayout, "terminal1", "24V", false);
                    num = num + 1;
                    inflateIOCategory(num, rootLayout, "terminal2", "GND", false);
                    num = num + 1;
                    inflateIOCategory(num, rootLayout, "terminal3", "CIO1", false);
                    contextData.put("termilnal1", "24V");
                    contextData.put("termilnal2", "GND");
                    contextData.put("termilnal3", "CIO1");
                    Utils.addTracking("reconfigureSummary", contextData);
                } else {
                    num = num + 1;
                    inflateIOCategory(num, rootLayout, "terminal3", "CIO1", false);
                    num = num + 1;
                    inflateIOCategory(num, rootLayout, "terminal4", "GND", false);
                    contextData.put("termilnal3", "CIO1");
                    contextData.put("termilnal4", "GND");
                    Utils.addTracking("reconfigureSummary", contextData);
                }
            }
        }
    }


    /**
     * Inflates one row into rootLayout in one of two modes. With visibleValue true it is a section
     * header: black title text from the string key, the key/value part hidden, nothing stored in
     * layoutGroup and value ignored. Otherwise the title part is hidden, name is looked up as a
     * string key, and the value TextView is stored under pos.
     */
    private void inflateIOCategory(int pos, ViewGroup rootLayout, String name, String value, boolean visibleValue) {

        ViewGroup widget = inflateViewGroup(R.layout.setpoint_summary_row, rootLayout);
        LinearLayout linearLayout = (LinearLayout) widget.findViewById(R.id.row_sub);
        LinearLayout linearLayoutTitle = (LinearLayout) widget.findViewById(R.id.row_title);
        TextView text_name = (TextView) widget.findViewById(R.id.horizontal_list_key);
        TextView text_value = (TextView) widget.findViewById(R.id.horizontal_list_value);
        TextView text_Title = widget.findViewById(com.ti.ti_oad.R.id.title);
        if (visibleValue) {
            text_Title.setTextColor(Color.BLACK);
            text_Title.setText(mapStringKeyToString(rootLayout.getContext(), name));
            linearLayoutTitle.setVisibility(View.VISIBLE);
            linearLayout.setVisibility(View.GONE);
        } else {
            linearLayout.setVisibility(View.VISIBLE);
            linearLayoutTitle.setVisibility(View.GONE);
            // Keeps the value TextView reachable by position; an earlier row with the same pos
            // loses its entry.
            layoutGroup.put(pos, text_value);
            String key_name = mapStringKeyToString(rootLayout.getContext(), name);
            text_name.setText(key_name);
            // TextUtils.isEmpty is true for both null and "", so either shows "-".
            if (!TextUtils.isEmpty(value)) {
                text_value.setText(value);
            } else text_value.setText("-");
        }
    }

    /**
     * Same two-mode row as inflateIOCategory, except that value rows show name verbatim instead of
     * looking it up as a string key, and header mode leaves the title colour as the layout sets
     * it. Callers pass composed labels such as a number followed by the unit.
     */
    private void inflateAnalogIOCategory(int pos, ViewGroup rootLayout, String name, String value, boolean visibleValue) {

        ViewGroup widget = inflateViewGroup(R.layout.setpoint_summary_row, rootLayout);
        LinearLayout linearLayout = (LinearLayout) widget.findViewById(R.id.row_sub);
        LinearLayout linearLayoutTitle = (LinearLayout) widget.findViewById(R.id.row_title);
        TextView text_name = (TextView) widget.findViewById(R.id.horizontal_list_key);
        TextView text_value = (TextView) widget.findViewById(R.id.horizontal_list_value);
        TextView text_Title = widget.findViewById(com.ti.ti_oad.R.id.title);
        if (visibleValue) {
            text_Title.setText(mapStringKeyToString(rootLayout.getContext(), name));
            linearLayoutTitle.setVisibility(View.VISIBLE);
            linearLayout.setVisibility(View.GONE);
        } else {
            linearLayout.setVisibility(View.VISIBLE);
            linearLayoutTitle.setVisibility(View.GONE);
            layoutGroup.put(pos, text_value);
            String key_name = name;
            text_name.setText(key_name);
            if (!TextUtils.isEmpty(value)) {
                text_value.setText(value);
            } else text_value.setText("-");
        }

    }

    /**
     * Returns 1 when the electric config measure is 1 and 0 otherwise, including when the measure
     * is missing; the result indexes the AnalogInputScreen5 and AnalogSensor enums.
     */
    private int getSlectedItemPosition() {
        int tem = 0;
        LdmMeasure configElectricity = gc.getCurrentMeasurements().getMeasure(LdmUris.LCLCD_ELECTRIC_CONFIG_2048);
        if (configElectricity != null) {
            if ((int) configElectricity.getScaledValue() == 1) {
                tem = 1;
            } else {
                tem = 0;
            }
        }

        return tem;
    }

    /**
     * Maps electric config 4 to 1 and 5 to 2; config 1, any other value or a missing measure gives
     * 0. The result indexes Options, so that enum must keep its order.
     */
    private int getSignalPosition() {
        int selected_option = 0;
        LdmMeasure config_electricity = gc.getCurrentMeasurements().getMeasure(LdmUris.LCLCD_ELECTRIC_CONFIG_2048);
        if (config_electricity != null) {
            switch ((int) config_electricity.getScaledValue()) {
                case 4:
                    selected_option = 1;
                    break;
                case 5:
                    selected_option = 2;
                    break;
                default:
                    selected_option = 0;
            }

        }
        return selected_option;
    }

    /**
     * Lower end of the signal range: 0 for configs 1 (V) and 4 (mA), 4 for config 5 (mA). Each
     * matched case also stores the unit in mesurement; the default returns 0 and leaves mesurement
     * unchanged.
     */
    private int getSlectedMinValue() {
        int tem = 0;
        LdmMeasure configElectricity = gc.getCurrentMeasurements().getMeasure(LdmUris.LCLCD_ELECTRIC_CONFIG_2048);
        if (configElectricity != null) {
            switch ((int) configElectricity.getScaledValue()) {
                case 1:
                    tem = 0;
                    mesurement = mContext.getResources().getString(R.string.unit_V);
                    break;
                case 4:
                    tem = 0;
                    mesurement = mContext.getResources().getString(R.string.unit_mA);
                    break;
                case 5:
                    tem = 4;
                    mesurement = mContext.getResources().getString(R.string.unit_mA);
                    break;
                default:
                    tem = 0;
            }

        }
        return tem;
    }

    /**
     * Upper end of the signal range: 10 for config 1 (V), 20 for configs 4 and 5 (mA), and 10 for
     * anything else or a missing measure; mesurement is set only for the matched cases.
     */
    private int getSlectedMaxValue() {
        int tem = 10;
        LdmMeasure configElectricity = gc.getCurrentMeasurements().getMeasure(LdmUris.LCLCD_ELECTRIC_CONFIG_2048);
        if (configElectricity != null) {
            switch ((int) configElectricity.getScaledValue()) {
                case 1:
                    tem = 10;
                    mesurement = mContext.getResources().getString(R.string.unit_V);
                    break;
                case 4:
                    tem = 20;
                    mesurement = mContext.getResources().getString(R.string.unit_mA);
                    break;
                case 5:
                    tem = 20;
                    mesurement = mContext.getResources().getString(R.string.unit_mA);
                    break;
                default:
                    tem = 10;
            }

        }
        return tem;
    }

    /**
     * Index into BusOptions. Protocol 1 gives 1 and protocol 3 gives 2; after that, Modbus TCP
     * enabled forces 3, or else BACnet/IP enabled forces 4, whatever the protocol. Example:
     * protocol 1 with Modbus TCP enabled returns 3. Every other case returns 0.
     */
    private int getSlectedProtocolItemPosition() {

        int selectedItem = 0;
        communicationProtocol = gc.getCurrentMeasurements().getMeasure(LdmUris.MIXIT_SERIAL_COMMUNICATION_CONFIG_OBJ_PROTOCOL);
        modBusTcp = gc.getCurrentMeasurements().getMeasure(LdmUris.MIXIT_MODBUS_TCP_ENABLE);
        bacnetIp = gc.getCurrentMeasurements().getMeasure(LdmUris.MIXIT_BACNET_IP_ENABLE);
        // Reading the measures here also refreshes the three cached measure fields.
        if (communicationProtocol != null && (int) communicationProtocol.getScaledValue() != 0) {
            if ((int) communicationProtocol.getScaledValue() == 1 || (int) communicationProtocol.getScaledValue() == 3) {
                selectedItem = (communicationProtocol.getScaledValue() == 1 ? 1 : 2);
            } else if (modBusTcp != null && (int) modBusTcp.getScaledValue() == 1) {
                selectedItem = 3;
            } else if (bacnetIp != null && (int) bacnetIp.getScaledValue() == 1) {
                selectedItem = 4;
            }
        }

        // These checks run after the protocol block and override it, so an enabled IP protocol
        // always wins over the serial protocol value.
        if (modBusTcp != null && (int) modBusTcp.getScaledValue() == 1) {
            selectedItem = 3;
        } else if (bacnetIp != null && (int) bacnetIp.getScaledValue() == 1) {
            selectedItem = 4;
        }
        return selectedItem;
    }

    /**
     * Returns parity values 0, 1 and 2 unchanged and maps any other value or a missing measure to
     * 0; the result indexes ParityOptions and ParityType.
     */
    private int getParityPosition() {

        int selectedItem = 0;
        LdmMeasure serialCheck = gc.getCurrentMeasurements().getMeasure(LdmUris.MIXIT_SERIAL_COMMUNICATION_CONFIG_OBJ_PARITY);
        if (serialCheck != null) {
            switch ((int) serialCheck.getScaledValue()) {
                case 0:
                    selectedItem = 0;
                    break;
                case 1:
                    selectedItem = 1;
                    break;
                case 2:
                    selectedItem = 2;
                    break;
            }
        }
        return selectedItem;
    }


    /**
     * Selects the fieldbus row group: protocol 1 gives 1, protocol 3 gives 3, Modbus TCP enabled
     * gives 2, BACnet/IP enabled gives 4, and anything else gives 0. As in
     * getSlectedProtocolItemPosition, the enable checks come last and override the serial value,
     * with Modbus TCP checked before BACnet/IP. Every call rereads the measures, and
     * initializedView and commonIPInfo call it repeatedly.
     */
    private int getConfigValue() {

        int selectedItem = 0;
        communicationProtocol = gc.getCurrentMeasurements().getMeasure(LdmUris.MIXIT_SERIAL_COMMUNICATION_CONFIG_OBJ_PROTOCOL);
        modBusTcp = gc.getCurrentMeasurements().getMeasure(LdmUris.MIXIT_MODBUS_TCP_ENABLE);
        bacnetIp = gc.getCurrentMeasurements().getMeasure(LdmUris.MIXIT_BACNET_IP_ENABLE);
        if (communicationProtocol != null && (int) communicationProtocol.getScaledValue() != 0) {
            if ((int) communicationProtocol.getScaledValue() == 1 || (int) communicationProtocol.getScaledValue() == 3) {
                selectedItem = (communicationProtocol.getScaledValue() == 1 ? 1 : 3);
            } else if (modBusTcp != null && (int) modBusTcp.getScaledValue() == 1) {
                selectedItem = 2;
            } else if (bacnetIp != null && (int) bacnetIp.getScaledValue() == 1) {
                selectedItem = 4;
            }
        }

        if (modBusTcp != null && (int) modBusTcp.getScaledValue() == 1) {
            selectedItem = 2;
        } else if (bacnetIp != null && (int) bacnetIp.getScaledValue() == 1) {
            selectedItem = 4;
        }

        return selectedItem;
    }

    /**
     * Marks this widget as belonging to the REMOTE app kind.
     */
    @Override
    public App getAppKind() {
        return App.REMOTE;
    }

    @Override
    public void addUrisForRootWidget(LdmValueGroup valueGroup) {
        super.addUrisForRootWidget(valueGroup);
        valueGroup.addChild(LdmUris.MIXIT_MAIN);

        List<LdmUri> uris = new ArrayList<>();
        uris.add(LdmUris.MIXIT_SETPOINT_SOURCE);
        uris.add(LdmUris.HEAT_CURVE_Y_PARENT);
        uris.add(LdmUris.LCLCD_ELECTRIC_CONFIG_2048);

        uris.add(LdmUris.MIXIT_SERIAL_COMMUNICATION_CONFIG_OBJ_PROTOCOL);
        uris.add(LdmUris.MIXIT_BACNET_CFG_PARENT);
        uris.add(LdmUris.MIXIT_MODBUS_ENABLE);
        uris.add(LdmUris.MIXIT_BAUDRATE);
        uris.add(LdmUris.MIXIT_SERIAL_COMMUNICATION_CONFIG_OBJ_PARITY);
        uris.add(LdmUris.MIXIT_MODBUS_UNITID);
        uris.add(LdmUris.MIXIT_SETPOINT_STOPBITS);
        uris.add(LdmUris.MIXIT_BACNET_MAX_MASTER);
        uris.add(LdmUris.MIXIT_BACNET_MAC_ADDRESS);
        uris.add(LdmUris.MIXIT_BACNET_DEVICE_NO_VALUE);
        uris.add(LdmUris.UNITADDRESS);

        uris.add(LdmUris.LCLCD_MIN_2048);
        uris.add(LdmUris.LCLCD_MAX_2048);
        addUriList(valueGroup, uris);
        uris.clear();
    }

    @Override
    public void addUrisRequiredForDisplay(LdmValueGroup valueGroup) {
        super.addUrisRequiredForDisplay(valueGroup);
        valueGroup.addChild(LdmUris.MIXIT_MAIN);

        List<LdmUri> uris = new ArrayList<>();
        uris.add(LdmUris.MIXIT_SETPOINT_SOURCE);
        uris.add(LdmUris.HEAT_CURVE_Y_PARENT);
        uris.add(LdmUris.LCLCD_ELECTRIC_CONFIG_2048);
        uris.add(LdmUris.MIXIT_SERIAL_COMMUNICATION_CONFIG_OBJ_PROTOCOL);
        uris.add(LdmUris.MIXIT_MODBUS_ENABLE);
        uris.add(LdmUris.MIXIT_BAUDRATE);
        uris.add(LdmUris.MIXIT_SERIAL_COMMUNICATION_CONFIG_OBJ_PARITY);
        uris.add(LdmUris.MIXIT_MODBUS_UNITID);
        uris.add(LdmUris.MIXIT_SETPOINT_STOPBITS);
        uris.add(LdmUris.MIXIT_BACNET_MAX_MASTER);
        uris.add(LdmUris.MIXIT_BACNET_MAC_ADDRESS);
        uris.add(LdmUris.MIXIT_BACNET_DEVICE_NO_VALUE);
        uris.add(LdmUris.UNITADDRESS);
        uris.add(LdmUris.LCLCD_MIN_2048);
        uris.add(LdmUris.LCLCD_MAX_2048);
        uris.add(LdmUris.MIXIT_ETHERNET_IPV4_PARENT);
        uris.add(LdmUris.MIXIT_MODBUS_TCP_SETTING_PARENT);
        uris.add(LdmUris.MIXIT_BACNET_CFG_PARENT);
        uris.add(LdmUris.BACNETIP_SETTINGS_UDP_PARENT);
        addUriList(valueGroup, uris);
        uris.clear();
    }

    @Override
    public void valueNotificationAsRootWidget(LdmValues values, RefreshKind refreshKind) {
        super.valueNotificationAsRootWidget(values, refreshKind);
        pullLdmUri();

    }

    public void pullLdmUri() {

        communicationProtocol = gc.getCurrentMeasurements().getMeasure(LdmUris.MIXIT_SERIAL_COMMUNICATION_CONFIG_OBJ_PROTOCOL);

    }

    /**
     * Adds one heat-curve row showing the point's scaled value truncated to int plus the unit, or
     * "-" when the measure is missing. Example: 45.7 shows as 45 followed by the unit. The
     * mesurement parameter is the degree unit passed in, not the field of the same name. The point
     * is tracked under its SensorTemp name after contextData is cleared.
     */
    private void addHeatCurve(int num, int i, LdmMeasure measureHeatCurve, CIOClass.SensorTemp[] sensorTemp, ViewGroup rootLayout, String mesurement) {
        contextData.clear();
        String value = "-";
        if (measureHeatCurve != null) {
            value = ((int) measureHeatCurve.getScaledValue() + " " + mesurement);
        }
        inflateIOCategory(num, rootLayout, sensorTemp[i].name(), value, false);
        contextData.put(sensorTemp[i].name(), Utils.toCamelCase(value));
        Utils.addTracking("reconfigureSummary", contextData);
    }


    /**
     * Adds the custom device object instance state at num + 1 as Activated or Deactivated, after
     * clearing contextData, and tracks it as deviceInstance.
     */
    private void customObjectInstance(int num, ViewGroup rootLayout) {
        contextData.clear();
        if (PortNumberHandler.Companion.getInstance().getCustomDeviceObjectInstance(gc.getCurrentMeasurements())) {
            inflateIOCategory(num + 1, rootLayout, "wn.custom_device_obj_instance", mapStringKeyToString(rootLayout.getContext(), "ov." + "Activated"), false);
            contextData.put("deviceInstance", "activated");
            Utils.addTracking("reconfigureSummary", contextData);
        } else {
            inflateIOCategory(num + 1, rootLayout, "wn.custom_device_obj_instance", mapStringKeyToString(rootLayout.getContext(), "ov." + "Deactivated"), false);
            contextData.put("deviceInstance", "deactivated");
            Utils.addTracking("reconfigureSummary", contextData);
        }
    }

    /**
     * Adds the DHCP state at num + 1 as Activated or Deactivated, after clearing contextData, and
     * tracks it as dhcp.
     */
    private void dhcpMode(int num, ViewGroup rootLayout) {
        contextData.clear();
        if (PortNumberHandler.Companion.getInstance().getDHCP(gc.getCurrentMeasurements())) {
            inflateIOCategory(num + 1, rootLayout, "dhcp", mapStringKeyToString(rootLayout.getContext(), "ov." + "Activated"), false);
            contextData.put("dhcp", "activated");
            Utils.addTracking("reconfigureSummary", contextData);
        } else {
            inflateIOCategory(num + 1, rootLayout, "dhcp", mapStringKeyToString(rootLayout.getContext(), "ov." + "Deactivated"), false);
            contextData.put("dhcp", "deactivated");
            Utils.addTracking("reconfigureSummary", contextData);
        }
    }

    /**
     * Adds the static IP rows after position num, incrementing num for each row; only configs 2
     * and 4 add anything. Config 4 always gets the IP address. With displayDHCPInfo false, config
     * 2 gets IP, subnet and gateway, and config 4 also gets subnet, gateway and DNS server.
     * Example: config 2 with DHCP off and num 2 gives rows 3, 4 and 5.
     */
    private void commonIPInfo(int num, ViewGroup rootLayout, boolean displayDHCPInfo) {
        contextData.clear();
        // displayDHCPInfo is the DHCP flag, so when it is true for config 2 this method adds
        // nothing.
        if (getConfigValue() == 4 || (getConfigValue() == 2 && !displayDHCPInfo)) {
            num++;
            inflateIOCategory(num, rootLayout, "wn.ip_address", PortNumberHandler.Companion.getInstance().getInitialIPAddress(gc.getCurrentMeasurements()), false);
            contextData.put("ipAdress", PortNumberHandler.Companion.getInstance().getInitialIPAddress(gc.getCurrentMeasurements()));
            Utils.addTracking("reconfigureSummary", contextData);
        }

        if ((getConfigValue() == 2 && !displayDHCPInfo) || (getConfigValue() == 4 && !displayDHCPInfo)) {
            num = num + 1;
            inflateIOCategory(num, rootLayout, "wn.subnet_mask", PortNumberHandler.Companion.getInstance().getInitialSubnetMask(gc.getCurrentMeasurements()), false);
            num = num + 1;
            inflateIOCategory(num, rootLayout, "wn.gateway", PortNumberHandler.Companion.getInstance().getInitialGateWay(gc.getCurrentMeasurements()), false);
            contextData.put("subNetMask", PortNumberHandler.Companion.getInstance().getInitialSubnetMask(gc.getCurrentMeasurements()));
            contextData.put("gateWay", PortNumberHandler.Companion.getInstance().getInitialGateWay(gc.getCurrentMeasurements()));
            Utils.addTracking("reconfigureSummary", contextData);
        }

        // The DNS server row applies only to BACnet/IP, and only with DHCP off.
        if (!displayDHCPInfo && getConfigValue() == 4) {
            num = num + 1;
            inflateIOCategory(num, rootLayout, "wn.dns_server", PortNumberHandler.Companion.getInstance().getInitialDNSServer(gc.getCurrentMeasurements()), false);
            contextData.put("dnaServer", PortNumberHandler.Companion.getInstance().getInitialDNSServer(gc.getCurrentMeasurements()));
            Utils.addTracking("reconfigureSummary", contextData);
        }
    }


    /**
     * Order must match getSignalPosition: indexes 0, 1 and 2 stand for the default config, config
     * 4 and config 5; the lowercased names form the "ov." string keys.
     */
    private enum Options {o0_10v, o0_20ma, o4_20ma}


    /**
     * Order must match getSlectedProtocolItemPosition; the names form the "ov." bus keys, used as
     * written except in config 0, where they are lowercased.
     */
    private enum BusOptions {GENIbus, ModbusRTU, BacnetMS, ModbusTcp, BacnetIp}


    /**
     * Order must match getParityPosition; the no_parity name is also compared to choose the
     * stop-bit row.
     */
    private enum ParityOptions {no_parity, odd_parity, even_parity}

}
