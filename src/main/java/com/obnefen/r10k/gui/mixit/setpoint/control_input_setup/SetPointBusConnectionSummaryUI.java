/*
 * Builds a read-only summary screen of the fieldbus connection that supplies the setpoint: one
 * key/value row per setting, with the same values also sent to analytics tracking. The bus type
 * comes from the serial protocol value plus the Modbus TCP and BACnet IP enable flags in the
 * delegate's URI map. getConfigValue chooses which branch of initialiseView runs, while
 * getSlectedItemPosition chooses the Options1 label under a different numbering. The helper
 * methods add the IP, DHCP and custom-object-instance rows and share contextData with
 * initialiseView, clearing it on entry, so each tracking call sends only the keys added since the
 * last clear. showAsRootWidget must run first, because it stores the Context that the
 * custom-object-instance row reads.
 */
package com.obnefen.r10k.gui.mixit.setpoint.control_input_setup;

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
import com.obnefen.r10k.gui.GuiContextDelegate;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.RefreshKind;
import com.obnefen.r10k.gui.io.IOEnumValues;
import com.obnefen.r10k.gui.mixit.setpoint.SetPointUtil;
import com.obnefen.r10k.gui.mixit.setpoint.assistsetpoint.MixitGuiContextDelegate;
import com.obnefen.r10k.gui.mixit.setpoint.modbustcp.PortNumberHandler;
import com.obnefen.r10k.gui.mixit.util.ApplicationAdobeTrackerSelection;
import com.obnefen.r10k.gui.mixit.util.Utils;
import com.obnefen.r10k.ldm.LdmUri;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.LdmValueGroup;
import com.obnefen.r10k.ldm.LdmValues;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class SetPointBusConnectionSummaryUI extends GuiWidget implements IOEnumValues {

	/**
	 * Container (the detail_report view) that all summary rows are inflated into; set in
	 * showAsRootWidget.
	 */
	private LinearLayout linearLayout;
	protected MixitGuiContextDelegate gcd;
	/**
	 * Maps a row's position number to its value TextView; only non-title rows are stored, and a
	 * repeated position replaces the earlier entry.
	 */
	private HashMap<Integer, TextView> layoutGroup = new HashMap<Integer, TextView>();
	public static final String SUMMARY_BUS = "wn.summary_bus";
	public static final String LABEL_DE_ACTIVATE = "ov.Deactivated";
	public static final String LABEL_ACTIVATE = "ov.Activated";
	public static final String LABEL_IP_ADDRESS = "wn.ip_address";
	public static final String LABEL_CUSTOM_OBJECT_INSTANCE = "wn.custom_device_obj_instance";

	/**
	 * Tracking payload; a LinkedHashMap, so keys are sent in insertion order. It is cleared by
	 * initialiseView and by every helper that adds rows.
	 */
	public HashMap<String, String> contextData = new LinkedHashMap<String, String>();
	/**
	 * Captured from the inflated layout in showAsRootWidget and used by customObjectInstance; it
	 * stays null until then.
	 */
	Context context;
	public SetPointBusConnectionSummaryUI(GuiContext gc, String name, int kind) {
		super(gc, name, kind);

		// Keeps the first MixitGuiContextDelegate in the list; gcd stays null if the list has
		// none, and every position lookup below reads its URI map.
		for (GuiContextDelegate rgcd : gc.getListDelegate()) {
			if (rgcd instanceof MixitGuiContextDelegate) {
				gcd = (MixitGuiContextDelegate) rgcd;
				break;
			}
		}
	}

	@Override
	public void showAsRootWidget(ViewGroup parent) {
		super.showAsRootWidget(parent);

		ViewGroup tmp = inflateViewGroup(R.layout.mixit_initialsetup_summary,
				parent);
		// Rows go into detail_report, and the image area of the shared summary layout is hidden.
		linearLayout = (LinearLayout) tmp.findViewById(R.id.detail_report);
		((LinearLayout)tmp.findViewById(R.id.imageLayout)).setVisibility(View.GONE);

		// Stored before initialiseView because customObjectInstance, reached for configs 3 and 4,
		// reads this field instead of the parent's context.
		context = tmp.getContext();
		initialiseView(linearLayout);
		gc.readGeniClass10(96, 320, null);
		TrackerUtils.getTrackerInstance().trackPage("setpointFromFielsbusConnectionSummary");
	}

	public void initialiseView(ViewGroup linearLayout) {
		// Starts each build with an empty tracking map so keys from an earlier build are not sent
		// again.
		contextData.clear();
		// Running row number, incremented before each row so the first row is 1; it is only a
		// layoutGroup key.
		int oneBusPosition = 0;

		// position indexes Options1 and BusType (0 GENIbus, 1 Modbus RTU, 2 BACnet MS, 3 Modbus
		// TCP, 4 BACnet IP), while getConfigValue below uses 2 for TCP and 3 for MS. Both return
		// -1 under exactly the same conditions, so when neither is set no branch runs and -1 is
		// never used as an index.
		int position = getSlectedItemPosition();
		int parityPosition = getSignalPosition();
		ApplicationAdobeTrackerSelection.BusType[] busType = ApplicationAdobeTrackerSelection.BusType.values();
		ApplicationAdobeTrackerSelection.ParityType[] parity = ApplicationAdobeTrackerSelection.ParityType.values();
		// Raw values come from the static SetPointUtil map; a branch that uses one of them needs
		// it to be non-null there.
		String baudRate = SetPointUtil.AssistUriKeyValue.get(LdmUris.MIXIT_BAUDRATE);
		String address = SetPointUtil.AssistUriKeyValue.get(LdmUris.MIXIT_MODBUS_UNITID);
		String macAddress = SetPointUtil.AssistUriKeyValue.get(LdmUris.MIXIT_BACNET_MAC_ADDRESS);
		String maxMaster = SetPointUtil.AssistUriKeyValue.get(LdmUris.MIXIT_BACNET_MAX_MASTER);
		String deviceId = SetPointUtil.AssistUriKeyValue.get(LdmUris.UNITADDRESS);
		// Modbus RTU: shows the bus, baud rate, parity, derived stop bits and unit address.
		if(getConfigValue()==1){
			inflateIOCategory(++oneBusPosition, linearLayout, SUMMARY_BUS,
					mapStringKeyToString(linearLayout.getContext(), "ov."+Options1.values()[position].name()), false);
			// Shows the second '~'-separated field of the baud-rate string, e.g. "a~b" shows "b";
			// a string without '~' would throw here.
			inflateIOCategory(++oneBusPosition, linearLayout, "wn.summary_baudrate", baudRate.split("~")[1], false);
			inflateIOCategory(++oneBusPosition, linearLayout,
					"wn.summary_parity", mapStringKeyToString(linearLayout.getContext(),"ov."+Options2.values()[parityPosition].name()), false);
			// Stop bits are derived from parity, not read: no_parity gives 2 stop bits and odd or
			// even parity gives 1. This relies on the Options2 constant name matching the literal
			// "no_parity".
			if (Options2.values()[parityPosition].name().equals("no_parity")) {
				inflateIOCategory(++oneBusPosition, linearLayout,
				"wn.summary_stopbits", mapStringKeyToString(linearLayout.getContext(),"ov.2_stop_bits"), false);
				contextData.put("stopBits", "2StopBits");
			} else {
				inflateIOCategory(++oneBusPosition, linearLayout,
						"wn.summary_stopbits", mapStringKeyToString(linearLayout.getContext(),"ov.1_stop_bits"), false);
				contextData.put("stopBits", "1StopBits");
			}
			// replace drops every ".0", so a float-formatted "5.0" shows as "5".
			inflateIOCategory(++oneBusPosition, linearLayout,
					"wn.summary_address", address.replace(".0", ""), false);
			contextData.put("bus", busType[position].name()); 
			contextData.put("baudRate", baudRate.split("~")[1]);
			contextData.put("parity", parity[parityPosition].name().toLowerCase());
			contextData.put("address", address.replace(".0", ""));
			Utils.addTracking("setpointFromFielsbusConnection", contextData);
		}else if(getConfigValue()==3){
			inflateIOCategory(++oneBusPosition, linearLayout, SUMMARY_BUS,
					mapStringKeyToString(linearLayout.getContext(), "ov."+Options1.values()[position].name()), false);
			inflateIOCategory(++oneBusPosition, linearLayout, "wn.summary_baudrate", baudRate.split("~")[1], false);
			inflateIOCategory(++oneBusPosition, linearLayout,
					"wn.mac_address", macAddress.replace(".0", ""), false);
			inflateIOCategory(++oneBusPosition, linearLayout,
					"wn.summary_maxmaster",maxMaster.replace(".0", ""), false);
			inflateIOCategory(++oneBusPosition, linearLayout,
					"wn.summary_device_no",PortNumberHandler.Companion.getInstance().portInstanceNumber(gc), false);
			// Receives the counter by value, so oneBusPosition is not advanced. It also clears
			// contextData, so only the keys put after this call reach the next tracking call.
			customObjectInstance(oneBusPosition, linearLayout);
			contextData.put("bus", busType[position].name());
			contextData.put("baudRate", baudRate.split("~")[1]);
			contextData.put("macAddress", macAddress.replace(".0", ""));
			contextData.put("maxMaster", maxMaster.replace(".0", ""));
			contextData.put("deviceNo", PortNumberHandler.Companion.getInstance().portInstanceNumber(gc));
			Utils.addTracking("setpointFromFielsbusConnection", contextData);
		}else if(getConfigValue()==0){
			inflateIOCategory(++oneBusPosition, linearLayout, SUMMARY_BUS,
					mapStringKeyToString(linearLayout.getContext(), "ov."+Options1.values()[position].name()), false);
			inflateIOCategory(++oneBusPosition, linearLayout,
					"wn.summary_device_id", deviceId.replace(".0", ""), false);
			contextData.put("bus", busType[position].name());
			contextData.put("deviceId", deviceId.replace(".0", ""));
			Utils.addTracking("setpointFromFielsbusConnection", contextData);
		}else if(getConfigValue()==2){
			inflateIOCategory(++oneBusPosition, linearLayout, SUMMARY_BUS,
					mapStringKeyToString(linearLayout.getContext(), "ov."+Options1.values()[position].name()), false);
			inflateIOCategory(++oneBusPosition, linearLayout, "wn.tcp_port_no",
					PortNumberHandler.Companion.getInstance().portTCP(), false);
			contextData.put("bus", busType[position].name());
			contextData.put("tcpPortNo", PortNumberHandler.Companion.getInstance().portTCP());
			Utils.addTracking("setpointFromFielsbusConnection", contextData);

			// The start value 2 matches the two rows already added, so the helper's rows take keys
			// 3 to 5. With DHCP on, this call adds nothing for TCP and only clears contextData.
			commonIPInfo(2, linearLayout, PortNumberHandler.Companion.getInstance().getDHCP(gc.getCurrentMeasurements()));

			// With DHCP on, the initial address, subnet mask and gateway are shown instead of the
			// configured ones that commonIPInfo shows when DHCP is off.
			if (PortNumberHandler.Companion.getInstance().getDHCP(gc.getCurrentMeasurements())) {
				inflateIOCategory(++oneBusPosition, linearLayout,
						LABEL_IP_ADDRESS, PortNumberHandler.Companion.getInstance().getInitialIPAddress(gc.getCurrentMeasurements()), false);
				contextData.put("ipAdress", PortNumberHandler.Companion.getInstance().getInitialIPAddress(gc.getCurrentMeasurements()));
				Utils.addTracking("setpointFromFielsbusConnection", contextData);
				inflateIOCategory(++oneBusPosition, linearLayout,
						"wn.subnet_mask", PortNumberHandler.Companion.getInstance().getInitialSubnetMask(gc.getCurrentMeasurements()), false);
				inflateIOCategory(++oneBusPosition, linearLayout,
						"wn.gateway", PortNumberHandler.Companion.getInstance().getInitialGateWay(gc.getCurrentMeasurements()), false);
				contextData.put("subNetMask", PortNumberHandler.Companion.getInstance().getInitialSubnetMask(gc.getCurrentMeasurements()));
				contextData.put("gateWay", PortNumberHandler.Companion.getInstance().getInitialGateWay(gc.getCurrentMeasurements()));
				Utils.addTracking("setpointFromFielsbusConnection", contextData);
			}

			// The DHCP state row comes last in this branch; dhcpMode clears contextData again
			// before tracking it.
			dhcpMode(oneBusPosition, linearLayout);
	
		}else if(getConfigValue()==4){
			inflateIOCategory(++oneBusPosition, linearLayout, SUMMARY_BUS,
					mapStringKeyToString(linearLayout.getContext(), "ov."+Options1.values()[position].name()), false);
			
			// For config 4 the IP address is always shown; the subnet mask, gateway and DNS server
			// are added only when DHCP is off.
			commonIPInfo(1, linearLayout, PortNumberHandler.Companion.getInstance().getDHCP(gc.getCurrentMeasurements()));

			dhcpMode(oneBusPosition, linearLayout);

			inflateIOCategory(++oneBusPosition, linearLayout,
					"wn.udp_port_no", PortNumberHandler.Companion.getInstance().foreignUDPPortNumber(), false);
			inflateIOCategory(++oneBusPosition, linearLayout,
					"wn.device_name", PortNumberHandler.Companion.getInstance().portDeviceName(), false);
			inflateIOCategory(++oneBusPosition, linearLayout,
					"wn.device_location", PortNumberHandler.Companion.getInstance().portDeviceLocation(), false);
			inflateIOCategory(++oneBusPosition, linearLayout,
					"wn.instance_number", PortNumberHandler.Companion.getInstance().portInstanceNumber(gc), false);
			contextData.put("bus", busType[position].name());
			contextData.put("udpPortNo", PortNumberHandler.Companion.getInstance().foreignUDPPortNumber());
			contextData.put("devicename", PortNumberHandler.Companion.getInstance().portDeviceName());
			contextData.put("deviceLocation", PortNumberHandler.Companion.getInstance().portDeviceLocation());
			contextData.put("instanceNo", PortNumberHandler.Companion.getInstance().portInstanceNumber(gc));
			Utils.addTracking("setpointFromFielsbusConnection", contextData);

			customObjectInstance(oneBusPosition, linearLayout);

			//Foreign Settings handling
			inflateIOCategory(++oneBusPosition, linearLayout,
					"wn.foreign_settings", "", true);

			// A title row for foreign settings is followed by the activated or deactivated state.
			// The details below are added only when foreign-device mode is enabled in the current
			// measurements.
			if (PortNumberHandler.Companion.getInstance().getForeignDeviceSettingsEnableMode(gc.getCurrentMeasurements())) {
				inflateIOCategory(++oneBusPosition, linearLayout,
						"wn.foreign_settings", mapStringKeyToString(linearLayout.getContext(), LABEL_ACTIVATE), false);
				contextData.put("foreignSettings", "activated");
				Utils.addTracking("setpointFromFielsbusConnection", contextData);
			} else {
				inflateIOCategory(++oneBusPosition, linearLayout,
						"wn.foreign_settings", mapStringKeyToString(linearLayout.getContext(), LABEL_DE_ACTIVATE), false);
				contextData.put("foreignSettings", "deactivated");
				Utils.addTracking("setpointFromFielsbusConnection", contextData);
			}

			if (PortNumberHandler.Companion.getInstance().getForeignDeviceSettingsEnableMode(gc.getCurrentMeasurements())) {
				inflateIOCategory(++oneBusPosition, linearLayout,
						LABEL_IP_ADDRESS, PortNumberHandler.Companion.getInstance().portForeignIPAddress(), false);
				inflateIOCategory(++oneBusPosition, linearLayout,
						"wn.udp_port_no", PortNumberHandler.Companion.getInstance().foreignUDPPort(), false);
				inflateIOCategory(++oneBusPosition, linearLayout,
						"wn.re_register_time", PortNumberHandler.Companion.getInstance().portForeignRegisterNumber(), false);
				contextData.put("ipAdress", PortNumberHandler.Companion.getInstance().portForeignIPAddress());
				contextData.put("udpPortNo", PortNumberHandler.Companion.getInstance().foreignUDPPortNumber());
				contextData.put("reRegisterTime", PortNumberHandler.Companion.getInstance().portForeignRegisterNumber());
				Utils.addTracking("setpointFromFielsbusConnection", contextData);
			}
		}

		// Wiring section shared by the two serial buses, Modbus RTU and BACnet MS/TP; the terminal
		// values A, Y and B are fixed strings, not read from the device.
		if((getConfigValue()==1)||(getConfigValue()==3)){
			// The assignment form has the same effect as a plain ++oneBusPosition.
			inflateIOCategory(oneBusPosition = ++oneBusPosition,
					linearLayout, "wn.Wiring", "", true);

			inflateIOCategory(++oneBusPosition, linearLayout,
					"terminal1", "A", false);

			inflateIOCategory(++oneBusPosition, linearLayout,
					"terminal2", "Y", false);

			inflateIOCategory(++oneBusPosition, linearLayout,
					"terminal3", "B", false);
			contextData.put("termilnal1", "A");
			contextData.put("termilnal2", "Y");
			contextData.put("termilnal3", "B");
			Utils.addTracking("setpointFromFielsbusConnection", contextData);
		}
	}
	

	/**
	 * position is the key of the last row already added; each shown row takes the next key.
	 * Example for config 4 with DHCP off, starting at 1: IP is 2, subnet mask 3, gateway 4 and DNS
	 * server 5.
	 */
	private void commonIPInfo(int position, ViewGroup tmp, boolean dhcpBoolean) {
		contextData.clear();
		// The configured IP is shown for Modbus TCP only when DHCP is off, but for BACnet IP
		// regardless of DHCP.
		if ((getConfigValue()==4)|| (!dhcpBoolean && getConfigValue()==2)) {
			inflateIOCategory(++position, tmp, LABEL_IP_ADDRESS, PortNumberHandler.Companion.getInstance().portIPAddress(), false);
			contextData.put("ipAdress", PortNumberHandler.Companion.getInstance().portIPAddress());
			Utils.addTracking("setpointFromFielsbusConnection", contextData);
		}
		if ((!dhcpBoolean && getConfigValue()==2) || (!dhcpBoolean && getConfigValue()==4)) {

			inflateIOCategory(++position, tmp, "wn.subnet_mask", PortNumberHandler.Companion.getInstance().portSubNetMask(), false);
			inflateIOCategory(++position, tmp, "wn.gateway", PortNumberHandler.Companion.getInstance().portGateway(), false);

			contextData.put("subNetMask", PortNumberHandler.Companion.getInstance().portSubNetMask());
			contextData.put("gateWay", PortNumberHandler.Companion.getInstance().portGateway());
			Utils.addTracking("setpointFromFielsbusConnection", contextData);
		}
		// Only BACnet IP has a DNS server row, and only without DHCP.
		if (!dhcpBoolean && getConfigValue()==4) {
			inflateIOCategory(++position, tmp, "wn.dns_server", PortNumberHandler.Companion.getInstance().portDnsServer(), false);
			contextData.put("dnaServer", PortNumberHandler.Companion.getInstance().portDnsServer());
			Utils.addTracking("setpointFromFielsbusConnection", contextData);
		}
	}

	/**
	 * Adds one activated/deactivated row at key position+1, taken from the DHCP flag in the
	 * current measurements, and tracks it on its own after clearing contextData.
	 */
	private void dhcpMode(int position, ViewGroup tmp) {
		contextData.clear();
		if (PortNumberHandler.Companion.getInstance().getDHCP(gc.getCurrentMeasurements())) {
			inflateIOCategory(++position, tmp, "dhcp", mapStringKeyToString(tmp.getContext(),LABEL_ACTIVATE), false);
			contextData.put("dhcp", "activated");
		} else {
			inflateIOCategory(++position, tmp, "dhcp", mapStringKeyToString(tmp.getContext(),LABEL_DE_ACTIVATE), false);
			contextData.put("dhcp", "deactivated");
		}
		Utils.addTracking("setpointFromFielsbusConnection", contextData);
	}

	/**
	 * Same pattern as dhcpMode for the custom device object instance flag. Its label uses the
	 * stored context field rather than tmp's context.
	 */
	private void customObjectInstance(int position, ViewGroup tmp) {
		contextData.clear();
		if (PortNumberHandler.Companion.getInstance().getCustomDeviceObjectInstance(gc.getCurrentMeasurements())) {
			inflateIOCategory(++position, tmp, LABEL_CUSTOM_OBJECT_INSTANCE, mapStringKeyToString(context,LABEL_ACTIVATE), false);
			contextData.put("deviceInstance", "activated");
		} else {
			inflateIOCategory(++position, tmp, LABEL_CUSTOM_OBJECT_INSTANCE, mapStringKeyToString(context,LABEL_DE_ACTIVATE), false);
			contextData.put("deviceInstance", "deactivated");
		}
		Utils.addTracking("setpointFromFielsbusConnection", contextData);
	}

	/**
	 * Inflates one row from setpoint_summary_row. left is a string key translated through
	 * mapStringKeyToString, and right is shown as given. A title row shows only the translated
	 * title and hides the key/value part; the other rows do the reverse.
	 */
	private void inflateIOCategory(int position, ViewGroup parent,
			String left, String right, boolean isTitle) {
		ViewGroup tmp = inflateViewGroup(R.layout.setpoint_summary_row, parent);
		LinearLayout rowSub = (LinearLayout) tmp.findViewById(R.id.row_sub);
		LinearLayout rowTitle = (LinearLayout) tmp.findViewById(R.id.row_title);

		TextView keyView = (TextView) tmp
				.findViewById(R.id.horizontal_list_key);
		TextView valueView = (TextView) tmp
				.findViewById(R.id.horizontal_list_value);
		TextView titleView = (TextView) tmp
				.findViewById(com.ti.ti_oad.R.id.title);
		if (isTitle) {
			titleView.setTextColor(Color.BLACK);
			titleView.setText(mapStringKeyToString(parent.getContext(), left));
			rowTitle.setVisibility(View.VISIBLE);
			rowSub.setVisibility(View.GONE);
		} else {
			rowSub.setVisibility(View.VISIBLE);
			rowTitle.setVisibility(View.GONE);
			// Only value rows are registered, so title rows never occupy a layoutGroup key.
			this.layoutGroup.put(position, valueView);
			keyView.setText(mapStringKeyToString(parent.getContext(), left));
			// TextUtils.isEmpty treats null and "" alike, so a missing value shows as "-".
			if (!TextUtils.isEmpty(right)) {
				valueView.setText(right);
			} else {
				valueView.setText("-");
			}
		}
	}

	/**
	 * Returns the Options1 index, or -1 when the protocol is missing or unrecognised and neither
	 * enable flag is 1. The URI map values are cast to Float and compared by their int part.
	 */
	public int getSlectedItemPosition() {
		Float value = (Float) gcd.getUriKeyValue()
				.get(LdmUris.MIXIT_SERIAL_COMMUNICATION_CONFIG_OBJ_PROTOCOL
						.getUri());
		Float tcpByte = (Float) gcd.getUriKeyValue().get(LdmUris.MIXIT_MODBUS_TCP_ENABLE
				.getUri());
		Float ipByte = (Float) gcd.getUriKeyValue().get(LdmUris.MIXIT_BACNET_IP_ENABLE
				.getUri());
		int position = -1;
		// Protocol 0 maps to 0, 1 to 1 and 3 to 2. Any other protocol value falls back to the TCP
		// flag and then to the IP flag.
		if (value != null) {
			if (value.intValue() == 0) {
				position = 0;
			} else if (value.intValue() == 1 || value.intValue() == 3) {
				if (value.intValue() == 1) {
					position = 1; // MODBUS RTU
				} else {
					position = 2;// BACNET MS
				}
			} else if (tcpByte != null && tcpByte.intValue() == 1) {
				position = 3;// MODBUS TCP
			} else if (ipByte != null && ipByte.intValue() == 1) {
				position = 4;// BACNET IP
				}
		}

		// Each enable flag overrides the protocol, with TCP checked before IP. Example: protocol 1
		// with the TCP flag 1 gives 3 (Modbus TCP), not 1.
		if (tcpByte != null && tcpByte.intValue() == 1) {
			position = 3;// MODBUS TCP
		} else if (ipByte != null && ipByte.intValue() == 1) {
			position = 4;// BACNET IP
	}
		return position;
	}

	/**
	 * Maps the parity value 0, 1 or 2 directly to the Options2 index. Any other value, or a
	 * missing one, gives -1.
	 */
	private int getSignalPosition() {
		int parityPosition = -1;
		Float parity = (Float) gcd.getUriKeyValue()
				.get(LdmUris.MIXIT_SERIAL_COMMUNICATION_CONFIG_OBJ_PARITY
						.getUri());

		if (parity != null) {

			int parityVal = parity.intValue();
			switch (parityVal) {
			case 0:
				parityPosition = 0; // no_parity
				break;
			case 1:
				parityPosition = 1; // odd_parity
				break;
			case 2:
				parityPosition = 2; // even_parity
				break;
			}
			return parityPosition;
		}
		return -1;
	}

	// Summary layout: 0 GENIbus, 1 Modbus RTU, 2 Modbus TCP, 3 BACnet MS/TP, 4 BACnet IP, -1 none
	private int getConfigValue() {
		int position = -1;
		Float value = (Float) gcd.getUriKeyValue()
				.get(LdmUris.MIXIT_SERIAL_COMMUNICATION_CONFIG_OBJ_PROTOCOL
						.getUri());
		Float tcpByte = (Float) gcd.getUriKeyValue().get(LdmUris.MIXIT_MODBUS_TCP_ENABLE
				.getUri());
		Float ipByte = (Float) gcd.getUriKeyValue().get(LdmUris.MIXIT_BACNET_IP_ENABLE
				.getUri());
		// Same decision order as getSlectedItemPosition, with the protocol first; only the numbers
		// returned differ.
		if (value != null) {
				if (value.intValue() == 0) {
					position = 0; // GENIBUS
				} else if (value.intValue() == 1 || value.intValue() == 3) {
					if (value.intValue() == 1) {
						position = 1; // MODBUS RTU
					} else {
						position = 3;// BACNET MS
					}
				} else if (tcpByte != null && tcpByte.intValue() == 1) {
					position = 2;// MODBUS TCP
				} else if (ipByte != null && ipByte.intValue() == 1) {
					position = 4;// BACNET IP
				}
			}

		// The enable flags take precedence here too. Example: protocol 3 with the IP flag 1 gives
		// 4, so the BACnet IP branch runs instead of MS/TP.
		if (tcpByte != null && tcpByte.intValue() == 1) {
			position = 2;// MODBUS TCP
		} else if (ipByte != null && ipByte.intValue() == 1) {
			position = 4;// BACNET IP
		}
		return position;
	}

	@Override
	public void addUrisForRootWidget(LdmValueGroup vg) {
		super.addUrisForRootWidget(vg);
		List<LdmUri> uris = new ArrayList<LdmUri>();
		uris.add(LdmUris.MIXIT_SETPOINT_SOURCE);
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
		uris.add(LdmUris.MIXIT_ETHERNET_IPV4_PARENT);
		uris.add(LdmUris.MIXIT_MODBUS_TCP_SETTING_PARENT);
		uris.add(LdmUris.MIXIT_BACNET_CFG_PARENT);
		uris.add(LdmUris.BACNETIP_SETTINGS_UDP_PARENT);
		// The list is only needed for this call and is emptied afterwards.
		addUriList(vg, uris);
		uris.clear();

	}

	@Override
	public void valueNotificationAsRootWidget(LdmValues lv, RefreshKind rk) {
		super.valueNotificationAsRootWidget(lv, rk);
		getSlectedItemPosition();
		getSignalPosition();
	}

	@Override
	public GuiWidget.App getAppKind() {
		return null;
	}

	/**
	 * The screen titled "Fieldbus_connection_settings" gets its own heading; any other widget name
	 * gets the setpoint-from-bus heading.
	 */
	@Override
	public String getTopTitle(Context context) {
		if (name.equals("Fieldbus_connection_settings")) {
			return context.getString(R.string.wn_Fieldbus_connection_settings);
		}
		return context.getString(R.string.ov_setpoint_from_bus_connection);
	}
	
	/**
	 * The constant order must match the numbering of getSlectedItemPosition, and each name,
	 * prefixed with "ov.", is used as a string key for the bus label.
	 */
	public enum Options1 {
		GENIbus, ModbusRTU, BacnetMS,ModbusTcp,BacnetIp;
	}

	/**
	 * The order matches the parity values 0 to 2 from getSignalPosition; each name, prefixed with
	 * "ov.", is the label key, and no_parity is also compared by name in initialiseView.
	 */
	public enum Options2 {
		no_parity, odd_parity, even_parity;
	}

}
