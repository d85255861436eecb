/*
 * Lists the temperature sensor types from the TemperatureInputScreen1 enum as radio rows and saves
 * the chosen type code (6 or 7) under the group's type URI in the shared CIO data. The row order
 * is the enum order, and position 0 maps to code 6 and position 1 to code 7, in both directions.
 * When the screen is shown, it selects the row that matches the device's current type. It also
 * sets the group's size and type id and writes fixed base-unit and function values into the same
 * cio object. setCIOData is called only in selectOption, so those fixed values reach the delegate
 * only when a row is selected, either from the device value or by a tap.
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

public class CIOTemperatureInputScreen1UI extends GuiWidget implements IOEnumValues{

	/**
	 * Maps each row position to its radio. selectOption walks the keys 0 to size-1.
	 */
	private Map<Integer, RadioButton> checkViews = new HashMap<Integer, RadioButton>();
	private NextDisability INextDisable;
	private final CIOData cio = new CIOData();
	private CIOGuiContextDelegate gcd;

	public CIOTemperatureInputScreen1UI(GuiContext gc, String name, int id, NextDisability nextDisability) {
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
		// Starts with false. selectOption switches it to true once a type is picked.
		INextDisable.setNextDisability(false);


		// Each row's position is the enum constant's ordinal.
		for (int i = 0; i < CIOClass.TemperatureInputScreen1.values().length; i++) {
			inflateIOCategory(scrollView , context, CIOClass.TemperatureInputScreen1.values()[i].name(), i);
		}

		cio.setKey(context.getString(R.string.wn_Sensor));
		// A result of -1 means there is no type measure, or its value is neither 6 nor 7.
		int selectedItemPostion = getSlectedItemPosition();
		if (selectedItemPostion != -1) {
			selectOption(selectedItemPostion, checkViews.get(selectedItemPostion));
		}

		// These run after any pre-selection, so on the first publish the cio object does not yet
		// hold the base-unit and function entries written here.
		gcd.getGroup().setSize(16);
		gcd.getGroup().setTypeId(0xEE);
		cio.setUriKeyValue(gcd.getGroup().getBaseUnitUri (), 32776.0F);
		cio.setUriKeyValue(gcd.getGroup().getFunctionUri (), (float) 6 );
	}

	private void inflateIOCategory(ViewGroup rootLayout, Context context, String unitName, final int i) {
		ViewGroup io_category;
		io_category = inflateViewGroup(R.layout.cio_widget, rootLayout);
		TextView label = (TextView) io_category.findViewById(R.id.measure_title);
		final RadioButton radioButton = (RadioButton) io_category.findViewById(R.id.measure_radio);
		// Labels are looked up by the key "ov." followed by the enum name.
		label.setText(mapStringKeyToString(context,"ov." + unitName));
		checkViews.put(i, radioButton);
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
		// Unchecks every radio before checking the chosen one, so only one row stays checked.
		for(int j = 0; j < checkViews.size(); j++) {
			checkViews.get(j).setChecked(false);
		}
		INextDisable.setNextDisability(true);
		iewToBeSelected.setChecked(true);
		checkViews.put(i, iewToBeSelected);
		// The localized label is stored as the value, while the raw enum name is sent to tracking.
		String name = CIOClass.TemperatureInputScreen1.values()[i].name();
		cio.setValue(mapStringKeyToString(iewToBeSelected.getContext(),"ov." + name));
		// Any position other than 0 or 1 would store -1 as the type code.
		cio.setUriKeyValue(gcd.getGroup().getTypeUri(), (float) getSlectedPositionItem(i));
		TrackerUtils.getTrackerInstance().trackEventsWithParamKeyValue("parameterClicked","value", name);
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
		LdmUriImpl familyUri = new LdmUriImpl(gcd.getGroup().getTypeUri());
		LdmMeasure measure = gc.getCurrentMeasurements().getMeasure(familyUri);
		if( measure != null){
			// The measure is cut to an int before it is compared with 6 and 7.
			int selectedItem = (int) measure.getScaledValue();
			switch (selectedItem) {
			case 6:
				return 0;
			case 7:
				return 1;
			default:
				return -1;
			}
		}
		return -1;
	}
	private int getSlectedPositionItem(int i) {
		switch (i) {
		case 0:
			return 6;
		case 1:
			return 7;
		}
		return -1;
	}
}
