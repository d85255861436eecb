/*
 * Builds the overheat-protection step for one pump: a picture placed above radio rows of the
 * pump's overheat-protection menu options. Choosing a row swaps the picture and tells
 * IMotorProtection whether the row is one of the first two. It also records the position on the
 * shared delegate and writes two values under the pump's write-menu URI: a position code into the
 * motor URI map and the raw option value into the selected map. MotorProtectionScreen4Wrapper
 * later reads that raw value to pick the next step. Tapping the picture opens it in a picture
 * viewer.
 */
package com.obnefen.r10k.gui.motor_current;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.soldarel.go.R;
import com.obnefen.adobeanalytics.TrackerUtils;
import com.obnefen.caps.gui.CapsPictureViewerWidget;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.initialsetup.IMotorProtection;
import com.obnefen.r10k.gui.io.NextDisability;
import com.obnefen.r10k.ldm.LdmMeasure;
import com.obnefen.r10k.ldm.LdmOptionValue;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.LdmUtils;
import com.obnefen.r10k.ldm.LdmValues;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MotorProtectionScreen4UI extends GuiWidget {
	
	private LdmMeasure measured;
	private LdmMeasure measuredValues;
	private Map<Integer, RadioButton> checkViews = new HashMap<Integer, RadioButton>();
	private ImageView image;
	private NextDisability INextDisable;
	private MotorProtectionGuiContextDelegate gcd;
	/**
	 * Holds the drawable currently shown, so the viewer opened on tap shows the same one.
	 */
	private int imgRes;
	private IMotorProtection mIMotorProtection;
	/**
	 * Ordinals 0 to 2 supply the position code, and the third case then replaces its ordinal with
	 * 3.
	 */
	private enum Units { Disabled, temperature, temperature_and_moisture }

	public MotorProtectionScreen4UI(GuiContext gc, String name, int id, NextDisability INextDisable,IMotorProtection mIMotorProtection) {
		super(gc, name, id);
		this.INextDisable = INextDisable;
		TrackerUtils.getTrackerInstance().trackPage(name.toLowerCase() + "shown");
		gcd = (MotorProtectionGuiContextDelegate) gc.getDelegate();
		this.mIMotorProtection=mIMotorProtection;
	}
	
	@Override
	public void showAsRootWidget(ViewGroup root) {
		super.showAsRootWidget(root);
		root.getContext();
		ViewGroup content = super.makeScrollView(root);
		// Starts at false. selectOption is the only place that sets it to true.
		INextDisable.setNextDisability(false);
		
		// The picture layout is inflated before the option rows. Its disabled drawable matches row
		// 0 until a selection changes it.
		ViewGroup inf = inflateViewGroup(R.layout.initialsetup_widget, content);
		image = (ImageView) inf.findViewById(R.id.r10k_image_1);
		if (gcd.getHint().equals("motor1")) {
			image.setImageResource(R.drawable.lclcd_overheat_protection1_disabled);
			imgRes = R.drawable.lclcd_overheat_protection1_disabled;
		} else {
			image.setImageResource(R.drawable.lclcd_overheat_protection2_disabled);
			imgRes = R.drawable.lclcd_overheat_protection2_disabled;
		}
		LdmValues currentMeasurements = gc.getCurrentMeasurements();
		if (gcd.getHint().equals("motor1")) {
			
			measured = currentMeasurements.getMeasure(LdmUris.LCLCD_OVERHEAT_PROTECTION_MENU_PUMP1);
		} else {
			measured = currentMeasurements.getMeasure(LdmUris.LCLCD_OVERHEAT_PROTECTION_MENU_PUMP2);
		}
		
		
		if (measured != null) {
			List<LdmOptionValue> availableOptions = measured.getAvailableOptions();
			
			if (availableOptions != null && !availableOptions.isEmpty()) {
				compare(availableOptions);
				for (int i = 0; i < availableOptions.size(); i++) {
						final int position = i;
						final LdmOptionValue selectedOption = availableOptions.get(i);
						// inf is reused for each row, while image keeps the view found in the
						// first layout.
						inf = inflateViewGroup(R.layout.cio_widget, content);
						
						final TextView title = (TextView) inf.findViewById(R.id.measure_title);
						final RadioButton rb = (RadioButton) inf.findViewById(R.id.measure_radio);
						title.setText(mapOptionValueToString(inf.getContext(), selectedOption));
						
						title.setOnClickListener(new View.OnClickListener() {
							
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
						// Preselect the option matching the current measured value
						if (selectedOption != null) {
							// Truncates the scaled value before comparing and runs before
							// checkViews.put(i, rb), so a preselect unchecks only earlier rows. It
							// also sends the tracking events and writes both delegate maps, as a
							// tap would.
							if (selectedOption.getValue() == (int) measured.getScaledValue()) {
								selectOption(i, rb, selectedOption);
								
							}
						}
					
					checkViews.put(i, rb);
				}
			}
		}
	}
	@Override
	public void onGainingFocus() {
		// Positions 0 and 1 report true and any other stored position reports false. This resends
		// the same flag selectOption sent for the last stored position.
		if(gcd.selectedPosition==0){
			 mIMotorProtection.onSetupValue(true);

		}else if(gcd.selectedPosition==1){
			 mIMotorProtection.onSetupValue(true);

		}else{
			 mIMotorProtection.onSetupValue(false);

		}
	}
	private void selectOption(int position, RadioButton rb, LdmOptionValue selectedOption) {
		TrackerUtils.getTrackerInstance().trackEvent("OverHeatProtectionFunction:"+selectedOption.getName());
		// The position is stored on the delegate, not on this widget, so onGainingFocus reads it
		// from there.
		gcd.selectedPosition=position;
		for (int i = 0; i < checkViews.size(); i++) {
			checkViews.get(i).setChecked(false);
			
		}
		int selected;
		// The case is chosen by row position in the ascending sort, not by option value. The
		// lowest-valued option sits at position 0.
		if(position==0){
			selected=Units.Disabled.ordinal();
			mIMotorProtection.onSetupValue(true);
			if(gcd.getHint().equals("motor1")) {
				image.setImageResource(R.drawable.lclcd_overheat_protection1_disabled);
				imgRes=R.drawable.lclcd_overheat_protection1_disabled;
			}else {
				image.setImageResource(R.drawable.lclcd_overheat_protection2_disabled);
				imgRes=R.drawable.lclcd_overheat_protection2_disabled;
			}
		}else if(position==1){
			selected=Units.temperature.ordinal();
			mIMotorProtection.onSetupValue(true);
			if (gcd.getHint().equals("motor1")) {

				// Modular or SP-controller hardware gets the motor_protection drawables and other
				// hardware gets the overheat_protection ones. The same test repeats in each
				// branch.
				if (LdmUtils.isLCLCDModular(gc.getCurrentMeasurements()) || LdmUtils.isSPController(gc.getCurrentMeasurements())) {
					image.setImageResource(R.drawable.lclcd_motor_protection1_temperature);
					imgRes = R.drawable.lclcd_motor_protection1_temperature;
				} else {
					image.setImageResource(R.drawable.lclcd_overheat_protection1_temp);
					imgRes = R.drawable.lclcd_overheat_protection1_temp;
				}
			}else {

				if (LdmUtils.isLCLCDModular(gc.getCurrentMeasurements()) || LdmUtils.isSPController(gc.getCurrentMeasurements())) {
					image.setImageResource(R.drawable.lclcd_motor_protection2_temperature);
					imgRes = R.drawable.lclcd_motor_protection2_temperature;
				} else {
					image.setImageResource(R.drawable.lclcd_overheat_protection2_temp);
					imgRes = R.drawable.lclcd_overheat_protection2_temp;
				}
			}
		}else {
			selected=Units.temperature_and_moisture.ordinal();
			mIMotorProtection.onSetupValue(false);
			if(gcd.getHint().equals("motor1")) {

				if (LdmUtils.isLCLCDModular(gc.getCurrentMeasurements()) || LdmUtils.isSPController(gc.getCurrentMeasurements())) {
					image.setImageResource(R.drawable.lclcd_motor_protection1_temperature_moisture);
					imgRes = R.drawable.lclcd_motor_protection1_temperature_moisture;
				} else {
					image.setImageResource(R.drawable.lclcd_overheat_protection1_temp_moist);
					imgRes = R.drawable.lclcd_overheat_protection1_temp_moist;
				}
			}else {

				if (LdmUtils.isLCLCDModular(gc.getCurrentMeasurements()) || LdmUtils.isSPController(gc.getCurrentMeasurements())) {
					image.setImageResource(R.drawable.lclcd_motor_protection2_temperature_moisture);
					imgRes = R.drawable.lclcd_motor_protection2_temperature_moisture;
				} else {
					image.setImageResource(R.drawable.lclcd_overheat_protection2_temp_moist);
					imgRes = R.drawable.lclcd_overheat_protection2_temp_moist;
				}
			}
			if(gcd.getHint().equals("motor1")){
				// Precondition: this measure must be present whenever a third or later row can be
				// chosen, because the next line calls it with no null check.
				measuredValues = gc.getCurrentMeasurements().getMeasure(LdmUris.LCLCD_MOTOR_PROTECTION1_MOISTUREDETECTIONAVAILABLE1);
			}
			else{
				measuredValues = gc.getCurrentMeasurements().getMeasure(LdmUris.LCLCD_MOTOR_PROTECTION2_MOISTUREDETECTIONAVAILABLE2);
				
			}
			measuredValues.getScaledValue();
			// Position 2 first gets Units ordinal 2, which is replaced here by 3, so the code
			// written for this case is 3.0f.
			selected = 3;
		}
		// Each selection installs a new listener in place of the old one. It reads imgRes when
		// tapped, so the viewer shows the picture current at that moment.
		image.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				gc.enterGuiWidget(new CapsPictureViewerWidget(gc, GuiWidget.mapStringKeyToString(gc.getContext(), widgetName2Key(name)), 1000, imgRes));
				
			}
		});
		INextDisable.setNextDisability(true);
		rb.setChecked(true);
		checkViews.put(position, rb);
		TrackerUtils.getTrackerInstance().trackEventsWithParamKeyValue("valueSelected",
				"value", selectedOption.getName());
		if (gcd.getHint().equals("motor1")) {
			gcd.getMotorUriKeyValue().put(
					LdmUris.LCLCD_OVERHEAT_PROTECTION_WRITE_MENU_PUMP1.getUri(),
					(float) selected);
			// The selected map gets the option's own value, not the position code.
			// MotorProtectionScreen4Wrapper.getNextStep reads this map and compares the value with
			// 3.
			gcd.getSelectedMotorUriKeyValue().put(
					LdmUris.LCLCD_OVERHEAT_PROTECTION_WRITE_MENU_PUMP1.getUri(),
					(float) selectedOption.getValue());
		} else {
			gcd.getMotorUriKeyValue().put(
					LdmUris.LCLCD_OVERHEAT_PROTECTION_WRITE_MENU_PUMP2.getUri(),
					(float) selected);
			gcd.getSelectedMotorUriKeyValue().put(
					LdmUris.LCLCD_OVERHEAT_PROTECTION_WRITE_MENU_PUMP2.getUri(),
					(float) selectedOption.getValue());
		}
		
	}
	
	@Override
	public App getAppKind() {
		return App.REMOTE;
	}
	// Clears bits 1 and 2 of the moisture detection availability value
	private int setDisableValues() {
		// Also replaces measuredValues with the pump's moisture-detection measure, which must be
		// present.
		if(gcd.getHint().equals("motor1")){
			measuredValues = gc.getCurrentMeasurements().getMeasure(LdmUris.LCLCD_MOTOR_PROTECTION1_MOISTUREDETECTIONAVAILABLE1);
		}
		else{
			measuredValues = gc.getCurrentMeasurements().getMeasure(LdmUris.LCLCD_MOTOR_PROTECTION2_MOISTUREDETECTIONAVAILABLE2);
			
		}
		// Truncates the scaled value to int, keeps its low 8 bits as a byte, then clears the bits.
		// So 15 gives 15 & ~2 = 13, then 13 & ~4 = 9. The byte result is sign-extended, so 0x86
		// (134) becomes 0x80 and returns -128.
		return (byte) ( (byte) ((byte)(int)measuredValues.getScaledValue() & ~(1 << 1)) & ~(1 << 2));
	}
	// Sorts the options by value, lowest first
	private void compare(List<LdmOptionValue> availableOptions2) {
		Collections.sort(availableOptions2, new Comparator<LdmOptionValue>() {
			
			@Override
			public int compare(LdmOptionValue lhs, LdmOptionValue rhs) {
				// Ties return 0, so the stable Collections.sort keeps equal values in their
				// incoming order.
				if (lhs.getValue() < rhs.getValue()) {
					return -1;
				} else if (lhs.getValue() > rhs.getValue()) {
					return 1;
				}
				return 0;
			}
		});
		
	}
	// Sets the bit at position pos, keeping the other bits
	private int setEnableValues(int reconfigPhase, int pos) {
		// Shift binds tighter than |, so 1 << pos is formed first. With 9 and pos 1 this gives 9 |
		// 2 = 11. The byte cast keeps only the low 8 bits, sign-extended.
		return (byte) (reconfigPhase | 1 << pos);
	}
}
