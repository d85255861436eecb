/*
 * Builds a read-only summary of an initial pump-station setup inside a scroll view. When shown,
 * the screen picks a header image from the application type (emptying or filling) and the sensor
 * type (analog or digital), then updateSummaryList appends key/value rows: product name,
 * application, unit system, motor currents, mains connection and sensor type. The bottom block
 * shows the levels: with an analog sensor it shows converted level values and places green markers
 * proportionally once layout heights are known. With a digital sensor it shows each level function
 * as Enabled or Disabled, depending on the digital input terminal it is wired to. Values come from
 * the delegate's URI-to-Float map and from the current live measurements.
 */
package com.obnefen.r10k.gui.initialsetup;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.soldarel.go.R;
import com.obnefen.adobeanalytics.TrackerUtils;
import com.obnefen.r10k.R10kHomeScreen;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiContextDelegate;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.io.IOUtils;
import com.obnefen.r10k.ldm.LdmMeasure;
import com.obnefen.r10k.ldm.LdmUri;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.LdmUtils;
import com.obnefen.r10k.ldm.LdmValues;
import com.obnefen.r10k.ldm.impl.LdmUriImpl;
import com.obnefen.r10k.ldm.impl.UnitConversion;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Summary screen widget; showAsRootWidget must run before updateSummaryList, because it sets ctx,
 * root and app_type, which that method reads.
 */
public class InitialSetupScreen10UI extends GuiWidget{
	
	/**
	 * Static, so it holds the scroll view of whichever instance was shown last; every row and
	 * lookup in this class goes through it.
	 */
	private static ViewGroup root;
	private ImageView image;
    /**
     * Reassigned by whichever bottom-block inflater ran last, pointing at either the emptying or
     * the filling pump rows.
     */
    private LinearLayout pumpOne, pumpTwo;
    private Context ctx;
    /**
     * Length unit label set in updateSummaryList from the unit policy and appended to every analog
     * level value.
     */
    private String mUnit;
    /**
     * Application type read from the delegate map: 0 selects the emptying layouts, any other value
     * selects filling in most branches.
     */
    private float app_type;
    /**
     * Shared formatter whose fraction digits are reconfigured by inflatebottomAnalogValues before
     * each use.
     */
    private DecimalFormat df = new DecimalFormat();
    /**
     * Set from the motor protection measures in updateSummaryList and read later by
     * getLdmOptionName, so that method depends on them being set first.
     */
    private boolean isPump1Available = false;
    private boolean isPump2Available = false;
	/**
	 * Static, so it keeps the delegate found by an earlier instance if this context's list
	 * contains none.
	 */
	private static InitialSetupGuiContextDelegate gcd;



	public InitialSetupScreen10UI(GuiContext gc, String name, int layoutID) {
		super(gc, name, layoutID);
		// Takes the first delegate of the setup type and stops, so any later matching delegates
		// are ignored.
		for (GuiContextDelegate delegate : gc.getListDelegate()) {
			if (delegate instanceof InitialSetupGuiContextDelegate) {
				gcd = (InitialSetupGuiContextDelegate) delegate;
				break;
			}
		}
	}
	
	@Override
	public void showAsRootWidget(ViewGroup tv) {
		super.showAsRootWidget(tv);
		this.ctx = tv.getContext();

		// Rows are inflated into the scroll view's content group, which becomes the root used by
		// every later lookup.
		ViewGroup w = super.makeScrollView(tv);
		ViewGroup widget = inflateViewGroup(R.layout.initialsetup_widget, w);

		image = (ImageView) widget.findViewById(R.id.r10k_image_1);
		gc.getCurrentMeasurements();
		root = w;
		// The map values are Float objects, so a missing entry for either URI makes this unboxing
		// throw NullPointerException.
		app_type=gcd.getUriKeyValue().get(LdmUris.LCLCD_APPLICATION_TYPE.getUri());
		float sensor_type=gcd.getUriKeyValue().get(LdmUris.LCLCD_SENSOR_TYPE.getUri());
		// Four image combinations: application 0 with sensor 0 shows empty/analog, and only that
		// combination sends the summary tracking page; nonzero values pick filling or digital.
		if ((int) app_type == 0) {
			if ((int) sensor_type == 0) {
				image.setImageResource(R.drawable.lclcd_empty_analog);
				TrackerUtils.getTrackerInstance().trackPage("initialSetupSummaryShown");
				Log.d("GuiWidget", "InitialSetupScreen2UI: initialSetupSummaryShown");
			} else {
				image.setImageResource(R.drawable.lclcd_empty_digital);
			}
		} else {
			if ((int) sensor_type == 0) {
				image.setImageResource(R.drawable.lclcd_filling_analog);
			} else {
				image.setImageResource(R.drawable.lclcd_filling_digital);
			}
		}


		updateSummaryList();
	}
	
