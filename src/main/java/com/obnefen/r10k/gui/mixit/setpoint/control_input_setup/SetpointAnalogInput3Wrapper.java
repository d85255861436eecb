/*
 * Wraps the analog-input cable step of an assist flow, with numbering and successor chosen by
 * whether the flow name is "commissioning". In that flow it is step 13 of 16 and leads to the pump
 * setup wrapper; in any other flow it is step 3 of 3 and leads to SetpointAnalogInput4Wrapper. The
 * NextDisability given to setNextDisable is stored and handed to each new SetpointAnalogInput3UI,
 * so it has to be set before getWidget is called.
 */
package com.obnefen.r10k.gui.mixit.setpoint.control_input_setup;

import android.content.res.Resources;

import com.soldarel.go.R;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction;
import com.obnefen.r10k.gui.io.NextDisability;
import com.obnefen.r10k.gui.mixit.initialsetup.MixitInitialSetupPumpSetupWrapper;

public class SetpointAnalogInput3Wrapper extends AssistWidgetAbstraction {

	private NextDisability nextDisability;  

	
	public SetpointAnalogInput3Wrapper(GuiContext gc, String name, int number) {
		super(gc, name, number);
	}

	@Override
	public GuiWidget getWidget() {
		return new SetpointAnalogInput3UI(gc, name, id, nextDisability);
	}

	@Override
	public int widgetNumber() {
		if (name.equals("commissioning")) {
			return 13;
		} else {
			return 3;
		}
	}
	@Override
	public int totalNumberOfSteps() {
		if (name.equals("commissioning")) {
			return 16;
		} else {
			return 3;
		}
	}


	@Override
	public void setNextDisable(NextDisability iNextDisable) {
		this.nextDisability = iNextDisable;

	}

	@Override
	public AssistWidgetAbstraction getNextStep() {
		if (name.equals("commissioning")) {
			return new MixitInitialSetupPumpSetupWrapper(gc, name, id);
		} else {
			return new SetpointAnalogInput4Wrapper(gc, name, id);
		}
	}
	
	@Override
	public int widgetTitleResId(Resources res) {
		return R.string.title_connect_analog_input_cable_to_mixit;
	}

	@Override
	public boolean isHeaderVisible() {
		return true;
	}
	@Override
	public boolean isStepCounterVisible() {
		return false;
	}
}
