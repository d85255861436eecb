/*
 * Assist-flow step 3 of 4. It builds the volume-per-pulse input screen and leads to the summary
 * step.
 */
package com.obnefen.r10k.gui.io;

import android.content.res.Resources;

import com.soldarel.go.R;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction;

public class CIOPulseInputScreen3Wrapper extends AssistWidgetAbstraction {

	private NextDisability INextDisable;
	private KeyboardVisibility IKeyborad;

	public CIOPulseInputScreen3Wrapper(GuiContext gc, String title, int id) {
		super(gc, title, id);
	}

	@Override
	public GuiWidget getWidget() {
		// Reads the two callbacks when it is called, so setKeyboardVisible and setNextDisable have
		// to run before this for the screen to receive them.
		return new CIOPulseInputScreen3UI(gc, name, id,IKeyborad,INextDisable);
	}

	@Override
	public void setKeyboardVisible(KeyboardVisibility iKeyborad) {
		this.IKeyborad = iKeyborad;
	}

	@Override
	public void setNextDisable(NextDisability iNext) {
		this.INextDisable = iNext;
	}

	@Override
	public AssistWidgetAbstraction getNextStep() {
		// The summary is the next step after this one.
		return new SummaryWrapper(gc, name, id);
	}

	@Override
	public int widgetNumber() {
		return 3;
	}

	@Override
	public int totalNumberOfSteps() {
		return 4;
	}

	@Override
	public boolean isHeaderVisible() {
		return true;
	}

	@Override
	public int widgetTitleResId(Resources resources) {
		return R.string.volume_per_pulse_input;
	}
}
