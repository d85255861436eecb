/*
 * Wraps the wiring instruction page as a wizard step. It builds a ConfiguretempatureSensor4UI with
 * the stored NextDisability and always continues to ConfiguretempatureSesnor5Wrapper. It is
 * reached from the range step, and also directly from the first step when the staged code is 7,
 * skipping the signal type and range steps.
 */
package com.obnefen.r10k.gui.mixit.setpoint.assistsetpoint;

import android.content.res.Resources;

import com.soldarel.go.R;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction;
import com.obnefen.r10k.gui.io.NextDisability;

public class ConfiguretempatureSensor4Wrapper  extends AssistWidgetAbstraction {
	private NextDisability nextDisability;
	public ConfiguretempatureSensor4Wrapper(GuiContext gc, String name,
			int registerId) {
		super(gc, name, registerId);
	}

	@Override
	public GuiWidget getWidget() {
		return new ConfiguretempatureSensor4UI(gc, name, id, nextDisability);
	}

	@Override
	public int widgetNumber() {
		return AbstractMixitWidget.getCurrentPageNumber();
	}
	/**
	 * Must be called before getWidget, since the page receives the value only when it is built.
	 */
	@Override
	public void setNextDisable(NextDisability disability_output) {
		nextDisability = disability_output;
	}
	@Override
	
	public AssistWidgetAbstraction getNextStep() {
		return new ConfiguretempatureSesnor5Wrapper(gc, name, id);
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
	public int totalNumberOfSteps() {
		return 4;
	}

	@Override
	public int widgetTitleResId(Resources res) {
		return R.string.title_connect_analog_input_cable_to_mixit;
	}
}