	/**
	 * Appends rows to root in a fixed order, so reordering calls here reorders the visible
	 * summary; it also decides which bottom block and which indicator layout is shown.
	 */
	public void updateSummaryList(){
		int color;
		inflateCategory2(root, ctx,"name",gcd.getProductName());
		// Emptying applications are labelled emptying for LCLCD devices and Dewatering otherwise;
		// every nonzero type is labelled filling.
		if((int) app_type==0) {
			if(LdmUtils.isLCLCD(gc.getCurrentMeasurements())){
				inflateCategory1(root, ctx,"application_type", "emptying");
			} else {
				inflateCategory1(root, ctx,"application_type", "Dewatering");
			}
		}else
			inflateCategory1(root, ctx,"application_type", "filling");
		// Policy 0 means metres and any other value is labelled feet, but convertDisplayValue
		// converts only when the policy equals exactly 1.
		if((int)gcd.getUriKeyValue().get(LdmUris.LCLCD_UNIT_POLICY.getUri()).floatValue()==0){//MeterSI
			inflateCategory1(root, ctx,"system_unit", "meter_si");
			mUnit = R10kHomeScreen.getInstance().getResources().getString(R.string.unit_metre);
		} else{//US-feet
			inflateCategory1(root, ctx,"system_unit", "feet_us");
			mUnit = R10kHomeScreen.getInstance().getResources().getString(R.string.unit_ft);
		}
		LdmMeasure motorProtStatusP1;
		motorProtStatusP1 = gc.getCurrentMeasurements().getMeasure(LdmUris.LCLCD_MOTOR_PROTECTION1_INSTALLED);
		// When a measure is absent the flag keeps its previous value, which is false on the first
		// call.
		if(motorProtStatusP1!=null){
			isPump1Available = (int)motorProtStatusP1.getScaledValue()!=0;
		}
		LdmMeasure motorProtStatusP2 = gc.getCurrentMeasurements().getMeasure(LdmUris.LCLCD_MOTOR_PROTECTION2_INSTALLED);
		if(motorProtStatusP2!=null){
			isPump2Available = (int)motorProtStatusP2.getScaledValue()!=0;
		}
		// Both pumps give two numbered current rows, one pump gives a single nominal row, and no
		// pump adds no row.
		if(isPump1Available && isPump2Available){
			inflateCategory3(root, ctx, "lclcd_motor_current1",getUnitValue(LdmUris.LCLCD_MOTOR_PROTECTION1_RECONFIG_NOMINAL));
			inflateCategory3(root, ctx, "lclcd_motor_current2",getUnitValue(LdmUris.LCLCD_MOTOR_PROTECTION2_RECONFIG_NOMINAL));
		}else if(isPump1Available){
			inflateCategory3(root, ctx, "nominal_motor_current",getUnitValue(LdmUris.LCLCD_MOTOR_PROTECTION1_RECONFIG_NOMINAL));
		}else if(isPump2Available){
			inflateCategory3(root, ctx, "nominal_motor_current",getUnitValue(LdmUris.LCLCD_MOTOR_PROTECTION2_RECONFIG_NOMINAL));
		}
		// Must come after both flags are set above, since getLdmOptionName branches on them.
		if(LdmUtils.isLCLCD23XSeries(gc.getCurrentMeasurements())) {
			inflateCategory1(root, ctx,"Mains_Power_connection", getLdmOptionName());
		}

		// Sensor type 0 means analog: only then are numeric levels shown and markers positioned; a
		// digital sensor shows only Enabled/Disabled states.
		if((int)gcd.getUriKeyValue().get(LdmUris.LCLCD_SENSOR_TYPE.getUri()).floatValue()==0){//if Analog sensor
			inflateCategory1(root, ctx,"sensor_type", "analog_sensor");
			inflatebottomAnalogValues(root, ctx);
			updateValuesInto((int) app_type);
		}else { //Digital sensor
			inflateCategory1(root, ctx,"sensor_type", "Digital_sensors");
			inflatebottomDigitalValues(root, ctx);
		}
		
		// Reveals the indicator graphic that matches the application; the marker positioning in
		// drawAnalogSensorIndicator looks up views inside these layouts.
		if((int) app_type == 0){
			root.findViewById(R.id.initial_setup_ui_8_empty_layout).setVisibility(View.VISIBLE);
		}else{
			root.findViewById(R.id.initial_setup_ui_8_filling_layout).setVisibility(View.VISIBLE);
		}
		
		color = ContextCompat.getColor(ctx, R.color.go_merge_reports_grey_bg);
		ChangeScrollDividerColor(root,color);
		
	}

