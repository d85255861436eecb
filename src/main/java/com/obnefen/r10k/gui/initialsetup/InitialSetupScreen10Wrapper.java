/*
 * Creates the closing initial-setup screen and takes its step number from the shared
 * AbstractInitialSetupWidget counter. Like the name-screen wrapper, it reports 8 total steps for
 * an SP controller and 10 otherwise. It returns no next step, isLastWidget true and
 * handlesNextButton false, so the flow ends here.
 */
package com.obnefen.r10k.gui.initialsetup;

import android.content.res.Resources;

import com.soldarel.go.R;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction;
import com.obnefen.r10k.ldm.LdmUtils;

/**
 * This is the wrapper for the last screen in the Initial Setup assist.
 */
public class InitialSetupScreen10Wrapper extends AssistWidgetAbstraction {
	public InitialSetupScreen10Wrapper(GuiContext gc, String name, int id) {
		super(gc, name, id);
	}

	@Override
	public GuiWidget getWidget() {
		return new InitialSetupScreen10UI(gc, name, id);
	}

	@Override
	public int widgetNumber() {
		return AbstractInitialSetupWidget.CurrentPageNumber;
	}

	@Override
	public int totalNumberOfSteps() {

		// The total is recomputed from the current measurements on every call.
		boolean isSPController = LdmUtils.isSPController(gc.getCurrentMeasurements());
		if(isSPController ) {
			return 8;
		}
		return 10;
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
	public boolean isHeaderVisible() {
		return true;
	}

	@Override
	public boolean isLastWidget() {
		return true;
	}

	@Override
	public int widgetTitleResId(Resources resources) {
		return R.string.press_send_to_completed_setup;
	}
}
