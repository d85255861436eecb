/*
 * Shows one radio row per parity option of the device's parity measure. It records the chosen
 * parity and a stop-bit count derived from the row's position in the Mixit delegate's uri
 * key-value map. Options are sorted by the text of their values, and the second option is then
 * moved to the end. The first row is labelled and stored with two stop bits, and every other row
 * with one. The device's current parity is preselected when it matches; otherwise the first row is
 * selected.
 */
package com.obnefen.r10k.gui.mixit.setpoint.control_input_setup;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.soldarel.go.R;
import com.obnefen.adobeanalytics.TrackerUtils;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiContextDelegate;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.io.NextDisability;
import com.obnefen.r10k.gui.mixit.setpoint.assistsetpoint.MixitGuiContextDelegate;
import com.obnefen.r10k.ldm.LdmMeasure;
import com.obnefen.r10k.ldm.LdmOptionValue;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.LdmValueGroup;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SetpointBusConnection3UI extends GuiWidget {
	/**
	 * Row index to radio button; selectOption walks indices 0 to size-1, so the keys must stay
	 * consecutive from 0.
	 */
	private Map<Integer, RadioButton> checkViews = new HashMap<Integer, RadioButton>();
	private NextDisability INextDisable;
	/**
	 * First MixitGuiContextDelegate in the context, where the chosen parity and stop bits are
	 * written.
	 */
	private MixitGuiContextDelegate gcd;

	public SetpointBusConnection3UI(GuiContext gc, String name, int id, NextDisability INextDisable) {
		super(gc, name, id);
		this.INextDisable = INextDisable;
		for (GuiContextDelegate guiDelegate : gc.getListDelegate()){
			if (guiDelegate instanceof MixitGuiContextDelegate){
				gcd = (MixitGuiContextDelegate) guiDelegate;
				break;
			}
		}
	}

	@Override
	public App getAppKind() {
		return null;
	}

	@Override
	public void showAsRootWidget(ViewGroup rootLayout) {
		super.showAsRootWidget(rootLayout);

		ViewGroup myLayout = super.makeScrollView(rootLayout);

		TrackerUtils.getTrackerInstance().trackPage("chooseParityShown");
		// Starts as false and is set to true once a row is selected.
		INextDisable.setNextDisability(false);
		LdmMeasure ldmMeasureOptionValue = gc.getCurrentMeasurements().getMeasure(
				LdmUris.MIXIT_SERIAL_COMMUNICATION_CONFIG_OBJ_PARITY);
		if (ldmMeasureOptionValue != null) {
			List<LdmOptionValue> ldmOptionValues = ldmMeasureOptionValue.getAvailableOptions();

			// Compares the values as strings, not numbers, so 10 sorts before 2; the measure's own
			// list is reordered.
			Collections.sort(ldmOptionValues, new Comparator<LdmOptionValue>() {
				@Override
				public int compare(final LdmOptionValue object1,
								   final LdmOptionValue object2) {
					return String.valueOf(object1.getValue())
							.compareTo(
									String.valueOf(object2.getValue()));
				}
			});
			// Moves the element at index 1 to the end, so [a, b, c] becomes [a, c, b]; this needs
			// at least two options.
			ldmOptionValues.add(ldmOptionValues.remove(1));
			if (ldmOptionValues != null && !ldmOptionValues.isEmpty()) {
				for (int i = 0; i < ldmOptionValues.size(); i++) {
					final LdmOptionValue selectedOption = ldmOptionValues.get(i);
					ViewGroup myWidget = inflateViewGroup(R.layout.cio_widget, myLayout);
					final TextView textView = (TextView) myWidget.findViewById(R.id.measure_title);
					final RadioButton rb = (RadioButton) myWidget.findViewById(R.id.measure_radio);
					final int position = i;
					String mapOptionValueNumberToText = mapOptionValueToString(myWidget.getContext(),
							selectedOption);
					// Row 0 carries the two-stop-bit label, matching the 2 stored for position 0
					// in selectOption.
					String one = "(" + myWidget.getResources().getString(R.string.ov_1_stop_bits) + ")";
					String two = "(" + myWidget.getResources().getString(R.string.ov_2_stop_bits) + ")";
					if (i == 0) {
						textView.setText(mapOptionValueNumberToText + " " + two);
					} else {
						textView.setText(mapOptionValueNumberToText + " " + one);
					}
					// The text and the radio button both call selectOption, so tapping either one
					// selects the row.
					textView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							selectOption(position, rb, selectedOption);
						}
					});
					rb.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							selectOption(position, rb, selectedOption);

						}
					});
					// Preselects the row matching the device's current parity. Here the stop bits
					// follow position 0, as in selectOption.
					if (selectedOption != null && selectedOption.getValue() == (int) ldmMeasureOptionValue.getScaledValue()) {
						// Sets the flag to true and stores the parity and stop bits, just as a tap
						// would.
						rb.setChecked(true);
						INextDisable.setNextDisability(true);
						gcd.getUriKeyValue().put(LdmUris.MIXIT_SERIAL_COMMUNICATION_CONFIG_OBJ_PARITY.getUri()
						,(float) selectedOption.getValue());
						if (i == 0){
							gcd.getUriKeyValue().put(LdmUris.MIXIT_SERIAL_COMMUNICATION_CONFIG_OBJ_STOPBIT.getUri(), 2f);
						}
						else{
							gcd.getUriKeyValue().put(LdmUris.MIXIT_SERIAL_COMMUNICATION_CONFIG_OBJ_STOPBIT.getUri(), 1f);
						}

					} else {
						rb.setChecked(false);
					}
					// Each row's button is recorded under its index for selectOption and
					// checkAnyRbSelected.
					checkViews.put(i, rb);
				}
				// If the device's parity matched no row, the first row is selected so that a
				// parity and stop-bit value is always stored.
				if (!checkAnyRbSelected()) {
					selectOption(0, checkViews.get(0), ldmOptionValues.get(0));
				}
			}
		}
	}

	private boolean checkAnyRbSelected() {
		for (RadioButton rb : checkViews.values()) {
			if (rb.isChecked()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Unchecks every row, checks the given one, stores the option's value as parity and stores 2
	 * stop bits for position 0 or 1 for any other position. It then sets the flag to true.
	 */
	private void selectOption(int pos, RadioButton rb, LdmOptionValue optionValue) {
		for (int i = 0; i < checkViews.size(); i++) {
			checkViews.get(i).setChecked(false);
		}
		rb.setChecked(true);
		checkViews.put(pos, rb);
		gcd.getUriKeyValue().put(LdmUris.MIXIT_SERIAL_COMMUNICATION_CONFIG_OBJ_PARITY.getUri()
				,(float) optionValue.getValue());
		if (pos == 0){
			gcd.getUriKeyValue().put(LdmUris.MIXIT_SERIAL_COMMUNICATION_CONFIG_OBJ_STOPBIT.getUri(), 2f);
		}
		else{
			gcd.getUriKeyValue().put(LdmUris.MIXIT_SERIAL_COMMUNICATION_CONFIG_OBJ_STOPBIT.getUri(), 1f);
		}
		INextDisable.setNextDisability(true);
	}

	@Override
	public String getTopTitle(Context context) {
		// Only the exact name "Fieldbus_connection_settings" changes the title.
		if (name.equals("Fieldbus_connection_settings")) {
			return context.getString(R.string.wn_Fieldbus_connection_settings);
		}
		return context.getString(R.string.ov_setpoint_from_bus_connection);
	}

	@Override
	public void addUrisRequiredForDisplay(LdmValueGroup ldmValueGroup) {
		super.addUrisRequiredForDisplay(ldmValueGroup);
		// Both URIs are registered so that the parity measure is present when the screen is built.
		ldmValueGroup.addChild(LdmUris.MIXIT_SERIAL_COMMUNICATION_CONFIG_OBJ_PARITY);
		ldmValueGroup.addChild(LdmUris.MIXIT_SERIAL_COMMUNICATION_CONFIG_OBJ_STOPBIT);
	}

	@Override
	public void onLoosingFocus() {
		super.onLoosingFocus();
		gc.getKeyboardManager().detach();
		// Sets the flag to true on leaving, whatever the selection was.
		INextDisable.setNextDisability(true);
	}
}
