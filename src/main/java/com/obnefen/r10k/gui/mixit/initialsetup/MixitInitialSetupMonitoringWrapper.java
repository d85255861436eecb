/*
 * Declares the final assist step, which shows MixitInitialSetupMonitoringWidget and has no
 * successor. It reports step 2 of 2 with the counter hidden.
 */
package com.obnefen.r10k.gui.mixit.initialsetup;

import android.content.res.Resources;

import com.soldarel.go.R;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction;

public class MixitInitialSetupMonitoringWrapper extends AssistWidgetAbstraction {

	public MixitInitialSetupMonitoringWrapper(GuiContext gc, String name, int id) {
		super(gc, name, id);
	}

	@Override
	public GuiWidget getWidget() {
		return new MixitInitialSetupMonitoringWidget(gc, name, id);
	}

	@Override
	public AssistWidgetAbstraction getNextStep() {
		return null;
	}

	@Override
	public int widgetNumber() {
		return 2;
	}

	@Override
	public int widgetTitleResId(Resources resources) {
		return R.string.mixit_monitoring_solution;
	}
	
	@Override
	public boolean isHeaderVisible() {
		return true;
	}
	
	@Override
	public boolean isLastWidget() {
		return true;
	}
	
	@Override
	public int totalNumberOfSteps() {
		return 2;
	}
	
	@Override
	public boolean handlesNextButton() {
		// Returns false; the flow is left through the widget's own next button, which enters
		// FreeMonitoringSetup.
		return false;
	}
	
	@Override
	public boolean isStepCounterVisible() {
		return false;
	}
}
