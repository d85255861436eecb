/*
 * Assist-flow step 2 of 2 for a temperature input. It builds the unit-selection screen and leads
 * to the summary.
 */
package com.obnefen.r10k.gui.io;

import android.content.res.Resources;

import com.soldarel.go.R;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction;

public class CIOTemperatureInputPresentationUnitWrapper extends AssistWidgetAbstraction {

	private NextDisability INextDisable;
			
	public CIOTemperatureInputPresentationUnitWrapper(GuiContext gc,
			String title, int id) {
		super(gc, title, id);
	}

	@Override
	public GuiWidget getWidget() {
		// The callback is read when this is called, so setNextDisable has to be called first.
		return new CIOTemperatureInputPresentationUnit(gc, name, id, INextDisable);
	}

	@Override
	public void setNextDisable(NextDisability iNext) {
		this.INextDisable = iNext;
	}

	@Override
	public AssistWidgetAbstraction getNextStep() {
		// The summary step follows the unit choice.
		return new SummaryWrapper(gc, name, id);
	}

	@Override
	public boolean isHeaderVisible() {
		return true;
	}

	@Override
	public int widgetNumber() {
		return 2;
	}

	@Override
	public int totalNumberOfSteps() {
		return 2;
	}

	@Override
	public int widgetTitleResId(Resources resources) {
		return R.string.lclcd_select_measured_unit;
	}
}
