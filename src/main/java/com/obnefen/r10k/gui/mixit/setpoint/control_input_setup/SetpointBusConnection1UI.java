/*
 * Shows the bus-protocol choice as one radio row per listed protocol option and mirrors the chosen
 * option into the delegate's URI-to-value map. showAsRootWidget reads the protocol measure's
 * options and preselects the row whose value matches getProtocolIValue, or else the first row; in
 * commissioning it may then also write a cooling control mode. Every selection goes through
 * selectOption or setSelectedPosition, which report the option value to
 * SetpointBusConnection1Wrapper so that its getNextStep can branch on it. Choosing value 2 or 4
 * also sends default address parts to the device when the current address reads as all zeros.
 */
package com.obnefen.r10k.gui.mixit.setpoint.control_input_setup;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.soldarel.go.R;
import com.obnefen.adobeanalytics.TrackerUtils;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiContextDelegate;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.RefreshKind;
import com.obnefen.r10k.gui.freemonitoring.EthernetPairingHandler;
import com.obnefen.r10k.gui.io.NextDisability;
import com.obnefen.r10k.gui.mixit.setpoint.SetPointUtil;
import com.obnefen.r10k.gui.mixit.setpoint.assistsetpoint.MixitGuiContextDelegate;
import com.obnefen.r10k.gui.mixit.util.Utils;
import com.obnefen.r10k.ldm.LdmMeasure;
import com.obnefen.r10k.ldm.LdmOptionValue;
import com.obnefen.r10k.ldm.LdmRequestSet;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.LdmValueGroup;
import com.obnefen.r10k.ldm.LdmValues;
import com.obnefen.r10k.ldm.geni.GeniClass10ValueType;
import com.obnefen.r10k.ldm.impl.LdmUriImpl;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SetpointBusConnection1UI extends GuiWidget {

	/**
	 * Radio buttons keyed by their row index in the listed options, not by option value;
	 * selectOption relies on the keys running from 0 to size minus 1.
	 */
	private Map<Integer, RadioButton> checkViews = new HashMap<Integer, RadioButton>();
	private NextDisability INextDisable;
	private SetpointBusConnection1Wrapper wrapper;
	/**
	 * Found in the constructor by scanning gc's delegates for the first MixitGuiContextDelegate;
	 * it stays null if none is present, and every setter below dereferences it.
	 */
	private MixitGuiContextDelegate gcd;

	public SetpointBusConnection1UI(GuiContext gc, String name, int number, NextDisability iNextDisable, SetpointBusConnection1Wrapper callback) {
		super(gc, name, number);
		this.INextDisable = iNextDisable;
		this.wrapper = callback;
		for (GuiContextDelegate delegate : gc.getListDelegate()) {
			if (delegate instanceof com.obnefen.r10k.gui.mixit.setpoint.assistsetpoint.MixitGuiContextDelegate) {
				gcd = (MixitGuiContextDelegate) delegate;
				break;
			}
		}
	}


	@Override
	public void showAsRootWidget(ViewGroup view) {
		super.showAsRootWidget(view);
		ViewGroup contentView = super.makeScrollView(view);
		// Starts out false; picking any row through setSelectedPosition switches it to true.
		INextDisable.setNextDisability(false);
		TrackerUtils.getTrackerInstance().trackPage("chooseBusProtocolShown");

		LdmMeasure installdigitalInput = gc.getCurrentMeasurements().getMeasure(LdmUris.MIXIT_SERIAL_COMMUNICATION_CONFIG_OBJ_PROTOCOL);
		if (installdigitalInput != null) {
			List options = installdigitalInput.getAvailableOptions();
			// Sorts by the string form of each value, so the order is textual rather than numeric.
			options.sort((Comparator<LdmOptionValue>) (lhs, rhs) -> String.valueOf(lhs.getValue()).compareTo(String.valueOf(rhs.getValue())));
			// the first option after sorting is moved to the end, and the last entry is not listed
			options.add((LdmOptionValue) options.remove(0));

			int selectedPosition = getProtocolIValue();

			if (options != null && !options.isEmpty()) {
				// Stops one short of the end so the rotated option is never shown. For values 0 to
				// 4 the list becomes 1,2,3,4,0, and rows for 1, 2, 3 and 4 appear with indexes 0
				// to 3.
				for (int i = 0; i < options.size() - 1; i++) {
					final int position = i;
					LdmOptionValue availableOption = (LdmOptionValue) options.get(i);
					ViewGroup stepView = inflateViewGroup(R.layout.cio_widget, contentView);

					TextView textView = (TextView) stepView.findViewById(R.id.measure_title);
					RadioButton radioButton = (RadioButton) stepView.findViewById(R.id.measure_radio);
					textView.setText(mapOptionValueToString(stepView.getContext(), availableOption));
					// The label and the button both route to selectOption with the same captured
					// index, button and option.
					textView.setOnClickListener(v -> {
						selectOption(position, radioButton, availableOption);
					});

					radioButton.setOnClickListener(v -> {
						selectOption(position, radioButton, availableOption);
					});

					if (availableOption != null) {
						// Preselects a row only when its value equals the stored protocol
						// position. Each branch also rewrites the enable flags for that value, so
						// the delegate map matches the preselection even without a click. A
						// matching value of 0 leaves its row unchecked here.
						if ((availableOption.getValue() == selectedPosition) && (selectedPosition == 1 || selectedPosition == 3)) {
							setSelectedPosition(radioButton, availableOption);
							setModbusAndBacNetValue(availableOption);
						} else if ((availableOption.getValue() == selectedPosition) && (availableOption.getValue() == 2)) {
							setSelectedPosition(radioButton, availableOption);
							setModbusTcpValue(availableOption);
						} else if ((availableOption.getValue() == selectedPosition) && (availableOption.getValue() == 4)) {
							setSelectedPosition(radioButton, availableOption);
							setBacNetIpValue(availableOption);
						} else {
							radioButton.setChecked(false);
						}
					} else {
						radioButton.setChecked(false);
					}
					checkViews.put(i, radioButton);
				}

				// Falls back to the row at index 0 (value 1 in the example above) when no row
				// matched; this also writes its enable flags and informs the wrapper.
				if (!checkAnyRbSelected() && checkViews.get(0) != null) {
					selectOption(0, checkViews.get(0), (LdmOptionValue) options.get(0));

				}
			}
		}
		
		// In commissioning with application area type 2, the cooling control mode is written each
		// time the screen is shown: 2.0 when getTPMode returns 3, otherwise 8.0.
		if (Utils.getInstance().getApplicationAreaTypeValue(gcd, gc) == 2) {
			if (name.equals("commissioning")) {
				if (Utils.getInstance().getTPMode() == 3) {
					setClass10Value(LdmUris.MIXIT_COOLING_CONTROL_MODE, 2.0F, false, null);
				} else {
					setClass10Value(LdmUris.MIXIT_COOLING_CONTROL_MODE, 8.0F, false, null);
				}
			}
		}
	}

	/**
	 * Writes the protocol value and turns on only the BACnet IP enable, clearing the other three
	 * enable flags. The values go into the delegate map rather than straight to the device.
	 */
	private void setBacNetIpValue(LdmOptionValue selectedOption) {
		gcd.getUriKeyValue().put(LdmUris.MIXIT_SERIAL_COMMUNICATION_CONFIG_OBJ_PROTOCOL.getUri(), (float) selectedOption.getValue());
		gcd.getUriKeyValue().put(LdmUris.MIXIT_MODBUS_TCP_ENABLE.getUri(), 0.0f);
		gcd.getUriKeyValue().put(LdmUris.MIXIT_BACNET_IP_ENABLE.getUri(), 1.0f);
		gcd.getUriKeyValue().put(LdmUris.MIXIT_MODBUS_ENABLE.getUri(), 0.0f);
		gcd.getUriKeyValue().put(LdmUris.MIXIT_BACNET_ENABLE.getUri(), 0.0f);
	}

	/**
	 * Same shape as setBacNetIpValue, with only the Modbus TCP enable turned on.
	 */
	private void setModbusTcpValue(LdmOptionValue selectedOption) {
		gcd.getUriKeyValue().put(LdmUris.MIXIT_SERIAL_COMMUNICATION_CONFIG_OBJ_PROTOCOL.getUri(), (float) selectedOption.getValue());
		gcd.getUriKeyValue().put(LdmUris.MIXIT_MODBUS_ENABLE.getUri(), 0.0f);
		gcd.getUriKeyValue().put(LdmUris.MIXIT_BACNET_ENABLE.getUri(), 0.0f);
		gcd.getUriKeyValue().put(LdmUris.MIXIT_MODBUS_TCP_ENABLE.getUri(), 1.0f);
		gcd.getUriKeyValue().put(LdmUris.MIXIT_BACNET_IP_ENABLE.getUri(), 0.0f);
	}

	/**
	 * Clears both IP-based enables, then sets exactly one serial enable for value 1 or 3; for
	 * value 0 the serial enables keep whatever they held. Unlike the two setters above, it also
	 * records the protocol value as a string in SetPointUtil.AssistUriKeyValue.
	 */
	private void setModbusAndBacNetValue(LdmOptionValue selectedOption) {
		gcd.getUriKeyValue().put(LdmUris.MIXIT_SERIAL_COMMUNICATION_CONFIG_OBJ_PROTOCOL.getUri(), (float) selectedOption.getValue());
		gcd.getUriKeyValue().put(LdmUris.MIXIT_MODBUS_TCP_ENABLE.getUri(), 0.0f);
		gcd.getUriKeyValue().put(LdmUris.MIXIT_BACNET_IP_ENABLE.getUri(), 0.0f);
		if ((int) selectedOption.getValue() == 1) {
			gcd.getUriKeyValue().put(LdmUris.MIXIT_MODBUS_ENABLE.getUri(), 1.0f);
			gcd.getUriKeyValue().put(LdmUris.MIXIT_BACNET_ENABLE.getUri(), 0.0f);
		} else if ((int) selectedOption.getValue() == 3) {
			gcd.getUriKeyValue().put(LdmUris.MIXIT_MODBUS_ENABLE.getUri(), 0.0f);
			gcd.getUriKeyValue().put(LdmUris.MIXIT_BACNET_ENABLE.getUri(), 1.0f);
		}
		SetPointUtil.AssistUriKeyValue.put(LdmUris.MIXIT_SERIAL_COMMUNICATION_CONFIG_OBJ_PROTOCOL, String.valueOf(selectedOption.getValue()));
	}

	/**
	 * Checks the button, sets the next disability to true and stores the option value in the
	 * wrapper, which later picks the next step from it.
	 */
	private void setSelectedPosition(RadioButton radioButton, LdmOptionValue availableOption) {
		radioButton.setChecked(true);
		INextDisable.setNextDisability(true);
		wrapper.setSelectedPosition(availableOption.getValue());

	}

	// this method returns initial selected position
	private int getProtocolIValue() {
		// Stays -1 when nothing matches. A protocol value of 0, 1 or 3 is taken directly; for any
		// other value the IP enable flags decide.
		int position = -1;
		LdmMeasure protocolMeasure = gc.getCurrentMeasurements().getMeasure(LdmUris.MIXIT_SERIAL_COMMUNICATION_CONFIG_OBJ_PROTOCOL);
		LdmMeasure modbusTCPEableMeasure = gc.getCurrentMeasurements().getMeasure(LdmUris.MIXIT_MODBUS_TCP_ENABLE);
		LdmMeasure bacNetIpEnableMeasure = gc.getCurrentMeasurements().getMeasure(LdmUris.MIXIT_BACNET_IP_ENABLE);

		if (protocolMeasure != null) {
			if ((int) protocolMeasure.getScaledValue() == 0) {
				position = 0;
			} else if (((int) protocolMeasure.getScaledValue() == 1) || (int) protocolMeasure.getScaledValue() == 3) {
				position = protocolMeasure.getScaledValue() == 1 ? 1 : 3;
			} else if (modbusTCPEableMeasure != null && ((int) modbusTCPEableMeasure.getScaledValue() == 1)) {
				position = 2;
			} else if (bacNetIpEnableMeasure != null && ((int) bacNetIpEnableMeasure.getScaledValue() == 1)) {
				position = 4;
			}
		}

		// Runs regardless of the protocol measure, so an enabled IP flag overrides it. Protocol 1
		// with the Modbus TCP enable at 1 yields 2, and with both enables at 1 the result is 2
		// because Modbus TCP is tested first.
		if (modbusTCPEableMeasure != null && ((int) modbusTCPEableMeasure.getScaledValue() == 1)) {
			position = 2;
		} else if (bacNetIpEnableMeasure != null && ((int) bacNetIpEnableMeasure.getScaledValue() == 1)) {
			position = 4;
		}
		return position;
	}

	// this method check is any item is selected
	private boolean checkAnyRbSelected() {
		for (RadioButton rb : checkViews.values()) {
			if (rb.isChecked()) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void addUrisForRootWidget(LdmValueGroup root) {
		super.addUrisForRootWidget(root);
		// Adds the protocol measure and the BACnet, Ethernet IPv4 and Modbus TCP parent groups to
		// this root widget's value group; showAsRootWidget and getProtocolIValue read the protocol
		// and enable measures from the current measurements.
		root.addChild(LdmUris.MIXIT_SERIAL_COMMUNICATION_CONFIG_OBJ_PROTOCOL);
		root.addChild(LdmUris.MIXIT_BACNET_CFG_PARENT);
		root.addChild(LdmUris.MIXIT_ETHERNET_IPV4_PARENT);
		root.addChild(LdmUris.MIXIT_MODBUS_TCP_SETTING_PARENT);
	}

	@Override
	public void onLoosingFocus() {
		super.onLoosingFocus();
		gc.getKeyboardManager().detach();
		// Sets the next disability back to true when the screen loses focus, after detaching the
		// keyboard.
		INextDisable.setNextDisability(true);
	}

	public void selectOption(int position, RadioButton radioButton, LdmOptionValue availableOption) {

		RadioButton totalRadioButtonAddedinList = null;
		// Unchecks every tracked button by index before the new one is checked, keeping a single
		// selection across rows.
		for (int i = 0; i < checkViews.size(); i++) {
			totalRadioButtonAddedinList = checkViews.get(i);
			if (totalRadioButtonAddedinList != null) {
				totalRadioButtonAddedinList.setChecked(false);
			}
		}

		// Re-stores the button under its index; the build loop has already set that key, so the
		// map size does not change.
		checkViews.put(position, radioButton);
		setSelectedPosition(radioButton, availableOption);
		// Value 0 shares the serial setter, which leaves the serial enables untouched; only the
		// IP-based values 2 and 4 also check the address.
		if (availableOption.getValue() == 0 || (availableOption.getValue() == 1) || availableOption.getValue() == 3) {
			setModbusAndBacNetValue(availableOption);
		} else if (availableOption.getValue() == 2) {
			setModbusTcpValue(availableOption);
			setValidIpAddress();
		} else if (availableOption.getValue() == 4) {
			setBacNetIpValue(availableOption);
			setValidIpAddress();
		}
	}

	private void setValidIpAddress() {
		// Set a default IP address when the current one is all zeros
		if(getValidIPAddress().equals("00:00:00:00")){
			setIPaddress();
		}
	}
	
	@Override
	public App getAppKind() {
		return null;
	}

	@Override
	public String getTopTitle(Context res) {
		// Compares name against the localized upgrade string, so that branch depends on the
		// current locale's text. The other known name is a fixed literal, and any other name gets
		// the bus-connection title.
		if(name.equals(res.getString(R.string.mixit_connect_upgrade))) {
			return res.getString(R.string.mixit_connect_upgrade);
		} else if (name.equals("Fieldbus_connection_settings")) {
			return res.getString(R.string.wn_Fieldbus_connection_settings);
		} else {
			return res.getString(R.string.ov_setpoint_from_bus_connection);
		}
	}
	
	@Override
	public void valueNotificationAsRootWidget(LdmValues groupUris, RefreshKind refreshKind) {
		super.valueNotificationAsRootWidget(groupUris, refreshKind);
	}

	/**
	 * This method used for setting default valid IP address to DUT
	 */

	public void setIPaddress() {

		// Collects the requests for the four address parts into one map keyed by URI string,
		// through getParentUris and then setLdmRequest with the values 1, 0, 0, 0 in part order.
		HashMap<String, GeniClass10ValueType> geniKeyValue = new HashMap<String, GeniClass10ValueType>();
		getParentUris(LdmUris.IPADDRESS_0, geniKeyValue);
		getParentUris(LdmUris.IPADDRESS_1, geniKeyValue);
		getParentUris(LdmUris.IPADDRESS_2, geniKeyValue);
		getParentUris(LdmUris.IPADDRESS_3, geniKeyValue);

		setLdmRequest(LdmUris.IPADDRESS_0, geniKeyValue, 1.0F);
		setLdmRequest(LdmUris.IPADDRESS_1, geniKeyValue, 0.0F);
		setLdmRequest(LdmUris.IPADDRESS_2, geniKeyValue, 0.0F);
		setLdmRequest(LdmUris.IPADDRESS_3, geniKeyValue, 0.0F);

		LdmRequestSet requestSet = new LdmRequestSet();
		for (Map.Entry<String, GeniClass10ValueType> entry : geniKeyValue.entrySet()) {
			requestSet.setObject(new LdmUriImpl(entry.getKey()), entry.getValue());
		}
		// Sends all four parts together in one request set, with piggyback polling turned off.
		requestSet.setNoPiggyBackPoll(true);
		gc.sendRequestSet(requestSet, null);

	}

	/**
	 * This method returns the current IP address, its parts joined by colons
	 */
    public String getValidIPAddress() {
    	
    	// A new EthernetPairingHandler is made on each call, and the parts are read from gc in
    	// order 0 to 3.
    	EthernetPairingHandler ethernetPairingHandler =new EthernetPairingHandler();
    	
        return  ethernetPairingHandler.getIpAddress0(gc) + ":"
                + ethernetPairingHandler.getIpAddress1(gc) + ":"
                + ethernetPairingHandler.getIpAddress2(gc) + ":"
                + ethernetPairingHandler.getIpAddress3(gc);
    }
}
