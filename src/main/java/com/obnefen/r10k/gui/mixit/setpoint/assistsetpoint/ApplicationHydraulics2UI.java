/*
 * Lets the user choose a two-way or three-way valve, with an image and a bold HTML description
 * that follow the choice. The device's current hydraulic config decides which image and row appear
 * at first. Each choice stores the same value under both the heating and the cooling
 * hydraulic-config keys in the delegate's URI map, and this screen writes nothing to the device.
 * Next is enabled once a row is checked.
 */
package com.obnefen.r10k.gui.mixit.setpoint.assistsetpoint;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.soldarel.go.R;
import com.obnefen.adobeanalytics.TrackerUtils;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiContextDelegate;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.io.NextDisability;
import com.obnefen.r10k.ldm.LdmMeasure;
import com.obnefen.r10k.ldm.LdmOptionValue;
import com.obnefen.r10k.ldm.LdmUris;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ApplicationHydraulics2UI extends GuiWidget {
	private NextDisability INextDisable;
	private MixitGuiContextDelegate gcd;
	/**
	 * The details view, the image and the context are set in showAsRootWidget and reused by
	 * selectOption, so showAsRootWidget must run before any tap.
	 */
	private TextView details;
	private String value;
	private ImageView image;
	private Map<Integer, RadioButton> checkViews = new HashMap<Integer, RadioButton>();
	private Context context;

	public ApplicationHydraulics2UI(GuiContext gc, String name, int id, NextDisability n) {
		super(gc, name, id);
		INextDisable = n;
		 for(GuiContextDelegate delegate : gc.getListDelegate())
	     {
	         if(delegate instanceof MixitGuiContextDelegate)
	         {
		          this.gcd = (MixitGuiContextDelegate)delegate;
		          break;   
	        }
	     }
	}

	@Override
	public void showAsRootWidget(ViewGroup rootLayout) {
		super.showAsRootWidget(rootLayout);

		ViewGroup body = super.makeScrollView(rootLayout);
		context = gc.getContext();
		INextDisable.setNextDisability(false);



		 ViewGroup valveView = inflateViewGroup(R.layout.mixit_initialsetup_widget, body);

		 image = (ImageView) valveView.findViewById(R.id.r10k_image_1);
		 // The three-way image is the default and stays in place if the device has no
		 // hydraulic-config measure.
		 image.setImageResource(R.drawable.mixit_3way);
		 details = (TextView) valveView.findViewById(R.id.tvr10kinitial);
		 details.setTextSize(16.0f);
		 LdmMeasure measure = gc.getCurrentMeasurements().getMeasure(LdmUris.MIXIT_HYDRAULIC_CONFIG);
		  TrackerUtils.getTrackerInstance().trackPage("chooseValveTypeShown");
			if(measure != null) {
				int valueInt = (int) measure.getScaledValue();
				// Value 0 shows the two-way text. Values 1 and 2 both show the three-way text and
				// are folded to 1 so that row 1 is preselected. Any other value keeps the default
				// image and leaves the text empty.
				if (valueInt == 0) {
					image.setImageResource(R.drawable.mixit_2way);
					value = context.getResources().getString(R.string.way2_valve_details1) + " <b>" + context.getResources().getString(R.string.way2_valve_details2) + " </b>" + context.getResources().getString(R.string.way2_valve_details3);
					setHTML(details, value);
				} else if (valueInt == 1 || valueInt == 2) {
					image.setImageResource(R.drawable.mixit_3way);
					value = context.getResources().getString(R.string.way3_valve_details1) + " <b>" + context.getResources().getString(R.string.way3_valve_details2) + " </b>" + context.getResources().getString(R.string.way3_valve_details3);
					setHTML(details, value);
					valueInt = 1;
				}
				
				List<LdmOptionValue> availableOptions = measure.getAvailableOptions();
				if(availableOptions != null && !availableOptions.isEmpty()) {
					// The last available option gets no row; for example, three options give rows
					// 0 and 1.
					for(int index=0; index<availableOptions.size()-1;index++){
						LdmOptionValue optionValue = availableOptions.get(index);
						ViewGroup singleCell = inflateViewGroup(R.layout.cio_widget,body);
						TextView dynamicTextView = (TextView) singleCell.findViewById(R.id.measure_title);
						RadioButton rb = (RadioButton) singleCell.findViewById(R.id.measure_radio);
						dynamicTextView.setText(mapOptionValueToString(singleCell.getContext(), optionValue));
						final int position = index;
						dynamicTextView.setOnClickListener(e -> { selectOption(position, rb, optionValue); });
						rb.setOnClickListener(e ->{ selectOption(position, rb, optionValue);});

						// Rows are matched by position against the folded value, so a device value
						// of 2 checks row 1.
						if (optionValue != null && index == valueInt) {
							rb.setChecked(true);
							INextDisable.setNextDisability(true);
							gcd.getUriKeyValue().put(LdmUris.MIXIT_HYDRAULIC_CONFIG.getUri(), Float.valueOf(optionValue.getValue()));
							// The cooling config key receives the same value as the heating key.
							gcd.getUriKeyValue().put(LdmUris.MIXIT_HYDRAULIC_COOL_CONFIG.getUri(), Float.valueOf(optionValue.getValue()));
						} else {
							rb.setChecked(false);
						}
						checkViews.put(index, rb);

					}
				}
			}
	}

	public void selectOption(int itemPosition, RadioButton rb, LdmOptionValue optionValue){
		// Unchecks all rows by index before the tapped one is checked.
		for (int position = 0; position < checkViews.size(); position++) {
			checkViews.get(position).setChecked(false);
		}
		rb.setChecked(true);
		checkViews.put(itemPosition, rb);
		gcd.getUriKeyValue().put(LdmUris.MIXIT_HYDRAULIC_CONFIG.getUri(), Float.valueOf(optionValue.getValue()));
		gcd.getUriKeyValue().put(LdmUris.MIXIT_HYDRAULIC_COOL_CONFIG.getUri(), Float.valueOf(optionValue.getValue()));
		INextDisable.setNextDisability(true);
		// The description follows the row position: row 0 shows two-way and row 1 shows three-way.
		// Any other row leaves the text and image as they were.
		if (itemPosition == 0) {
			value = context.getResources().getString(R.string.way2_valve_details1) + " <b>" + context.getResources().getString(R.string.way2_valve_details2) + "</b>" + context.getResources().getString(R.string.way2_valve_details3);
			setHTML(details, value);
			image.setImageResource(R.drawable.mixit_2way);

		} else if (itemPosition == 1) {
			value = context.getResources().getString(R.string.way3_valve_details1) + " <b>" + context.getResources().getString(R.string.way3_valve_details2) + "</b>" + context.getResources().getString(R.string.way3_valve_details3);
			setHTML(details, value);
			image.setImageResource(R.drawable.mixit_3way);

		}
	}

	@Override
	public App getAppKind() {
		return null;
	}
}
