/*
 * Shows the first step of setting up a digital output: the functions the device lists are read
 * from the digital output measurement, filtered through a fixed table of known values, and shown
 * as a single-choice radio list. The table order decides the display order. Each row's index is
 * its key in checkViews and its index into digitalOutPutItem and digitalOutPutEnumValue. The
 * configured function is read back from the group's function URI to preselect a row. Picking a row
 * writes the label and the chosen value, keyed by the function URI, into one CIOData handed to the
 * shared CIOGuiContextDelegate, and enables the Next button.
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

/**
 * This class is UI for CIO Digital output function.
 */
public class CIODigitalOutputScreen1UI extends GuiWidget implements IOEnumValues {

	/**
	 * Row index to radio button. Keys run from 0 to n-1 with no gaps, which selectOption relies on
	 * when it walks them with a counter.
	 */
	private Map<Integer, RadioButton> checkViews = new HashMap<Integer, RadioButton>();
	private NextDisability nextDisability;
	/**
	 * A single CIOData reused for every selection; selectOption overwrites its value and URI entry
	 * each time before passing it to the delegate.
	 */
	private final CIOData cio = new CIOData();
	private CIOGuiContextDelegate gcd;
	/**
	 * digitalOutPutItem and digitalOutPutEnumValue share row indexes with checkViews, while
	 * digitalOutPutValue holds the raw values the device reported, in device order.
	 */
	private ArrayList<String> digitalOutPutItem = new ArrayList<>();
	private ArrayList<Integer> digitalOutPutValue = new ArrayList<>();
	private ArrayList<Integer> digitalOutPutEnumValue = new ArrayList<>();

	/**
	 * Uses the first CIOGuiContextDelegate registered on gc, so one must already be in gc's
	 * delegate list when this screen is built.
	 */
	public CIODigitalOutputScreen1UI(GuiContext gc, String title, int fragmentId, NextDisability nextDisability) {
		super(gc, title, fragmentId);
		this.nextDisability = nextDisability;
		for (GuiContextDelegate gcd : gc.getListDelegate()) {
			if (gcd instanceof CIOGuiContextDelegate) {
				this.gcd = (CIOGuiContextDelegate) gcd;
				break;
			}
		}
	}

	@Override
	public void showAsRootWidget(ViewGroup contentHolder) {
		super.showAsRootWidget(contentHolder);
		Context ctx = contentHolder.getContext();
		ViewGroup transparentContent = makeScrollView(contentHolder);
		// Next stays disabled until a row is selected, either by the preselection below or by a
		// click.
		nextDisability.setNextDisability(false);
		// The first 16-bit word of the measurement holds the number of entries that follow it.
		int listSize = LCLCDClass10Data.getUINT16(gc.getCurrentMeasurements(),
				LdmUris.LCLCD_DIGITAL_OUTPUT, 0, 0);
		int offset = 0;
		for (int i = 0; i < listSize; i++) {
			// Entries are 2 bytes apart and start right after the count, so entry i is read at
			// offset 2*(i+1); for a count of 3 the reads are at 2, 4 and 6.
			offset = offset + 2;
			int enumValueFromSCSCD = LCLCDClass10Data.getUINT16(
					gc.getCurrentMeasurements(), LdmUris.LCLCD_DIGITAL_OUTPUT,
					offset, 0);
			digitalOutPutValue.add(enumValueFromSCSCD);
		}
		// Every table position is mapped to an enum value. A value is kept only if the
		// device listed it, so the options appear in table order, not device order.
		for (int i = 0; getSlectedPositionItem(i) != -1; i++) {
			// Example: if the device lists 384 and 7, table index 1 gives 7 and table index 3
			// gives 384, so the rows are 7 then 384 and digitalOutPutEnumValue becomes [7, 384].
			int position = getSlectedPositionItem(i);
			if (digitalOutPutValue.contains(position)) {
				digitalOutPutItem.add(CIODigitalOutputItems.byOrdinal(position)
						.name());
				digitalOutPutEnumValue.add(position);
			}
		}
		// The loop counter i becomes the row's key in checkViews and its index into the parallel
		// lists.
		for (int i = 0; i < digitalOutPutItem.size(); i++) {
			inflateIOCategory(transparentContent, ctx, digitalOutPutItem
					.get(i).toLowerCase(), i);
		}
		cio.setKey(ctx.getString(R.string.wn_Function));
		// Must run after the lists are filled, since it searches digitalOutPutEnumValue; a stored
		// value missing from the list leaves no row checked and Next disabled.
		int selectedItem = getSlectedItemIndexPosition();
		if (selectedItem != -1) {
			selectOption(selectedItem, checkViews.get(selectedItem));
		}
		// The group's size and type id are set again each time this screen is shown.
		gcd.getGroup().setSize(4);
		gcd.getGroup().setTypeId(241);
	}

