/*
 * Shows a read-only summary of the protection option and, when it is enabled, the cool-down time,
 * for the setting chosen by the delegate hint. The option value comes from the delegate's selected
 * map, and its display name comes from the measurement's option list. The cool-down comes from the
 * motor URI map filled by the cool-down screen and is rounded up to minutes. updateSummaryImage
 * picks the picture from the option value and controller type, keeps its resource for a
 * tap-to-enlarge viewer, and reports the page to analytics.
 */
package com.obnefen.r10k.gui.overheat_protection;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldarel.go.R;
import com.obnefen.adobeanalytics.TrackerUtils;
import com.obnefen.caps.gui.CapsPictureViewerWidget;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.io.IOEnumValues;
import com.obnefen.r10k.ldm.LdmMeasure;
import com.obnefen.r10k.ldm.LdmOptionValue;
import com.obnefen.r10k.ldm.LdmUri;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.LdmUtils;

public class OverheatProtectionSummary extends GuiWidget implements IOEnumValues{
	
	
	private OverheatProtectionGuiContextDelegate gcd;
	/**
	 * Bound in showAsRootWidget before updateSummaryImage runs; that method and its click listener
	 * use it and tv.
	 */
	private ImageView image;
	/**
	 * Drawable currently shown; the click listener reads it at tap time, so it matches the last
	 * image set.
	 */
	private int imgRes;
	private TextView tv;

	public OverheatProtectionSummary(GuiContext gc, String name, int id) {
		super(gc, "Summary", id);
		this.gcd = (OverheatProtectionGuiContextDelegate)gc.getDelegate();
		
	}
	
	@Override
	public void showAsRootWidget(ViewGroup rootLayout) {
		super.showAsRootWidget(rootLayout);
		final Context context = rootLayout.getContext();
		
		gc.updateActionBar();
		ViewGroup sv = super.makeScrollView(rootLayout);
		sv.setBackgroundResource(R.drawable.go_merge_white_elem_single);
		
		ViewGroup topCategory = inflateViewGroup(R.layout.motorcurrent_summary_top, sv);
		image = (ImageView) topCategory.findViewById(R.id.r10k_image_1);
		// Default picture, replaced by updateSummaryImage further down.
		image.setImageResource(R.drawable.lclcd_phase_neutral);
		
		tv = (TextView) topCategory.findViewById(R.id.motor_current_summary_title);
		// Grey applied to the scroll view's dividers once all rows are added.
		int background_color = context.getResources().getColor(R.color.go_merge_reports_grey_bg);	
		
		if(gcd.getHint().equals("overheat1")) {
			
			tv.setText(mapStringKeyToResId(tv.getResources(), "wn.overheatProtection_p1"));
			LdmUri key = LdmUris.LCLCD_OVERHEAT_PROTECTION_WRITE_MENU_PUMP1;
			
			// The option may be null when nothing was selected; each helper below handles null
			// separately.
			Float opt = gcd.getSelectedMotorUriKeyValue().get(key.getUri());
			String optName = getLdmOptionName(sv.getContext(), key, opt);
			
			inflateCategory(sv, mapStringKeyToString(context, "wn.overheatProtection"), optName);
			updateSummaryImage(opt);
			
			// The cool-down row is added only when the option value is 1; for 0 or null no time is
			// shown.
			if(getOverHeatProtection(opt)) {
				
				inflateCategory(sv, mapStringKeyToString(context, "wn.Cool_down_time"), getCooldownTimeValue(LdmUris.LCLCD_MOTOR_PROTECTION1_COOL_DOWN)+" min");
				
			}
			
			
		} else {
			
			tv.setText(mapStringKeyToResId(tv.getResources(), "wn.overheatProtection_p2"));
			LdmUri key = LdmUris.LCLCD_OVERHEAT_PROTECTION_WRITE_MENU_PUMP2;
			
			Float opt = gcd.getSelectedMotorUriKeyValue().get(key.getUri());
			String optName = getLdmOptionName(sv.getContext(), key, opt);
			
			inflateCategory(sv, mapStringKeyToString(context, "wn.overheatProtection"), optName);
			updateSummaryImage(opt);
			
			if(getOverHeatProtection(opt)) {
			
				inflateCategory(sv, mapStringKeyToString(context, "wn.Cool_down_time"), getCooldownTimeValue(LdmUris.LCLCD_MOTOR_PROTECTION2_COOL_DOWN)+" min");
				
			}
		}
		ChangeScrollDividerColor(sv, background_color);
	}
	
