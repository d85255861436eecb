/*
 * Assist step 4 of 5. It supplies the overheat-protection screen and chooses what follows from the
 * raw option value that screen stored and from the pump's readback state. Its setters keep the
 * IMotorProtection, NextDisability and EnabledDisabled callbacks for later use. getNextStep calls
 * EnabledDisabled whenever the readback measure exists.
 */
package com.obnefen.r10k.gui.motor_current;

import android.content.res.Resources;
import android.text.TextUtils;

import com.soldarel.go.R;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction;
import com.obnefen.r10k.gui.initialsetup.IMotorProtection;
import com.obnefen.r10k.gui.io.NextDisability;
import com.obnefen.r10k.gui.security.EnabledDisabled;
import com.obnefen.r10k.ldm.LdmMeasure;
import com.obnefen.r10k.ldm.LdmUris;

import java.util.Map;

public class MotorProtectionScreen4Wrapper extends AssistWidgetAbstraction {
	
	private NextDisability INextDisable;
	private IMotorProtection motorProtection;

	public MotorProtectionScreen4Wrapper(GuiContext gc, String name, int id) {
		super(gc, name, id);
	}

	@Override
	public GuiWidget getWidget() {

		// Passes the stored callbacks as they stand. The screen calls both with no null checks, so
		// motorProtection and setNextDisable need to run before this.
		return new MotorProtectionScreen4UI(gc, name, id, INextDisable,motorProtection);
	}
	
	@Override
	public int widgetTitleResId(Resources pagrRes) {
		MotorProtectionGuiContextDelegate gcd = (MotorProtectionGuiContextDelegate) gc
				.getDelegate();
		if (gcd.getHint().equals("motor1")) {
			return R.string.lclcd_motor_protection_select_identify_overheat_protection_pump_1;
		} else {
			return R.string.lclcd_motor_protection_select_identify_overheat_protection_pump_2;
		}
	}
	
	@Override
	public void setNextDisable(NextDisability disable) {
		this.INextDisable = disable;
		
	}
	
	
	@Override
	public int widgetNumber() {
		
		return 4;
	}

	@Override
	public void motorProtection(IMotorProtection iMotorProtection) {
		this.motorProtection=iMotorProtection;
		
	}

	private EnabledDisabled IEnabled;
	@Override
	public void setEnabledDisabled(EnabledDisabled IsEnabled) {
		this.IEnabled = IsEnabled;
		
	}
	
	@Override
	public AssistWidgetAbstraction getNextStep() {
		
		MotorProtectionGuiContextDelegate gcd = (MotorProtectionGuiContextDelegate) gc.getDelegate();
		
		int selectedMenuValue;
		if(gcd.getHint().equals("motor1")){
			selectedMenuValue=getselectedOption(gcd,LdmUris.LCLCD_OVERHEAT_PROTECTION_WRITE_MENU_PUMP1.getUri());
			
		}else{
			selectedMenuValue=getselectedOption(gcd,LdmUris.LCLCD_OVERHEAT_PROTECTION_WRITE_MENU_PUMP2.getUri());
			
		}
		
		// 3 is the raw option value the screen stored for this pump. It leads to
		// MotorProtectionScreen6Wrapper with this step's own name and id.
		if (selectedMenuValue == 3) {
			return new MotorProtectionScreen6Wrapper(gc, name, id);
		}
		else {
			LdmMeasure measure=null;
			if (gcd.getHint().equals("motor1")) {
				measure = gc.getCurrentMeasurements()
						.getMeasure(
								LdmUris.LCLCD_MOTOR_PROTECTION1_READBACK_STATE);
			} else {
				measure = gc.getCurrentMeasurements()
						.getMeasure(
								LdmUris.LCLCD_MOTOR_PROTECTION2_READBACK_STATE);
			}
			// Readback states 4 and 6 lead to the summary step
			if (measure != null) {
				// The state is truncated to int, so 4.5 counts as 4. Any other state sends false.
				// With no readback measure, no callback is made and null is returned.
				int previous_state = (int) measure.getScaledValue();
				if (previous_state == 4 || previous_state == 6) {
					IEnabled.setEnabledDisabled(true);
					return new MotorProtectionSummaryWrapper(gc, name, id);
				} else {
					IEnabled.setEnabledDisabled(false);
				}
			}
		}
		return null;
	}
	@Override
	public boolean isHeaderVisible() {
		return true;
	}
	
	@Override
	public int totalNumberOfSteps() {
		return 5;
	}
	/**
	 * Scans every entry for the exact URI. A missing entry or a stored -1 yields 0, and other
	 * values are truncated, so 3.0f gives 3 and 2.9f gives 2.
	 */
	public int getselectedOption(MotorProtectionGuiContextDelegate gcd,String uri) {
		float selectedpump=0;
		int selectedpumpOption = 0;
		Map<String,Float> selectedvaluefloat=gcd.getSelectedMotorUriKeyValue();
		for(Map.Entry<String,Float> k : selectedvaluefloat.entrySet())
		{
			if(k.getKey().toString().equals(uri)){
				if(!TextUtils.isEmpty(k.getKey())) {
					selectedpump=k.getValue();
					if(selectedpump != -1) {
						selectedpumpOption = (int) selectedpump;
					}
					
				}
			}
		}
		
		return selectedpumpOption;
	}

}
