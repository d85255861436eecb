/*
 * Lists the relay functions that the connected controller reports as available, in a fixed
 * candidate order. It lets the user pick exactly one and records that choice in a CIOData on the
 * CIO context delegate. showAsRootWidget reads the device's 16-bit code list, keeps each candidate
 * code found in it, and inflates one radio row per kept code. It then preselects the row matching
 * the current function measurement. The three parallel lists and the checkViews map all share the
 * same row index, which selectOption uses to find the label and code to store.
 */
package com.obnefen.r10k.gui.io;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.soldarel.go.R;
import com.obnefen.adobeanalytics.TrackerUtils;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiContextDelegate;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.ldm.LdmMeasure;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.LdmUtils;
import com.obnefen.r10k.ldm.geni.LCLCDClass10Data;
import com.obnefen.r10k.ldm.impl.LdmUriImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("deprecation")
public class RelayScreenUI extends GuiWidget implements IOEnumValues {

	/**
	 * Keys are row positions 0..n-1 with no gaps. selectOption depends on this when it walks 0 to
	 * size-1.
	 */
	private Map<Integer, RadioButton> checkViews = new HashMap<>();

	/**
	 * A single instance is reused. Each selection overwrites its value and URI entries and passes
	 * it to the delegate again.
	 */
	final private CIOData cio = new CIOData();
	/**
	 * Set to the first CIOGuiContextDelegate in the context's list, and used by every later
	 * method.
	 */
	private CIOGuiContextDelegate gcd;
	private NextDisability nextDisability;
	private ArrayList<String> digitalOutPutItem = new ArrayList<>();
	/**
	 * Raw codes read from the device, in device order.
	 */
	private ArrayList<Integer> digitalOutPutValue = new ArrayList<>();
	/**
	 * Candidate codes kept for display, at the same index as their row and name.
	 */
	private ArrayList<Integer> digitalOutPutEnumValue = new ArrayList<>();

	public RelayScreenUI(GuiContext gc, String name, int id,
			NextDisability nextDisability) {
		super(gc, name, id);
		this.nextDisability = nextDisability;

		for (GuiContextDelegate li : gc.getListDelegate()) {
			if (li instanceof CIOGuiContextDelegate) {
				gcd = (CIOGuiContextDelegate) li;
				break;
			}
		}

	}

	@Override
	public void showAsRootWidget(ViewGroup body) {
		super.showAsRootWidget(body);
		Context context = body.getContext();
		ViewGroup scrollView = makeScrollView(body);
		// Called with false while the screen is built, and with true in selectOption once a row is
		// picked.
		nextDisability.setNextDisability(false);
		// The word at byte offset 0 is the entry count. The entries follow at offsets 2, 4 and so
		// on.
		int counts = LCLCDClass10Data.getUINT16(gc.getCurrentMeasurements(),
				LdmUris.LCLCD_DIGITAL_OUTPUT, 0, 0);
		int totalBytes = 0;
		for (int i = 0; i < counts; i++) {

			// The offset advances before the read, so offset 0 is never read as an entry. With a
			// count of 3, the reads happen at 2, 4 and 6.
			totalBytes = totalBytes + 2;

			int relayFunctionValues = LCLCDClass10Data.getUINT16(
					gc.getCurrentMeasurements(),
					LdmUris.LCLCD_DIGITAL_OUTPUT, totalBytes, 0);
			digitalOutPutValue.add(relayFunctionValues);
		}

		// The index walks the whole fixed candidate order and keeps each code the device reported.
		for (int i = 0; getSlectedPositionItem(i) != -1; i++) {
			// Row order follows the candidate order, not the device order. contains() also means a
			// code repeated by the device yields only one row. For example, if the device reports
			// [320, 6], the rows are ALL_ALARMS (candidate 0) and then START_PUMP1 (candidate 7).
			int itemEnum = getSlectedPositionItem(i);
			if (digitalOutPutValue.contains(itemEnum)) {
				// The enum constant name, lowercased later, becomes the string key for the row
				// label.
				String item = CIODigitalOutputItems.byOrdinal(itemEnum).name();
				digitalOutPutItem.add(item);
				digitalOutPutEnumValue.add(itemEnum);
			}
		}

		for (int i = 0; i < digitalOutPutItem.size(); i++) {

			inflateIOCategory(scrollView, context, digitalOutPutItem.get(i)
					.toLowerCase(), i);
		}

		cio.setKey(context.getString(R.string.wn_Function));

		// Yields -1 when there is no current measurement or its value matches no shown row. In
		// that case nothing is preselected.
		int slectedItemIndexPos = getSlectedItemIndexPosition();
		if (slectedItemIndexPos != -1)
			selectOption(slectedItemIndexPos, checkViews.get(slectedItemIndexPos));

		// These group settings are written every time the screen is shown, whether or not a row is
		// selected.
		gcd.getGroup().setSize(4);
		gcd.getGroup().setTypeId(241);

	}

