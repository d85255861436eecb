/*
 * Assist wrapper for the final step of the two-step reconfigure flow, creating the signal-type
 * screen. It has no next step, marks itself as the last widget and reports that it does not handle
 * the Next button itself.
 */
package com.obnefen.r10k.gui.initialsetup;

import android.content.res.Resources;

import com.soldarel.go.R;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction;
import com.obnefen.r10k.gui.io.NextDisability;

public class InitialSetupReconfigureScreen2Wrapper extends AssistWidgetAbstraction {


	private NextDisability INextDisable;

	public InitialSetupReconfigureScreen2Wrapper(GuiContext gc, String name, int id) {

		super(gc, name, id);

	}

	@Override
	public GuiWidget getWidget() {

		// The callback from setNextDisable must be set before this call, because the screen
		// invokes it as soon as it is shown.
		return new InitialSetupReconfigureScreen2UI(gc, name, id,INextDisable);

	}

	@Override
	public AssistWidgetAbstraction getNextStep() {
		return null;

	}

	@Override
	public void setNextDisable(NextDisability l) {
		this.INextDisable=l;
	}

	@Override
	public boolean handlesNextButton() {
		return false;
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
	public int widgetNumber() {
		return 2;
	}

	@Override
	public int widgetTitleResId(Resources resources) {
		return R.string.lclcd_choose_electrical_signal_type_analog_input;
	}



}
