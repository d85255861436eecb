/*
 * Assist-flow step 1 of 2 for a temperature input. It builds the sensor-type screen and leads to
 * unit selection.
 */
package com.obnefen.r10k.gui.io;

import android.content.res.Resources;

import com.soldarel.go.R;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction;

public class CIOTemperatureInputScreen1Wrapper extends AssistWidgetAbstraction {

	private NextDisability INextDisable;
			
	public CIOTemperatureInputScreen1Wrapper(GuiContext gc, String title, int id) {
		super(gc, title, id);
	}

	@Override
	public GuiWidget getWidget() {
		// The callback is read when this is called, so setNextDisable has to be called first.
		return new CIOTemperatureInputScreen1UI(gc, name, id, INextDisable);
	}

	@Override
	public void setNextDisable(NextDisability iNext) {
		this.INextDisable = iNext;
	}

	@Override
	public AssistWidgetAbstraction getNextStep() {
		// Unit selection follows the sensor-type choice.
		return new CIOTemperatureInputPresentationUnitWrapper(gc, name, id);
	}

	@Override
	public boolean isHeaderVisible() {
		return true;
	}

	@Override
	public int widgetNumber() {
		return 1;
	}

	@Override
	public int totalNumberOfSteps() {
		return 2;
	}

	@Override
	public int widgetTitleResId(Resources resources) {
		return R.string.lclcd_select_function_temperature_input;
	}
}