	private void inflateIOCategory(ViewGroup body, Context context, String item, final int positions) {

		// Inflate View
		ViewGroup layout = inflateViewGroup(R.layout.cio_widget, body);
		TextView title = (TextView) layout.findViewById(R.id.measure_title);
		final RadioButton checkBox = (RadioButton) layout.findViewById(R.id.measure_radio);

		// The label is looked up by the key "ov." plus the lowercased enum name.
		title.setText(mapStringKeyToString(context, "ov." + item));
		checkViews.put(positions, checkBox);

		// Clicking anywhere on the row and clicking the radio button itself both go through
		// selectOption.
		layout.setOnClickListener(v -> {
			selectOption(positions, checkBox);
		});
		checkBox.setOnClickListener(v -> {
			selectOption(positions, checkBox);
		});
	}

	private void selectOption(int positions, RadioButton checkBox) {
		// Each radio button sits in its own inflated row, so exclusivity comes from unchecking
		// every entry here before checking the chosen one.
		for (int i = 0; i < checkViews.size(); i++) {
			checkViews.get(i).setChecked(false);
		}
		nextDisability.setNextDisability(true);
		checkBox.setChecked(true);
		checkViews.put(positions, checkBox);
		TrackerUtils.getTrackerInstance().trackEventsWithParamKeyValue("parameterClicked","value",name);
		String item = digitalOutPutItem.get(positions).toLowerCase();

		cio.setValue(mapStringKeyToString(checkBox.getContext(),
				"ov." + item));
		// The function URI receives the code at the chosen row index. The type URI is always set
		// to RELAY_OUTPUT_10A, whichever row is picked.
		cio.setUriKeyValue(gcd.getGroup().getFunctionUri(),
				digitalOutPutEnumValue.get(positions));

		cio.setUriKeyValue(gcd.getGroup().getTypeUri(), RELAY_OUTPUT_10A);

		gcd.setCIOData(cio);

	}

	@Override
	public App getAppKind() {
		return GuiWidget.App.REMOTE;
	}

	private int getSlectedItemIndexPosition() {
		LdmUriImpl uri = new LdmUriImpl(gcd.getGroup().getFunctionUri());
		LdmMeasure measure = gc.getCurrentMeasurements().getMeasure(uri);
		if (null != measure) {
			// The scaled value is truncated to int. The list element is unboxed, so == compares
			// numbers, not Integer identity.
			int slectedEnumValue = (int) measure.getScaledValue();

			for (int i = 0; i < digitalOutPutEnumValue.size(); i++) {
				if (digitalOutPutEnumValue.get(i) == slectedEnumValue) {
					return i;
				}
			}
			return -1;

		} else {
			return -1;
		}
	}

	/**
	 * Returns the candidate code at position i, or -1 once i passes 10. The loop in
	 * showAsRootWidget stops at the first -1. On a controller that is neither LCLCD nor SP,
	 * position 0 already returns -1, so no rows appear.
	 */
	private int getSlectedPositionItem(int i) {
		int value = -1;
		if (LdmUtils.isLCLCD(gc.getCurrentMeasurements())) {

			switch (i) {
			case 0:
				value = DIGITAL_OUTPUT_ALL_ALARMS;
				break;

			case 1:
				value = DIGITAL_OUTPUT_ALL_ALARM_WARNING;
				break;

			case 2:
				value = DIGITAL_OUTPUT_ALL_ALARM_INVERTED;
				break;

			case 3:
				value = DIGITAL_OUTPUT_HIGH_LEVEL_ALARM;
				break;

			case 4:
				value = DIGITAL_OUTPUT_DRY_RUNNING_ALARM;
				break;

			case 5:
				value = DIGITAL_OUTPUT_ALARM_PUMP1;
				break;

			case 6:
				value = DIGITAL_OUTPUT_ALARM_PUMP2;
				break;

			case 7:
				value = DIGITAL_OUTPUT_START_PUMP1;
				break;

			case 8:
				value = DIGITAL_OUTPUT_START_PUMP2;
				break;

			case 9:
				value = DIGITAL_OUTPUT_LIMIT_1_EXCEED;
				break;

			case 10:
				value = DIGITAL_OUTPUT_LIMIT_2_EXCEED;
				break;
			}
		} else if (LdmUtils.isSPController(gc.getCurrentMeasurements())) {

			switch (i) {
			case 0:
				value = DIGITAL_OUTPUT_ALL_ALARMS;
				break;

			case 1:
				value = DIGITAL_OUTPUT_ALL_ALARM_WARNING;
				break;

			case 2:
				value = DIGITAL_OUTPUT_ALL_ALARM_INVERTED;
				break;

			case 3:
				value = DIGITAL_OUTPUT_HIGH_LEVEL_ALARM;
				break;

			case 4:
				value = DIGITAL_OUTPUT_DRY_RUNNING_ALARM;
				break;

			case 5:
				value = DIGITAL_OUTPUT_ALARM_PUMP1;
				break;

			case 6:
				value = DIGITAL_OUTPUT_ALARM_PUMP2;
				break;

			case 7:
				value = DIGITAL_OUTPUT_START_PUMP1;
				break;

			case 8:
				value = DIGITAL_OUTPUT_START_PUMP2;
				break;

			case 9:
				value = DIGITAL_OUTPUT_LIMIT_1_EXCEED;
				break;

			case 10:
				value = DIGITAL_OUTPUT_LIMIT_2_EXCEED;
				break;
			}
		}
		return value;
	}

	@Override
	public void onGainingFocus() {
		super.onGainingFocus();

		// Each time the screen regains focus, the action bar title is reset to this widget's name.
		this.gc.updateActionBarTitle(this.getName());
	}
}
