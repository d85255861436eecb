/*
 * Describes the final step of the analog-input setpoint assist. getWidget builds the summary
 * widget, getNextStep returns null and isLastWidget returns true, so the flow ends here. The step
 * reports itself as 4 of 4, hides the header and returns false from handlesNextButton.
 */
package com.obnefen.r10k.gui.mixit.setpoint.control_input_setup;

import android.content.res.Resources;

import com.soldarel.go.R;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction;
import com.obnefen.r10k.gui.io.NextDisability;
import com.obnefen.r10k.gui.mixit.SetpointInputSetupSummeyWidget;

public class SetpointAnalogInput4Wrapper extends AssistWidgetAbstraction {
	
	private NextDisability INextDisable;


	public SetpointAnalogInput4Wrapper(GuiContext gc, String name, int number) {
		super(gc, name, number);
	}

	@Override
	public GuiWidget getWidget() {
		return new SetpointInputSetupSummeyWidget(gc, name, id, INextDisable);
	}


	@Override
	public AssistWidgetAbstraction getNextStep() {
		return null;
	}

	@Override
	public boolean handlesNextButton() {
		return false;
	}

	@Override
	public int widgetNumber() {
		return 4;
	}
	
	@Override
    public int totalNumberOfSteps() {
		// Fixed at 4 in every flow, unlike SetpointAnalogInput3Wrapper, which reports 16 steps
		// when the flow name is "commissioning".
		return 4 ;
    }
	
	@Override
	public int widgetTitleResId(Resources res) {
		return R.string.title_connect_analog_input_cable_to_mixit;
	}

	@Override
	public boolean isHeaderVisible() {
		return false;
	}
	@Override
	public boolean isLastWidget() {
		return true;
	}
	
}
