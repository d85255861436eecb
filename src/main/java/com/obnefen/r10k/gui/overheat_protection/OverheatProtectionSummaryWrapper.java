/*
 * Final wizard step: it builds a new OverheatProtectionSummary on each request. It reports itself
 * as the last widget with no next step and a hidden header. Its title resource is the same
 * whatever the hint.
 */
package com.obnefen.r10k.gui.overheat_protection;

import android.content.res.Resources;

import com.soldarel.go.R;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction;

/**
 * Wrapper for the overheat protection summary step
 */
public class OverheatProtectionSummaryWrapper extends AssistWidgetAbstraction {

	
	public OverheatProtectionSummaryWrapper(GuiContext gc, String name, int id) {
		super(gc, name, id);
	}
	
	@Override
	public GuiWidget getWidget() {
		
		return new OverheatProtectionSummary(gc, name, id);
	}
	
	@Override
	public int totalNumberOfSteps() {
		return 6;
	}

	@Override
	public int widgetNumber() {
		return 1;
	}

	@Override
	public boolean isHeaderVisible() {
		return false;
	}

	@Override
	public AssistWidgetAbstraction getNextStep() {
		// A null next step together with isLastWidget returning true marks the end of the step
		// chain.
		return null;
	}
	
	@Override
	public boolean isLastWidget() {
		return true;
	}
	
	@Override
	public boolean handlesNextButton() {
		return false;
	}
	
	@Override
	public int widgetTitleResId(Resources rsrs) {
	
	
		return R.string.lclcd_motor_protection_pump1_nominal_description;
		
	}
}