	/**
	 * A value of 1 uses the filling inner layout; any other value uses the emptying one.
	 */
	private void updateValuesInto(int app_type2) {

		if(app_type2==1){
			final LinearLayout layout_fill = (LinearLayout) root.findViewById(R.id.initial_setup_ui_8_filling_inner_layout);
			// the layout height is only known once the view has been laid out
			layout_fill.post(() -> {
                final int HEIGHT = layout_fill.getHeight();
                drawAnalogSensorIndicator(HEIGHT, app_type2);
			}) ;

		}else{
			final LinearLayout layout_empty = (LinearLayout) root.findViewById(R.id.initial_setup_ui_8_empty_inner_layout);
			layout_empty.post(() -> {
                final int HEIGHT = layout_empty.getHeight();
                drawAnalogSensorIndicator(HEIGHT, app_type2);
			} );
		}
	}


	/**
	 * Converts each level into a y offset from the top of the layout, scaled so the high level
	 * sits at the top.
	 */
	private void drawAnalogSensorIndicator(int HEIGHT, int app_type2) {

		ImageView green_level_indicator_0;
		ImageView green_level_indicator_1;
		ImageView green_level_indicator_2;
		ImageView green_level_indicator_3;
		ImageView green_level_indicator_4;
		// Picks the five marker views of the visible layout; index 0 is the high level, then start
		// P2, start P1, stop and dry run.
		if(app_type2 ==0){
			green_level_indicator_0 = (ImageView) root.findViewById(R.id.lc_lcd_empty_green_indicator_1);
			green_level_indicator_1 = (ImageView) root.findViewById(R.id.lc_lcd_empty_green_indicator_2);
			green_level_indicator_2 = (ImageView) root.findViewById(R.id.lc_lcd_empty_green_indicator_3);
			green_level_indicator_3 = (ImageView) root.findViewById(R.id.lc_lcd_empty_green_indicator_4);
			green_level_indicator_4 = (ImageView) root.findViewById(R.id.lc_lcd_empty_green_indicator_5);

		}else{//fill
			green_level_indicator_0 = (ImageView) root.findViewById(R.id.lc_lcd_filling_green_indicator_1);
			green_level_indicator_1 = (ImageView) root.findViewById(R.id.lc_lcd_filling_green_indicator_2);
			green_level_indicator_2 = (ImageView) root.findViewById(R.id.lc_lcd_filling_green_indicator_3);
			green_level_indicator_3 = (ImageView) root.findViewById(R.id.lc_lcd_filling_green_indicator_4);
			green_level_indicator_4 = (ImageView) root.findViewById(R.id.lc_lcd_filling_green_indicator_5);

		}

		LdmValues currentMeasurements = gc.getCurrentMeasurements();
		
		LdmMeasure high_level = currentMeasurements.getMeasure(LdmUris.LCLCD_HIGH_LEVEL);
		if(high_level!=null){
			// levels are placed relative to the high level, measured from the bottom of the layout
			float f = (float) high_level.getScaledValue();
			float height = HEIGHT;
			updateGreenLevel(green_level_indicator_0, height - ((float) high_level.getScaledValue()) / f * height);

			// Each lower level is skipped when its measure is missing, and its marker then keeps
			// its layout visibility.
			LdmMeasure start_level_P2 = currentMeasurements.getMeasure(LdmUris.LCLCD_START_LEVEL_P2);
			if(start_level_P2!=null){
				updateGreenLevel(green_level_indicator_1, height - ((float) start_level_P2.getScaledValue()) / f * height);
			}

			LdmMeasure start_level_P1 = currentMeasurements.getMeasure(LdmUris.LCLCD_START_LEVEL_P1);
			if(start_level_P1!=null){
				updateGreenLevel(green_level_indicator_2, height - ((float) start_level_P1.getScaledValue()) / f * height);
			}

			LdmMeasure stop_level = currentMeasurements.getMeasure(LdmUris.LCLCD_STOP_LEVEL);
			if(stop_level!=null){
				updateGreenLevel(green_level_indicator_3, height - ((float) stop_level.getScaledValue()) / f * height);
			}

			LdmMeasure dry_run_level = currentMeasurements.getMeasure(LdmUris.LCLCD_DRY_RUN_LEVEL);
			if(dry_run_level!=null){
				float v = (float) dry_run_level.getScaledValue();
				// The dry-run marker is positioned only for emptying; filling shows dry run as a
				// digital state instead of a level.
				if(app_type2==0){
					updateGreenLevel(green_level_indicator_4, height - v / f * height);
				}
			}
		}

	}

	
		/**
		 * Makes the marker visible, then applies the y offset in a posted runnable, so it is set
		 * after the pending layout pass.
		 */
		private void updateGreenLevel(final ImageView layout, final float height_to_place){
			
			layout.setVisibility(View.VISIBLE);
			
			layout.post(() -> layout.setY(height_to_place));
		}
		