	/**
	 * Inflates one cio_widget row titled from the "ov." key; clicks on the row and on its radio
	 * button both call selectOption with the same index.
	 */
	private void inflateIOCategory(ViewGroup transparentContent, Context ctx,
			String key, final int position) {
		ViewGroup iocat = inflateViewGroup(R.layout.cio_widget,
				transparentContent);
		TextView tv = (TextView) iocat.findViewById(R.id.measure_title);
		final RadioButton rb = (RadioButton) iocat
				.findViewById(R.id.measure_radio);
		tv.setText(mapStringKeyToString(ctx, "ov." + key));
		checkViews.put(position, rb);
		iocat.setOnClickListener(v -> selectOption(position, rb));
		rb.setOnClickListener(v -> selectOption(position, rb));
	}

	/**
	 * Makes the row at position the only checked one, enables Next, sends an analytics event with
	 * the option name and fills cio; position must be a valid index into the parallel lists.
	 */
	private void selectOption(int position, RadioButton rb) {
		for (int i = 0; i < checkViews.size(); i++) {
			checkViews.get(i).setChecked(false);
		}
		nextDisability.setNextDisability(true);
		rb.setChecked(true);
		checkViews.put(position, rb);
		String key = digitalOutPutItem.get(position).toLowerCase();
		cio.setValue(mapStringKeyToString(rb.getContext(), "ov." + key));
		TrackerUtils
				.getTrackerInstance()
				.trackEventsWithParamKeyValue("parameterClicked", "value",
						digitalOutPutItem.get(position));
		// The enum value is stored as a float under the function URI; in the example above, row 1
		// stores 384.0.
		cio.setUriKeyValue(gcd.getGroup().getFunctionUri(), 
				(float) digitalOutPutEnumValue.get(position));
		gcd.setCIOData(cio);
	}

	@Override
	public App getAppKind() {
		return App.REMOTE;
	}

	/**
	 * Returns the index of the currently configured function, or -1.
	 */
	private int getSlectedItemIndexPosition() {
		// The configured value is the measurement's scaled value cut to an int and matched against
		// the kept enum values; the index of the match is the row to check.
		LdmUriImpl uri = new LdmUriImpl(gcd.getGroup().getFunctionUri());
		LdmMeasure m = gc.getCurrentMeasurements().getMeasure(uri);
		if (m != null) {
			int i = (int) m.getScaledValue();
			for (int j = 0; j < digitalOutPutEnumValue.size(); j++) {
				if (digitalOutPutEnumValue.get(j) == i) {
					return j;
				}
			}
		}
		return -1;
	}

	/**
	 * Maps a table index to a function value. It returns -1 once the index passes 10, and also
	 * when neither LdmUtils.isLCLCD nor LdmUtils.isSPController holds; -1 ends the table walk in
	 * showAsRootWidget, so in that case no rows are shown.
	 */
	private int getSlectedPositionItem(int position) {
		if (LdmUtils.isLCLCD(gc.getCurrentMeasurements())) {
			switch (position) {
			case 0:
				return 6;
			case 1:
				return 7;
			case 2:
				return 11;
			case 3:
				return 384;
			case 4:
				return 385;
			case 5:
				return 256;
			case 6:
				return 257;
			case 7:
				return 320;
			case 8:
				return 321;
			case 9:
				return 9;
			case 10:
				return 10;
			}
		} else if (LdmUtils.isSPController(gc.getCurrentMeasurements())) {
			switch (position) {
			case 0:
				return 6;
			case 1:
				return 7;
			case 2:
				return 11;
			case 3:
				return 384;
			case 4:
				return 385;
			case 5:
				return 256;
			case 6:
				return 257;
			case 7:
				return 320;
			case 8:
				return 321;
			case 9:
				return 9;
			case 10:
				return 10;
			}
		}
		return -1;
	}

	@Override
	public void onGainingFocus() {
		super.onGainingFocus();
		gc.updateActionBarTitle(getName());
	}
}
