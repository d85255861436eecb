/*
 * Final step of the motor protection assist sequence, which only constructs the summary widget. It
 * has no next step, hides the header, leaves the next button unhandled and marks itself as the
 * last widget. It reports step 1 of 6 and always uses the pump 1 title resource, whichever pump
 * the hint selects.
 */
package com.obnefen.r10k.gui.motor_current;

import android.content.res.Resources;

import com.soldarel.go.R;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction;

public class MotorProtectionSummaryWrapper extends AssistWidgetAbstraction {

	public MotorProtectionSummaryWrapper(GuiContext gc, String name, int id) {
		super(gc, name, id);
	}

	@Override
	public GuiWidget getWidget() {
    	
		return new MotorProtectionSummary(gc,name, id);
	}
	
	@Override
	public AssistWidgetAbstraction getNextStep() {
		// There is no successor step; isLastWidget returns true to go with this.
		return null;
	}
	
	
	@Override
	public boolean isHeaderVisible() {
		return false;
	}

	@Override
	public boolean handlesNextButton() {
		return false;
	}

	@Override
	public boolean isLastWidget() {
		return true;
	}

	@Override
	public int widgetNumber() 
	{	
		return 1;
	}

	@Override
	public int totalNumberOfSteps() {
		return 6;
	}

	@Override
	public int widgetTitleResId(Resources r) {
		
		return R.string.lclcd_motor_protection_pump1_nominal_description;
		
	}
}
