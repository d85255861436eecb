/*
 * Assist wrapper for the parity screen, step 3 of 5; its widget is a SetpointBusConnection3UI and
 * getNextStep always returns a new SetpointBusConnection4Wrapper.
 */
package com.obnefen.r10k.gui.mixit.setpoint.control_input_setup;

import android.content.res.Resources;

import com.soldarel.go.R;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction;
import com.obnefen.r10k.gui.io.NextDisability;

public class SetpointBusConnection3Wrapper extends AssistWidgetAbstraction {
	private NextDisability INextDisable;
	public SetpointBusConnection3Wrapper(GuiContext gc, String name, int id) {
		super(gc, name, id);
	}

	@Override
	public GuiWidget getWidget() {
		// Uses the NextDisability stored by setNextDisable, which must be called before this or
		// the UI gets null.
		return new SetpointBusConnection3UI(gc, name,
				id, INextDisable);
	}

	@Override
	public void setNextDisable(NextDisability n) {
		INextDisable = n;

	}

	@Override
	public int totalNumberOfSteps() {
		return 5;
	}

	@Override
	public int widgetNumber() {
		return 3;
	}

	@Override
	public boolean isHeaderVisible() {
		return true;
	}

	@Override
	public boolean isStepCounterVisible() {
		return false;
	}

	@Override
	public AssistWidgetAbstraction getNextStep() {
		// No condition is checked; the parity choice already stored by the UI carries on to step
		// 4.
		return new SetpointBusConnection4Wrapper(gc, name, id);

	}

	@Override
	public int widgetTitleResId(Resources resources) {
		return R.string.wn_Choose_parity;
	}

}
