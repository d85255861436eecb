/*
 * Presents a radio-button list of sensor types and records the choice in the
 * MixitGuiContextDelegate's URI-to-value map. showAsRootWidget builds one row per Options
 * constant, preselects the row that matches the device's current MIXIT_ELECTRIC_CONFIG_2049 value,
 * and writes fixed sensor-input values. Each click runs selectOption, which turns the row position
 * into a device code with getSlectedPositionItem and stores it; getSlectedItemPosition does the
 * reverse lookup. The chosen position is kept in optionSelection for the wrapper to read.
 */
package com.obnefen.r10k.gui.mixit.initialsetup;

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
import com.obnefen.r10k.gui.RefreshKind;
import com.obnefen.r10k.gui.io.IOEnumValues;
import com.obnefen.r10k.gui.io.NextDisability;
import com.obnefen.r10k.gui.mixit.setpoint.assistsetpoint.MixitGuiContextDelegate;
import com.obnefen.r10k.ldm.LdmMeasure;
import com.obnefen.r10k.ldm.LdmUri;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.LdmValueGroup;
import com.obnefen.r10k.ldm.LdmValues;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MixitInitialSetupFeedbackSensorUI extends GuiWidget implements IOEnumValues{
	/**
	 * Maps a row position (0 to 4, the Options ordinal) to its radio button. inflateOptions fills
	 * it and selectOption walks it by index.
	 */
	private Map<Integer, RadioButton> checkViews = new HashMap<Integer, RadioButton>();
	private NextDisability nextDisability;
	private MixitGuiContextDelegate gcd;
	
	/**
	 * Selected row position, or -1 when the stored value matched no option and nothing has been
	 * clicked since.
	 */
	private int optionSelection;
	
	/**
	 * Needs a MixitGuiContextDelegate in gc's delegate list; otherwise gcd stays null and the
	 * later writes to it fail.
	 */
	public MixitInitialSetupFeedbackSensorUI(GuiContext gc, String name,
			int id, NextDisability nextDisability) {
		super(gc, name, id);
		this.nextDisability = nextDisability;
		for (GuiContextDelegate p : gc.getListDelegate()) {
			if (p instanceof MixitGuiContextDelegate) {
				gcd = (MixitGuiContextDelegate) p;
				break;
			}
		}
	}
	
	private enum Options {
		pt1000, ntc, o0_10v, o0_20ma, o4_20ma;
	}
	
	@Override
	public App getAppKind() {
		return null;
	}

	@Override
	public void showAsRootWidget(ViewGroup rootLayout) {
		super.showAsRootWidget(rootLayout);
		Context ctx = rootLayout.getContext();
		
		ViewGroup rootSub = super.makeScrollView(rootLayout);
		
		TrackerUtils.getTrackerInstance().trackPage("chooseAirTemperatureSensorForCoilShown");
		
		// Next gets false before any row is chosen; selectOption later passes true.
		if(nextDisability != null){
			nextDisability.setNextDisability(false);
		}
				
		for(int index =0; index < Options.values().length; index ++)
		{
			inflateOptions(rootSub, ctx, Options.values()[index].name(), index);
		}
		// Preselects from the device value: a stored 4, for example, gives position 3, the o0_20ma
		// row.
		int selectedPosition = getSlectedItemPosition();
		if(selectedPosition != -1){
			selectOption(selectedPosition,  checkViews.get(selectedPosition));
		}
		optionSelection = selectedPosition;
		addDataForSensorInput();
	}
	
	private void inflateOptions(ViewGroup rootLayout, Context ctx,String value,
			final int position) {
		ViewGroup option = super.inflateViewGroup(R.layout.cio_widget,
				rootLayout);
		TextView optionTitle = (TextView) option
				.findViewById(R.id.measure_title);
		RadioButton radioButton = (RadioButton) option
				.findViewById(R.id.measure_radio);

		optionTitle.setText(mapOptionValueToString(ctx, value));
		checkViews.put(position, radioButton);

		// Both the whole row and its radio button select the option, so a tap on either gives the
		// same result.
		option.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectOption(position, radioButton);
				optionSelection = position;
			}
		});
		radioButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectOption(position, radioButton);
				optionSelection = position;
			}
		});
	}

	public void selectOption(int index, RadioButton newCheckedView) {
		// Unchecks every button first so only the new one ends up checked. The keys run from 0 to
		// size-1, matching the positions inflateOptions stored.
		for (int i = 0; i < checkViews.size(); i++) {
			RadioButton checkedView = checkViews.get(i);
			if (checkedView != null) {
				checkedView.setChecked(false);
			}
		}
		if (nextDisability != null) {
			nextDisability.setNextDisability(true);
		}

		if (newCheckedView != null) {
			newCheckedView.setChecked(true);
			checkViews.put(index, newCheckedView);
		}
		// Writes the device code for the row: index 2, for example, becomes 1f. An index outside 0
		// to 4 would store -1f.
		gcd.getUriKeyValue().put(LdmUris.MIXIT_ELECTRIC_CONFIG_2049.getUri(), (float) getSlectedPositionItem(index));
	}
	@Override
	public void addUrisForRootWidget(LdmValueGroup ldmValueGroup) {
		super.addUrisForRootWidget(ldmValueGroup);
		
		List<LdmUri> uris = new ArrayList<LdmUri>();
		uris.add(LdmUris.MIXIT_ELECTRIC_CONFIG_2049);
		addUriList(ldmValueGroup, uris);
		uris.clear();
		
		
    }
	@Override
	public void valueNotificationAsRootWidget(LdmValues ldmValues,
			RefreshKind refreshKind) {
		super.valueNotificationAsRootWidget(ldmValues, refreshKind);
	}
	
	@Override
	public void onGainingFocus() {
		super.onGainingFocus();
	}
	
	/**
	 * Returns -1 when there is no measure or its scaled value is not one of the five codes.
	 */
	private int getSlectedItemPosition(){
		LdmMeasure measure = gc.getCurrentMeasurements().getMeasure(LdmUris.MIXIT_ELECTRIC_CONFIG_2049);
		if(measure != null){
			int value = (int) measure.getScaledValue();
			switch (value) {
			case 7:
				return 0;
			case 8:
				return 1;
			case 1:
				return 2;
			case 4:
				return 3;
			case 5:
				return 4;
			}
		}
		return -1;
	}
	
	public int getOptionSelection() {
		return optionSelection;
	}
	 
	 private int getSlectedPositionItem(int position){
			switch (position) {
			case 0:
				return 7;
			case 1:
				return 8;
			case 2:
				return 1;
			case 3:
				return 4;
			case 4:
				return 5;
			}
			
			return -1;
		}
	 
	 /**
	  * Writes fixed values for the input's enable flag, units and measurement into the delegate
	  * map alongside the chosen configuration.
	  */
	 private void addDataForSensorInput(){
		gcd.getUriKeyValue().put(LdmUris.MIXIT_ELECTRIC_CONFIG_2049_ENABLE.getUri(), 1f);
		gcd.getUriKeyValue().put(LdmUris.MIXIT_PRESENTATION_UNIT_2049.getUri(), 32776f);
		gcd.getUriKeyValue().put(LdmUris.MIXIT_BASE_UNIT_2049.getUri(), 32776f);
		gcd.getUriKeyValue().put(LdmUris.MIXIT_FEEDBACK_SENSOR_MEASUREMENT.getUri(), 1540f);
	 }
	 
}