		/**
		 * Fills the bottom block with numeric levels taken from the delegate map, converted to the
		 * chosen unit and formatted with df.
		 */
		private void inflatebottomAnalogValues(ViewGroup root, Context ctx) {
			try{
				ViewGroup widget = inflateViewGroup(R.layout.lclcd_complete_setup, root);
				widget.setBackgroundResource(R.color.go_merge_white_bg);
				
				TextView light_pump1_values, light_pump2_values, light_stop_values, light_dryrun_values;
				
				if((int)app_type==0){
					widget.findViewById(R.id.emptyLayout).setVisibility(View.VISIBLE);
					
					pumpOne = (LinearLayout) widget.findViewById(R.id.pumpOne);
					pumpTwo = (LinearLayout) widget.findViewById(R.id.pumpTwo);
					light_pump2_values = (TextView) widget.findViewById(R.id.general_horizontal_startpump2_values);
					light_pump1_values = (TextView) widget.findViewById(R.id.general_horizontal_startpump1_values);
					light_stop_values = (TextView) widget.findViewById(R.id.general_horizontal_stop_values);
					
					// Both pump rows start hidden and are revealed below only for pumps that
					// AbstractInitialSetupWidget reports as available.
					pumpOne.setVisibility(View.GONE);
					pumpTwo.setVisibility(View.GONE);
					
				}else{
					widget.findViewById(R.id.fillingLayout).setVisibility(View.VISIBLE);
					
					pumpOne = (LinearLayout) widget.findViewById(R.id.fillPumpOne);
					pumpTwo = (LinearLayout) widget.findViewById(R.id.fillPumpTwo);
					light_pump2_values = (TextView) widget.findViewById(R.id.general_horizontal_startpump2_values_filling);
					light_pump1_values = (TextView) widget.findViewById(R.id.general_horizontal_startpump1_values_filling);
					light_stop_values = (TextView) widget.findViewById(R.id.general_horizontal_stop_values_filling);
					
					pumpOne.setVisibility(View.GONE);
					pumpTwo.setVisibility(View.GONE);
				}
				LdmValues currentMeasurements = gc.getCurrentMeasurements();
				LdmMeasure high_level_Val = currentMeasurements.getMeasure(LdmUris.LCLCD_HIGH_LEVEL);
				if(high_level_Val!=null){
					// Uses the high level's display precision for both minimum and maximum digits,
					// falling back to 2 digits; with 2 digits, 1234.5 prints as 1234.50 in a
					// locale that uses a dot, with no grouping.
					df.setMaximumFractionDigits(high_level_Val.getDisplayMeasurement().getMaximumFractionDigits());
		            df.setMinimumFractionDigits(high_level_Val.getDisplayMeasurement().getMaximumFractionDigits());
		            df.setGroupingUsed(false);
				}else{
					df.setMaximumFractionDigits(2);
					df.setMinimumFractionDigits(2);
					df.setGroupingUsed(false);
				}
				// Like the other map reads below, unboxing throws when the URI is missing, and the
				// catch then leaves the remaining rows unset.
				float highlevel_val = convertDisplayValue(gcd.getUriKeyValue().get(LdmUris.LCLCD_HIGH_LEVEL.getUri()));
				TextView light_highwater_val = (TextView) widget.findViewById(R.id.general_horizontal_highwater_value);
				setFormattedText(light_highwater_val, df.format(highlevel_val) +" "+ mUnit);
				
				if(AbstractInitialSetupWidget.isPump2Available(gc)){
					pumpTwo.setVisibility(View.VISIBLE);
					float startlevelp2 = convertDisplayValue(gcd.getUriKeyValue().get(LdmUris.LCLCD_START_LEVEL_P2.getUri()));
					setFormattedText(light_pump2_values, df.format(startlevelp2) +" "+ mUnit);
				}
				
				if(AbstractInitialSetupWidget.isPump1Available(gc)){
					pumpOne.setVisibility(View.VISIBLE);
					float startlevelp1 = convertDisplayValue(gcd.getUriKeyValue().get(LdmUris.LCLCD_START_LEVEL_P1.getUri()));
					setFormattedText(light_pump1_values, df.format(startlevelp1) +" "+ mUnit);
				}
				
				float stopval = convertDisplayValue(gcd.getUriKeyValue().get(LdmUris.LCLCD_STOP_LEVEL.getUri()));
				setFormattedText(light_stop_values, df.format(stopval) +" "+ mUnit);
				
				light_dryrun_values =(TextView) widget.findViewById(R.id.general_horizontal_dryrun_values);
				
				// For filling, the dry-run row shows whether the digital input wired to the
				// dry-run function is active; for emptying it shows the dry-run level.
				if((int) app_type != 0){
					String dryrunStr = mapStringKeyToString(ctx, "ov." + "dryrun");
				
				    // The text passed on is compared with the terminal function text in
				    // getConfiguredTerminal, so the label Dry run is matched as Dry running.
				    if(dryrunStr.equals("Dry run")) {
				        dryrunStr = "Dry running";
				    }
					String term = getConfiguredTerminal(dryrunStr);
					if(!TextUtils.isEmpty(term)) {
						Float aFloat = gcd.getUriKeyValue().get(term);
						// A terminal with no stored state counts as 0, so it shows Disabled.
						int status = (aFloat != null) ? (int) aFloat.floatValue() : 0;
						if (status != 0) {
							setFormattedText(light_dryrun_values, mapStringKeyToString(ctx, "ov.Enabled"));
						} else {
							setFormattedText(light_dryrun_values, mapStringKeyToString(ctx, "ov.Disabled"));
						}
				    }else{
				        setFormattedText(light_dryrun_values, mapStringKeyToString(ctx, "ov.Disabled"));
				    }
				    			
				}else{
					float dryrunval = convertDisplayValue(gcd.getUriKeyValue().get(LdmUris.LCLCD_DRY_RUN_LEVEL.getUri()));
					setFormattedText(light_dryrun_values, df.format(dryrunval) +" "+  mUnit);
				}
			}
			catch (Exception e){
				com.obnefen.r10k.Log.e("InitialSetup10",e.toString());
			}
		}
		
