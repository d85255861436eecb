/*
 * Lists the temperature units as radio rows and saves the chosen one into the shared CIO data
 * under the group's presentation-unit URI. The rows follow the order of the names from
 * getLCLCDCIOUnits. The pre-selection and the stored unit code both assume that positions 0, 1 and
 * 2 mean UNIT_K, UNIT_OC and UNIT_OF. When the screen is shown, the row that matches the device's
 * current presentation unit is selected, which stores it at once. Otherwise nothing is stored
 * until the user taps a row.
 */
package com.obnefen.r10k.gui.io;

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
import com.obnefen.r10k.ldm.LdmMeasure;
import com.obnefen.r10k.ldm.impl.LdmUriImpl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CIOTemperatureInputPresentationUnit extends GuiWidget implements IOEnumValues{

	/**
	 * Maps each row position to its radio button. selectOption walks the keys 0 to size-1, so the
	 * keys must stay contiguous from zero.
	 */
	private Map<Integer, RadioButton> checkViews = new HashMap<Integer, RadioButton>();
	private NextDisability INextDisable;
	private final CIOData cio = new CIOData();
	/**
	 * Set in showAsRootWidget and read by selectOption, so the screen must be shown before any row
	 * can be picked.
	 */
	private List<String> names;
	private CIOGuiContextDelegate gcd;

	public CIOTemperatureInputPresentationUnit(GuiContext gc, String name, int id,NextDisability nextDisability) {
		super(gc, name, id);
		this.INextDisable = nextDisability;
		List<GuiContextDelegate> listD = gc.getListDelegate();
		for (GuiContextDelegate ader : listD) {
			if (ader instanceof CIOGuiContextDelegate){
				gcd = (CIOGuiContextDelegate) ader;
				break;
			}
		}
	}

	@Override
	public void showAsRootWidget(ViewGroup rootLayoutParam) {
		super.showAsRootWidget(rootLayoutParam);
		final Context context = rootLayoutParam.getContext();
		ViewGroup scrollView = super.makeScrollView(rootLayoutParam);
		// Starts with false. selectOption switches it to true once a unit is picked.
		INextDisable.setNextDisability(false);
		names = getLCLCDCIOUnits(CIOClass.UnitClass.TEMPERATURE);
		// Each row's position is its index in names, and this index is what the click listeners
		// pass to selectOption.
		for (int i = 0; i < names.size(); i++) {
			inflateIOCategory(scrollView , names.get(i), i);
		}
		cio.setKey(context.getString(R.string.wn_Unit));
		// A result of -1 means the device has no presentation-unit measure, or its value is not
		// one of the three known codes.
		int selectedItemPostion = getSlectedItemPosition();
		if (selectedItemPostion != -1) {
			selectOption(selectedItemPostion, checkViews.get(selectedItemPostion));
		}
	}

	private void inflateIOCategory(ViewGroup rootLayout, String unitName, final int i) {
		ViewGroup io_category;
		io_category = inflateViewGroup(R.layout.cio_widget, rootLayout);
		TextView label = (TextView) io_category.findViewById(R.id.measure_title);
		final RadioButton radioButton = (RadioButton) io_category.findViewById(R.id.measure_radio);
		label.setText(unitName);
		checkViews.put(i, radioButton);
		// The whole row and its radio button both select the option, so a tap anywhere on the row
		// works.
		io_category.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				selectOption(i, radioButton);
				
			}
		});
		radioButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				selectOption(i, radioButton);
			}
		});
	}
	
	private void selectOption(int i, RadioButton iewToBeSelected) {
		// Unchecks every radio before checking the chosen one, so only one row is ever checked.
		for(int j = 0; j < checkViews.size(); j++) {
			checkViews.get(j).setChecked(false);
		}
		INextDisable.setNextDisability(true);
		iewToBeSelected.setChecked(true);
		checkViews.put(i, iewToBeSelected);
		// Stores the unit name shown on the row as the value, and the numeric unit code under the
		// presentation-unit URI.
		cio.setValue(names.get(i));
		TrackerUtils.getTrackerInstance().trackEventsWithParamKeyValue("parameterClicked","value", names.get(i));
		cio.setUriKeyValue(gcd.getGroup().getPresentationUnitUri(), (float) getSlectedPositionItem(i));
		gcd.setCIOData(cio);
	}

	@Override
	public App getAppKind() {
		return App.REMOTE;
	}

	@Override
	public void onGainingFocus() {
		super.onGainingFocus();
		gc.updateActionBarTitle(getName());
	}

	private int getSlectedItemPosition(){
		LdmUriImpl familyUri = new LdmUriImpl(gcd.getGroup().getPresentationUnitUri());
		LdmMeasure measure = gc.getCurrentMeasurements().getMeasure(familyUri);
		if( measure != null){
			// The measure is cut to an int and then matched against the unit constants.
			int selectedItem = (int) measure.getScaledValue();
			switch (selectedItem) {
			case UNIT_K:
				return 0;
			case UNIT_OC:
				return 1;
			case UNIT_OF:
				return 2;
			default:
				return -1;
			}
		}
		return -1;
	}
	/**
	 * Positions past 2 map to -1, which is then stored as the unit code.
	 */
	private int getSlectedPositionItem(int i) {
		switch (i) {
		case 0:
			return UNIT_K;
		case 1:
			return UNIT_OC;
		case 2:
			return UNIT_OF;
		}
		return -1;
	}
}
