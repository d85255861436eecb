/*
 * Describes step 1 of 2 in the digital output assistant: it supplies the function selection
 * screen, shows the header, and leads to the latch state step.
 */
package com.obnefen.r10k.gui.io;

import android.content.res.Resources;

import com.soldarel.go.R;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction;

/**
 * This class is Wrapper for CIO Digital output function.
 */
public class CIODigitalOutputScreen1Wrapper extends
		AssistWidgetAbstraction {

	private NextDisability INextDisable;

	public CIODigitalOutputScreen1Wrapper(GuiContext gc, String name, int id) {
		super(gc, name, id);
	}

	@Override
	public GuiWidget getWidget() {
		// Builds a new screen on each call and passes it the Next-button callback. setNextDisable
		// must be called first, because the screen uses the callback as soon as it is shown.
		return new CIODigitalOutputScreen1UI(gc, name, id, INextDisable);
	}

	@Override
	public void setNextDisable(NextDisability INextDisable) {
		this.INextDisable = INextDisable;
	}

	@Override
	public AssistWidgetAbstraction getNextStep() {
		return new CIODigitalOutputScreen2Wrapper(gc, name, id);
	}

	@Override
	public boolean isHeaderVisible() {
		return true;
	}

	@Override
	public int totalNumberOfSteps() {
		return 2;
	}

	@Override
	public int widgetNumber() {
		return 1;
	}

	@Override
	public int widgetTitleResId(Resources res) {
		return R.string.lclcd_select_function_digital_output;
	}
}