		/**
		 * Digital-sensor variant: each level row shows Enabled when the input terminal wired to
		 * that function has a nonzero state, and Disabled when the state is 0 or missing, or no
		 * terminal carries the function.
		 */
		private void inflatebottomDigitalValues(ViewGroup root, Context ctx) {

			ViewGroup widget = inflateViewGroup(R.layout.lclcd_complete_setup, root);
			widget.setBackgroundResource(R.color.go_merge_white_bg);
			
			TextView light_pump1_values, light_pump2_values, light_stop_values;
			
			if((int)app_type==0){
				widget.findViewById(R.id.emptyLayout).setVisibility(View.VISIBLE);
				
				pumpOne = (LinearLayout) widget.findViewById(R.id.pumpOne);
				pumpTwo = (LinearLayout) widget.findViewById(R.id.pumpTwo);
				light_pump2_values = (TextView) widget.findViewById(R.id.general_horizontal_startpump2_values);
				light_pump1_values = (TextView) widget.findViewById(R.id.general_horizontal_startpump1_values);
				light_stop_values = (TextView) widget.findViewById(R.id.general_horizontal_stop_values);
				
				pumpOne.setVisibility(View.GONE);
				pumpTwo.setVisibility(View.GONE);
				
			}else{
				widget.findViewById(R.id.fillingLayout).setVisibility(View.VISIBLE);
				
				pumpOne = (LinearLayout) widget.findViewById(R.id.fillPumpOne);
				pumpTwo = (LinearLayout) widget.findViewById(R.id.fillPumpTwo);
				light_pump2_values = (TextView) widget.findViewById(R.id.general_horizontal_startpump2_values_filling);
				light_pump1_values = (TextView) widget.findViewById(R.id.general_horizontal_startpump1_values_filling);
				light_stop_values = (TextView) widget.findViewById(R.id.general_horizontal_stop_values_filling);
				
				pumpOne.setVisibility(View.GONE);
				pumpTwo.setVisibility(View.GONE);
			}

			String highwater = "high_water";
	        // The function label is resolved to the state URI of the terminal configured for it;
	        // an empty result means no terminal has that function.
	        String term = getConfiguredTerminal(mapStringKeyToString(ctx, "ov." + highwater));
	        Float status =gcd.getUriKeyValue().get(term);
			TextView light_highwater_val = (TextView) widget.findViewById(R.id.general_horizontal_highwater_value);
			if(!TextUtils.isEmpty(term)) {
				if ((status != null ? status.intValue() : 0) != 0)
					setFormattedText(light_highwater_val, mapStringKeyToString(ctx, "ov.Enabled"));
				else
					setFormattedText(light_highwater_val, mapStringKeyToString(ctx, "ov.Disabled"));
			}else
				setFormattedText(light_highwater_val, mapStringKeyToString(ctx, "ov.Disabled"));

			TextView light_startpump1_val;
			// Pump 2 is handled before pump 1; each reuses term and status, so each must be
			// refreshed before it is read.
			if(AbstractInitialSetupWidget.isPump2Available(gc)){
				pumpTwo.setVisibility(View.VISIBLE);
				 String startpump2 = "start_pump_2";
			        term = getConfiguredTerminal(mapStringKeyToString(ctx, "ov." + startpump2));
			        status = gcd.getUriKeyValue().get(term);
			        light_startpump1_val = light_pump2_values;
			        if(!TextUtils.isEmpty(term)) {
						if ((status != null ? status.intValue() : 0) != 0)
							setFormattedText(light_startpump1_val, mapStringKeyToString(ctx, "ov.Enabled"));
						else
							setFormattedText(light_startpump1_val, mapStringKeyToString(ctx, "ov.Disabled"));
					}else
						setFormattedText(light_startpump1_val, mapStringKeyToString(ctx, "ov.Disabled"));
			}
			if(AbstractInitialSetupWidget.isPump1Available(gc)){
				pumpOne.setVisibility(View.VISIBLE);
				 String startpump1 = "start_pump_1";
			        term = getConfiguredTerminal(mapStringKeyToString(ctx, "ov." + startpump1));
			        status = gcd.getUriKeyValue().get(term);
			        light_startpump1_val = light_pump1_values;
			        if(!TextUtils.isEmpty(term)) {
						if ((status != null ? status.intValue() : 0) != 0)
							setFormattedText(light_startpump1_val, mapStringKeyToString(ctx, "ov.Enabled"));
						else
							setFormattedText(light_startpump1_val, mapStringKeyToString(ctx, "ov.Disabled"));
					}else
						setFormattedText(light_startpump1_val, mapStringKeyToString(ctx, "ov.Disabled"));
			}
			
			
			
			String stopwater = "stop";
	        term = getConfiguredTerminal(mapStringKeyToString(ctx, "ov." + stopwater));
	        status = gcd.getUriKeyValue().get(term);
			TextView stop_val = light_stop_values;
			if(!TextUtils.isEmpty(term)) {
				if ((status != null ? status.intValue() : 0) != 0)
					setFormattedText(stop_val, mapStringKeyToString(ctx, "ov.Enabled"));
				else
					setFormattedText(stop_val, mapStringKeyToString(ctx, "ov.Disabled"));
			}else
				setFormattedText(stop_val, mapStringKeyToString(ctx, "ov.Disabled"));


	        String dryRun = "dryrun";
	        String dryRunStr = mapStringKeyToString(ctx, "ov." + dryRun);

	        // Same label adjustment as the analog path, so both look for the terminal function
	        // text Dry running.
	        if(dryRunStr.equals("Dry run")) {
	            dryRunStr = "Dry running";
	        }

	        term = getConfiguredTerminal(dryRunStr);

			TextView light_dryrun_val =(TextView) widget.findViewById(R.id.general_horizontal_dryrun_values);
			if(!TextUtils.isEmpty(term)) {
				status = gcd.getUriKeyValue().get(term);
				if ((status != null ? status.intValue() : 0) != 0)
					setFormattedText(light_dryrun_val, mapStringKeyToString(ctx, "ov.Enabled"));
				else
					setFormattedText(light_dryrun_val, mapStringKeyToString(ctx, "ov.Disabled"));
			}else
				setFormattedText(light_dryrun_val, mapStringKeyToString(ctx, "ov.Disabled"));
		}