	/**
	 * For either setting, null gives the disabled drawing, 0 the temperature drawing and any other
	 * value the temperature-and-moisture drawing. Modular LCLCD or SP controllers get the
	 * motor_protection drawings instead of the overheat_protection ones.
	 */
	private void updateSummaryImage(Float opt){
		
		if(gcd.getHint().equals("overheat1")) {
			if (opt != null) {
			
				if (opt.intValue() == 0) {
					
					if(LdmUtils.isLCLCDModular(gc.getCurrentMeasurements())||LdmUtils.isSPController(gc.getCurrentMeasurements())) {
						
						image.setImageResource(R.drawable.lclcd_motor_protection1_temperature);
						imgRes = R.drawable.lclcd_motor_protection1_temperature;
						
					}else{
					
						image.setImageResource(R.drawable.lclcd_overheat_protection1_temp);
						imgRes = R.drawable.lclcd_overheat_protection1_temp;
					}
					
				}else{
					
					if(LdmUtils.isLCLCDModular(gc.getCurrentMeasurements())||LdmUtils.isSPController(gc.getCurrentMeasurements())) {
						
						image.setImageResource(R.drawable.lclcd_motor_protection1_temperature_moisture);
						imgRes = R.drawable.lclcd_motor_protection1_temperature_moisture;
						
					}else{
					
						image.setImageResource(R.drawable.lclcd_overheat_protection1_temp_moist);
						imgRes = R.drawable.lclcd_overheat_protection1_temp_moist;
					}
				}
				
			}else{
			
					image.setImageResource(R.drawable.lclcd_overheat_protection1_disabled);
					imgRes = R.drawable.lclcd_overheat_protection1_disabled;
			}
		} else{
			
			if (opt != null) {
			
				if (opt.intValue() == 0) {
					
					if(LdmUtils.isLCLCDModular(gc.getCurrentMeasurements())||LdmUtils.isSPController(gc.getCurrentMeasurements())) {
						
						image.setImageResource(R.drawable.lclcd_motor_protection2_temperature);
						imgRes = R.drawable.lclcd_motor_protection2_temperature;
						
					}else{
					
						image.setImageResource(R.drawable.lclcd_overheat_protection2_temp);
						imgRes = R.drawable.lclcd_overheat_protection2_temp;
					}
					
				}else{

					if(LdmUtils.isLCLCDModular(gc.getCurrentMeasurements())||LdmUtils.isSPController(gc.getCurrentMeasurements())) {
						
						image.setImageResource(R.drawable.lclcd_motor_protection2_temperature_moisture);
						imgRes = R.drawable.lclcd_motor_protection2_temperature_moisture;
						
					}else{
					
						image.setImageResource(R.drawable.lclcd_overheat_protection2_temp_moist);
						imgRes = R.drawable.lclcd_overheat_protection2_temp_moist;
					}
				}
				
			}else{
			
					image.setImageResource(R.drawable.lclcd_overheat_protection2_disabled);
					imgRes = R.drawable.lclcd_overheat_protection2_disabled;
			}
		}
		
		// The listener reads imgRes and the title at tap time and opens the picture viewer with id
		// 1000.
		image.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				gc.enterGuiWidget(new CapsPictureViewerWidget(gc, tv.getText().toString(), 1000, imgRes));
			}
		});
		// The page name appends the title text shown in tv to "OverheatProtection".
		TrackerUtils.getTrackerInstance().trackPageWithParam("pumpSummaryData", "OverheatProtection"+tv.getText());
	}
	
	  /**
	   * Inflates a key/value row into the given layout
	   */
	  private void inflateCategory(ViewGroup layoutParent, String keyName, String valueName) {
	    ViewGroup layoutGroup = inflateViewGroup(R.layout.general_horizontal_list, layoutParent);
	    TextView keytv = (TextView) layoutGroup.findViewById(R.id.general_horizontal_list_key);
	    TextView valuetv = (TextView) layoutGroup.findViewById(R.id.general_horizontal_list_value);
	    valuetv.setText(valueName);
	    keytv.setText(keyName);
	  }
	  
	  /**
	   * Rounds seconds up to whole minutes, as the cool-down screen does: 90 gives 1 with
	   * remainder 30, so "2"; 60 gives "1"; -1 gives "0". A missing entry returns an empty string,
	   * leaving only " min" in the row.
	   */
	  private String getCooldownTimeValue(LdmUri key) {
		  
		  String val = "";
		  Float value=  gcd.getMotorUriKeyValue().get(key.getUri());
		  if(value != null) {
			  
			  int integer = value.intValue()/60;
			  int time = value.intValue()/60;
			  
			  if(value.intValue()%60 > 0) {
				  
				  time = integer + 1;
			  }
			  val = String.valueOf(time);
		  }
		return val;}
	  
	  /**
	   * Returns "-" when the measure or option is missing or no option value equals opt's integer
	   * part; otherwise the first match's name is looked up under the "ov." prefix.
	   */
	  private String getLdmOptionName(Context context, LdmUri uri, Float opt) {
		  String optName = "-";
		  LdmMeasure measurement = gc.getCurrentMeasurements().getMeasure(uri);
		  if ((measurement != null)&&(opt!=null)) {

				for (LdmOptionValue option : measurement.getAvailableOptions()) {
					if (option.getValue() == opt.intValue()) {
						optName = mapStringKeyToString(context, "ov."
								+ option.getName());
						break;
					}
				}
			}

		  return optName;
	  }
	@Override
	public App getAppKind() {
		
		return App.REMOTE;
	}
	
	/**
	 * True only for a non-null value whose integer part is 1.
	 */
	private boolean getOverHeatProtection(Float value){
		
		if((value !=null)&&(value.intValue() == 1))
			return true;
		else
			return false;
	}
}
