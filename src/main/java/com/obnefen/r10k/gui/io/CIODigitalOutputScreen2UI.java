/*
 * Second step of the digital output setup: it shows one radio row per CIOClass.OpenClosed constant
 * and stores the chosen latch state. The configured state is read from the group's type URI to
 * preselect a row. A row index becomes a stored value through getSlectedPositionItem, and a stored
 * value becomes a row index through getSlectedItemPosition, so the two switches must stay inverse
 * to each other. Selections go into one reused CIOData that is handed to the shared
 * CIOGuiContextDelegate.
 */
package com.obnefen.r10k.gui.io;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.soldarel.go.R;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiContextDelegate;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.ldm.LdmMeasure;
import com.obnefen.r10k.ldm.impl.LdmUriImpl;

import java.util.HashMap;
import java.util.Map;

/**
 * This class is UI for CIO Digital output item Open Closed.
 */
public class CIODigitalOutputScreen2UI extends GuiWidget implements IOEnumValues {

	private Map<Integer, RadioButton> checkViews = new HashMap<Integer, RadioButton>();
	private NextDisability INextDisable;
	private final CIOData cio = new CIOData();
	private CIOGuiContextDelegate gcd;

	public CIODigitalOutputScreen2UI(GuiContext gc, String title,
			int fragmentId, NextDisability nextDisability) {
		super(gc, title, fragmentId);
		this.INextDisable = nextDisability;
		// Uses the first CIOGuiContextDelegate found on gc; one must already be registered there.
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
		// Next stays disabled until a latch state is selected.
		INextDisable.setNextDisability(false);
		// Rows follow the declaration order of CIOClass.OpenClosed, so row 0 is its first
		// constant.
		for (int i = 0; i < CIOClass.OpenClosed.values().length; i++) {
			inflateIOCategory(transparentContent, ctx, CIOClass.OpenClosed.values()[i]
					.name().toLowerCase(), i);
		}
		cio.setKey(ctx.getString(R.string.lclcd_latch_state));
		// A stored value other than 52 or 51 leaves no row checked.
		int selectedItem = getSlectedItemPosition();
		if (selectedItem != -1) {
			selectOption(selectedItem, checkViews.get(selectedItem));
		}
	}

	private void inflateIOCategory(ViewGroup transparentContent, Context ctx,
			String key, final int position) {
		ViewGroup iocat = inflateViewGroup(R.layout.cio_widget,
				transparentContent);
		TextView tv = (TextView) iocat.findViewById(R.id.measure_title);
		final RadioButton rb = (RadioButton) iocat
				.findViewById(R.id.measure_radio);
		tv.setText(mapStringKeyToString(ctx, "ov." + key));
		checkViews.put(position, rb);
		iocat.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectOption(position, rb);
			}
		});
		rb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectOption(position, rb);
			}
		});
	}

	/**
	 * Unchecks every row, checks the chosen one, enables Next, and writes the label plus the
	 * mapped value under the type URI; for example, position 1 stores 51.0.
	 */
	private void selectOption(int position, RadioButton rb) {
		for (int i = 0; i < checkViews.size(); i++) {
			checkViews.get(i).setChecked(false);
		}
		INextDisable.setNextDisability(true);
		rb.setChecked(true);
		checkViews.put(position, rb);
		// The label key is "ov." plus the lower-cased constant name, the same key used for the
		// row's title.
		String key = CIOClass.OpenClosed.values()[position].name().toLowerCase();
		cio.setValue(mapStringKeyToString(rb.getContext(), "ov." + key));
		cio.setUriKeyValue(gcd.getGroup().getTypeUri(),
				(float) getSlectedPositionItem(position));
		gcd.setCIOData(cio);
	}

	@Override
	public App getAppKind() {
		return App.REMOTE;
	}

	/**
	 * Returns the index of the currently configured latch state, or -1.
	 */
	private int getSlectedItemPosition() {
		// Reads the scaled value stored under the type URI and maps 52 to row 0 and 51 to row 1,
		// the reverse of getSlectedPositionItem.
		LdmUriImpl uri = new LdmUriImpl(gcd.getGroup().getTypeUri());
		LdmMeasure m = gc.getCurrentMeasurements().getMeasure(uri);
		if (m != null) {
			switch ((int) m.getScaledValue()) {
			case 52:
				return 0;
			case 51:
				return 1;
			}
		}
		return -1;

	}

	@Override
	public void onGainingFocus() {
		super.onGainingFocus();
		gc.updateActionBarTitle(getName());
	}

	/**
	 * Row 0 stores 52 and row 1 stores 51; any other index gives -1.
	 */
	private int getSlectedPositionItem(int position) {
		switch (position) {
		case 0:
			return 52;
		case 1:
			return 51;

		}
		return -1;
	}
}