	/**
	 * Reads the unit policy on each call; only a policy of exactly 1.0 converts from metres, and
	 * every other value returns the input unchanged.
	 */
	private float convertDisplayValue(float value) {
		float unit_policy=gcd.getUriKeyValue().get(LdmUris.LCLCD_UNIT_POLICY.getUri());
		float val = value;
		if(unit_policy==1.0f/*us-feet*/){
			val = UnitConversion.convertValue(gc.getContext().getString(R.string.unit_metre),gc.getContext().getString(R.string.unit_feet),value).floatValue();/*mtr to FOOT*/
		}
		return val;
	}

	/**
	 * Scans the configured IO terminal groups and returns the state URI of the first terminal
	 * whose function text, trimmed, equals the trimmed key; returns an empty string if none match
	 * or no groups are available.
	 */
	private String getConfiguredTerminal(String key){
		// When no groups are loaded yet, isCIOConfigured is called before the groups are read
		// again; they may still be null afterwards, which yields the empty result.
		if(getAvailableIOTerminalGroups()==null){
			isCIOConfigured();
		}
		ArrayList<Group> availableIOTerminalGroups = getAvailableIOTerminalGroups();
		if(availableIOTerminalGroups != null){

			for(int i=0;i<availableIOTerminalGroups.size();i++) {
				String label = availableIOTerminalGroups.get(i).getStateUri();
				String value = availableIOTerminalGroups.get(i).getFunctionUri();
				// The function URI is turned into a value and then into the display text compared
				// with the key, so keys must use the same wording as that text.
				int values = IOUtils.getValues(new LdmUriImpl(value));
				String terminalValue = IOUtils.getDigitalInputValue(values, gc.getContext()).trim();
				if(terminalValue.equals(key.trim())){
					return label;
				}
			}
		}
		return "";
	}

