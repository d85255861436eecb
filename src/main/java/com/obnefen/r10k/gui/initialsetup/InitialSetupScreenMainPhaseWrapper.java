/*
 * Wraps the mains power connection step: a headed page with a fixed total of 10 steps that creates
 * a fresh phase UI on each getWidget call. Leaving the step records a "nextClicked" tracking event
 * and continues to the screen 4 step.
 */
package com.obnefen.r10k.gui.initialsetup;

import android.content.res.Resources;

import com.soldarel.go.R;
import com.obnefen.adobeanalytics.TrackerUtils;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction;

public class InitialSetupScreenMainPhaseWrapper extends AssistWidgetAbstraction {
	
	private IMotorProtection IMotorProtection;
	
	public InitialSetupScreenMainPhaseWrapper(GuiContext gc, String name, int id) {
		super(gc, name, id);
	}
	
	@Override
	public int widgetTitleResId(Resources r) {
		return R.string.wn_Mains_Power_connection;
	}
	
	@Override
	public GuiWidget getWidget() {
		return new InitialSetupScreenMainPhaseUI(gc, name, id);
	}
	
	@Override
	public boolean isHeaderVisible() {
		return true;
	}
	
	@Override
	public void motorProtection(IMotorProtection MP) {
		this.IMotorProtection = MP;
	}
	
	@Override
	public int totalNumberOfSteps() {
		return 10;
	}
	
	@Override
	public int widgetNumber() {
		return AbstractInitialSetupWidget.CurrentPageNumber;
	}
	
	@Override
	public AssistWidgetAbstraction getNextStep() {
		// The event is sent on every call, before the next wrapper is created.
		TrackerUtils.getTrackerInstance().trackEvent("nextClicked");
		
		return new InitialSetupScreen4Wrapper(gc, name, id);
	}
	
}
