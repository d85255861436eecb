/*
 * Closing assist step of the flow. It shows the summary widget built with the same hint, reports
 * itself as step 5 of 5, hides the header, marks itself as the last widget, leaves the Next button
 * to the framework and offers no following step.
 */
package com.obnefen.r10k.gui.mixit.setpoint.control_input_setup;

import android.content.res.Resources;

import com.soldarel.go.R;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction;

public class SetpointOutdoorTemperature4Wrapper extends AssistWidgetAbstraction {
	public String hint;

	public SetpointOutdoorTemperature4Wrapper(GuiContext gc, String name, int id, String hint) {
		super(gc, name, id);
		this.hint = hint;
	}

	@Override
	public GuiWidget getWidget() {
		return new SetpointOutdoorTemperatureSummaryWidget(gc, name, id, hint);
	}

	@Override
	public int widgetTitleResId(Resources resources) {
		return R.string.helptitle_assisted_setpoint_source;
	}

	@Override
	public boolean isHeaderVisible() {
		return false;
	}

	@Override
	public int widgetNumber() {
		return 5;
	}

	@Override
	public int totalNumberOfSteps() {
		return 5;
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
	public AssistWidgetAbstraction getNextStep() {
		// Returning null together with isLastWidget ends the chain of steps here.
		return null;
	}

}