	private boolean getDryRunStatusTerminal(String key){
		if(getAvailableIOTerminalGroups()==null){
			isCIOConfigured();
		}
		ArrayList<Group> availableIOTerminalGroups = getAvailableIOTerminalGroups();
		boolean status = false;
		if(availableIOTerminalGroups != null){
			Float retVal;
			for(int i=0;i<availableIOTerminalGroups.size();i++) {
				String label = availableIOTerminalGroups.get(i).getStateUri();
				String value = availableIOTerminalGroups.get(i).getFunctionUri();
				int values = IOUtils.getValues(new LdmUriImpl(value));
				String thisdryKeyTerminalValue = IOUtils.getDigitalInputValue(values, gc.getContext());
				if(thisdryKeyTerminalValue.equals(key)){
					retVal =  gcd.getUriKeyValue().get(label);
					if(retVal!=null) status = ((int) retVal.floatValue() != 0) ? true : false;
				}
			}
		}
		return status;
	}


	/**
	 * Row whose key and value are both resource keys resolved with the ov. prefix, so a value like
	 * feet_us is looked up as ov.feet_us.
	 */
	public void inflateCategory1(ViewGroup root, Context ctx,String key,String val) {
		ViewGroup widget = this.inflateViewGroup(R.layout.general_horizontal_list, root);
		widget.setBackgroundResource(R.color.go_merge_white_bg);
		TextView light_highwater_key = (TextView) widget.findViewById(R.id.general_horizontal_list_key);
		TextView light_highwater_val = (TextView) widget.findViewById(R.id.general_horizontal_list_value);
		String keyname = mapStringKeyToString(ctx,"ov."+key);
		String valname = mapStringKeyToString(ctx,"ov."+val);
		light_highwater_key.setText(keyname);
		light_highwater_val.setText(valname);
	}
	
