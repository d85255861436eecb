/*
 * Shows the final monitoring screen of initial setup: an inflated package layout whose next button
 * leaves the assist flow for FreeMonitoringSetup. Before that, addUrisForRootWidget adds many
 * device values to the widget's value group. These cover product names, setpoint and hydraulic
 * configuration, flow, head and speed readings, fieldbus settings, the unit address and the 2049
 * input configuration. Back presses are consumed only to hide a visible keyboard.
 */
package com.obnefen.r10k.gui.mixit.initialsetup;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.soldarel.go.R;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.freemonitoring.FreeMonitoringSetup;
import com.obnefen.r10k.gui.mixit.util.Utils;
import com.obnefen.r10k.ldm.LdmUri;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.LdmValueGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MixitInitialSetupMonitoringWidget extends GuiWidget {

	/**
	 * Set from the root layout each time the widget is shown.
	 */
	private Context ctx;

	private final Map<Integer, RadioButton> checkViews = new HashMap<Integer, RadioButton>();

	public MixitInitialSetupMonitoringWidget(GuiContext gc, String name, int id) {
		super(gc, name, id);
	}

	@Override
	public void addUrisForRootWidget(LdmValueGroup registry) {
		super.addUrisForRootWidget(registry);

		// The list only carries the URIs to addUriList and is cleared right after.
		List<LdmUri> uris = new ArrayList<LdmUri>();
		uris.add(LdmUris.PRODUCT_NAME);
		uris.add(LdmUris.PRODUCT_NAME2);
		uris.add(LdmUris.MIXIT_SETPOINT_SOURCE);
		uris.add(LdmUris.MIXIT_APPLICATION_TYPE);
		uris.add(LdmUris.MIXIT_HYDRAULIC_CONFIG);
		uris.add(LdmUris.MIXIT_HYDRAULIC_CONFIG2);
		uris.add(LdmUris.MIXIT_IF_COOLING_COIL);
		uris.add(LdmUris.MIXIT_IF_FLOOR_HEATING);
		uris.add(LdmUris.MIXIT_IF_RADIATOR_HEATING);
		uris.add(LdmUris.MIXIT_IF_HEATING_COIL);
		uris.add(LdmUris.CONTROLMODE);
		uris.add(LdmUris.MIXIT_SUPPLY_FLOW_ESTIMATE);
		uris.add(LdmUris.MIXIT_THERMAL_POWER_FLOW);
		uris.add(LdmUris.MIXIT_RETURN_TEMP_ESTIMATE);
		uris.add(LdmUris.MIXIT_HEAD);
		uris.add(LdmUris.MIXIT_HEAD_DUTYPOINT);
		uris.add(LdmUris.MIXIT_FLOW_DUTYPOINT);
		uris.add(LdmUris.MIXIT_FLOW);
		uris.add(LdmUris.MIXIT_SPEED);

		/** GENInet **/
		uris.add(LdmUris.MIXIT_SERIAL_COMMUNICATION_CONFIG_OBJ_PROTOCOL);

		/** Modbus TCP **/
		uris.add(LdmUris.MIXIT_MODBUS_TCP_SETTING_PARENT);

		/** BACNet **/
		uris.add(LdmUris.MIXIT_BACNET_CFG_PARENT);

		/** Modbus RTU **/
		uris.add(LdmUris.MIXIT_BAUDRATE);
		uris.add(LdmUris.MIXIT_SERIAL_COMMUNICATION_CONFIG_OBJ_PARITY);
		uris.add(LdmUris.MIXIT_MODBUS_UNITID);
		uris.add(LdmUris.MIXIT_SETPOINT_STOPBITS);

		/** BACNET */
		uris.add(LdmUris.MIXIT_BACNET_MAX_MASTER);
		uris.add(LdmUris.MIXIT_BACNET_MAC_ADDRESS);
		uris.add(LdmUris.MIXIT_BACNET_DEVICE_NO_VALUE);

		/** Box nr **/
		uris.add(LdmUris.UNITADDRESS);

		uris.add(LdmUris.MIXIT_AB_PORT_ORIENTATION_VALUE_CONFIG);
		uris.add(LdmUris.MIXIT_VALVE_LEFT_RIGHT_VARIANT);
		uris.add(LdmUris.MIXIT_ELECTRIC_CONFIG_2049);
		uris.add(LdmUris.MIXIT_MIN_2049);
		uris.add(LdmUris.MIXIT_MAX_2049);

		addUriList(registry, uris);
		uris.clear();
	}

	@Override
	public void showAsRootWidget(ViewGroup rootLayout) {
		super.showAsRootWidget(rootLayout);
		ctx = rootLayout.getContext();
		ViewGroup rootSub = super.makeScrollView(rootLayout);

		ViewGroup rl = super.inflateViewGroup(R.layout.initial_setup_unlock_package, rootSub);

		View nextBtn = rl.findViewById(R.id.next_btn);
		nextBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clears the Utils singleton's initial upgrade popup flow flag, then enters free
				// monitoring setup with this widget's name and id and the marker
				// "InitialSetupScreen".
				Utils.getInstance().setInitialUpgradePopupFlow(false);
				gc.enterGuiWidget(new FreeMonitoringSetup(gc, name, id, "InitialSetupScreen"));
			}
		});
	}

	@Override
	public boolean onBackPressed() {
		// Returns true to consume the back press when it only hid the keyboard, and false to leave
		// navigation to the caller. The null check on gc guards the keyboard manager lookup.
		if (gc != null && gc.getKeyboardManager().isKeyboardVisible()) {
			gc.getKeyboardManager().hideKeyboard();
			return true;
		}

		return false;
	}

	@Override
	public App getAppKind() {
		return App.REMOTE;
	}
}
