/*
 * Assist step 3 of 5. It supplies the pump-connection screen, its pump-specific title and the
 * overheat-protection step that follows it.
 */
package com.obnefen.r10k.gui.motor_current;

import android.content.res.Resources;

import com.soldarel.go.R;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction;
import com.obnefen.r10k.gui.io.NextDisability;

public class MotorProtectionScreen3Wrapper extends AssistWidgetAbstraction {
	
	private NextDisability INextDisable;
	
	public MotorProtectionScreen3Wrapper(GuiContext gc, String name, int id) {
		super(gc, name, id);
	}
	
	@Override
	public GuiWidget getWidget() {
		// Uses whatever NextDisability setNextDisable stored. If this runs first, null is passed,
		// and the screen calls that callback as soon as it is shown.
		return new MotorProtectionScreen3UI(gc, name, id, INextDisable);
	}
	
	@Override
	public int widgetTitleResId(Resources pagrRes) {
		MotorProtectionGuiContextDelegate gcd = (MotorProtectionGuiContextDelegate) gc.getDelegate();
		// Any hint other than "motor1" selects the pump 2 title. The Resources argument is not
		// read.
		if(gcd.getHint().equals("motor1")){
			return R.string.lclcd_motor_protection_pump1_connection_description;
		}else{
			return R.string.lclcd_motor_protection_pump2_connection_description;
		}
		
	}
	
	@Override
	public void setNextDisable(NextDisability disable) {
		this.INextDisable = disable;
		
	}
	
	
	@Override
	public int widgetNumber() {
		
		return 3;
	}

	@Override
	public AssistWidgetAbstraction getNextStep() {
		MotorProtectionGuiContextDelegate gcd1 = (MotorProtectionGuiContextDelegate) gc.getDelegate();
		if(gcd1.getHint().equals("motor1")){
			// The next step gets a per-pump name and the same id.
			return new MotorProtectionScreen4Wrapper(gc, "overheatProtection_p1", id);
		}
		return new MotorProtectionScreen4Wrapper(gc, "overheatProtection_p2", id);
	}

	@Override
	public boolean isHeaderVisible() {
		return true;
	}
	
	@Override
	public int totalNumberOfSteps() {
		return 5;
	}
	
}