	/**
	 * Row whose key is resolved with the ov. prefix while the value is shown as given, as used for
	 * the product name.
	 */
	public void inflateCategory2(ViewGroup root, Context ctx,String key,String val) {
		ViewGroup widget = this.inflateViewGroup(R.layout.general_horizontal_list, root);
		widget.setBackgroundResource(R.color.go_merge_white_bg);
		TextView light_highwater_key = (TextView) widget.findViewById(R.id.general_horizontal_list_key);
		TextView light_highwater_val = (TextView) widget.findViewById(R.id.general_horizontal_list_value);
		String keyname = mapStringKeyToString(ctx,"ov."+key);
		
		light_highwater_key.setText(keyname);
		light_highwater_val.setText(val);
	}
	
	/**
	 * Row whose key is resolved without the ov. prefix and whose value is shown as given, as used
	 * for the motor current strings.
	 */
	public void inflateCategory3(ViewGroup root, Context ctx,String key,String val) {
		ViewGroup widget = this.inflateViewGroup(R.layout.general_horizontal_list, root);
		widget.setBackgroundResource(R.color.go_merge_white_bg);
		TextView light_highwater_key = (TextView) widget.findViewById(R.id.general_horizontal_list_key);
		TextView light_highwater_val = (TextView) widget.findViewById(R.id.general_horizontal_list_value);
		
		light_highwater_key.setText(mapStringKeyToString(ctx,key));
		light_highwater_val.setText(val);
	}
	
	

	@Override
	public App getAppKind() {
		return App.REMOTE;
	}
	
	/**
	 * Joins the measure's display value and display unit with a space; returns an empty string if
	 * the measure is absent or the lookup throws.
	 */
	private String getUnitValue(LdmUri uri){
		String val = "";
		try {
			LdmMeasure result = gc.getCurrentMeasurements().getMeasure(uri);
			
			if(result != null){
				val = result.getDisplayMeasurement().displayValue() + " " + result.getDisplayMeasurement().displayUnit();
			}
		} catch (Exception ex) {
			Log.e("Error",ex.getMessage());
		}
		return val;
	}
		/**
		 * Returns a name that updateSummaryList shows through inflateCategory1, so it is prefixed
		 * with ov. and resolved there; it is - when no pump is flagged or the needed phase measure
		 * is missing.
		 */
		private String getLdmOptionName() {
			String optName = "-";
        LdmMeasure phaseMeasure1 = gc.getCurrentMeasurements().getMeasure(LdmUris.LCLCD_MOTOR_PROTECTION1_RECONFIG_PHASE);
        LdmMeasure phaseMeasure2 = gc.getCurrentMeasurements().getMeasure(LdmUris.LCLCD_MOTOR_PROTECTION2_RECONFIG_PHASE);
        try{
            /* LCLCD 23X Series */
            if(isPump1Available && isPump2Available) {
                if(phaseMeasure1 != null && phaseMeasure2 != null) {
                    /* phases (0,1) for P1/P2 */
                    if((int) phaseMeasure1.getScaledValue() == 0 && (int) phaseMeasure2.getScaledValue() == 1){
                        optName = "phase_two_l1_l2_n";
                    } else { 
                        optName = phaseMeasure1.getLdmOptionValue().getName();
                    }
                }
            } else if(isPump1Available){
                if(phaseMeasure1!=null) optName = phaseMeasure1.getLdmOptionValue().getName();
            } else if(isPump2Available){
                // With only pump 2, a scaled phase of 1 gives the two-phase name, and any other
                // value shows P2's option name.
                if(phaseMeasure2!=null){
                    if((int) phaseMeasure2.getScaledValue() == 1){
                        optName = "phase_two_l1_l2_n";
                    } else { 
                        optName = phaseMeasure2.getLdmOptionValue().getName();
                    }
                }
            }
        } catch (Exception ex) {
            Log.e("Error",ex.getMessage());
        }
        return optName;
    }
	

}
