/*
 * Describes step 4 of 5 of the bus connection assist, the address entry screen, with the header
 * shown and the step counter hidden; step 5 always follows. The NextDisability handed in through
 * setNextDisable is stored and passed into each new SetpointBusConnection4UI, so it must be set
 * before getWidget is called.
 */
package com.obnefen.r10k.gui.mixit.setpoint.control_input_setup;

import android.content.res.Resources;

import com.soldarel.go.R;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction;
import com.obnefen.r10k.gui.io.NextDisability;

public class SetpointBusConnection4Wrapper extends AssistWidgetAbstraction {

	private  NextDisability INextDisable;
	
	public SetpointBusConnection4Wrapper(GuiContext gc, String name, int id) {
		super(gc, name, id);
	}
	@Override
	public GuiWidget getWidget() {
		// Builds a fresh widget on each call.
		return new SetpointBusConnection4UI(gc, name, id,INextDisable);
		
		
	}
	@Override
	public int widgetTitleResId(Resources resources) {
		return R.string.wn_Enter_address;
	}
	
	@Override
	public int widgetNumber() {
		return 4;
	}

	@Override
	public int totalNumberOfSteps() {
		return 5;
	}

	@Override
	public boolean isStepCounterVisible() {
		return false;
	}

	@Override
	public boolean isHeaderVisible() {
		return true;
	}

	@Override
	public void setNextDisable(NextDisability nextDisability) {
		this.INextDisable = nextDisability;
		
	}

	@Override
	public AssistWidgetAbstraction getNextStep() {
		return new SetpointBusConnection5Wrapper(gc, name, id);
	}
}
