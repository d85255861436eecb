/*
 * Wraps the signal type page as a wizard step. It builds a ConfiguretempatureSensor2UI with the
 * NextDisability handed in through setNextDisable, and it always leads to the sensor range step,
 * ConfiguretempatureSensor3Wrapper.
 */
package com.obnefen.r10k.gui.mixit.setpoint.assistsetpoint;

import android.content.res.Resources;

import com.soldarel.go.R;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction;
import com.obnefen.r10k.gui.io.NextDisability;

public class ConfiguretempatureSensor2Wrapper extends AssistWidgetAbstraction {
	private NextDisability nextDisability;
	public ConfiguretempatureSensor2Wrapper(GuiContext gc, String name,
			int registerId) {
		super(gc, name, registerId);
	}

	@Override
	public GuiWidget getWidget() {
		return new ConfiguretempatureSensor2UI(gc,name, id,nextDisability);
	}

	@Override
	public int widgetNumber() {
		return AbstractMixitWidget.getCurrentPageNumber();
	}
	/**
	 * The stored value reaches the page only when getWidget builds it, so this setter has to run
	 * first.
	 */
	@Override
	public void setNextDisable(NextDisability disability_output) {
		nextDisability = disability_output;
	}
	@Override
	
	public AssistWidgetAbstraction getNextStep() {

		return new ConfiguretempatureSensor3Wrapper(gc, name, id);
	}

	@Override
	public boolean isHeaderVisible() {
		return true;
	}

	@Override
	public boolean isStepCounterVisible() {
		return false;
	}

	/**
	 * Reports four steps, the same count that the other wrappers here return.
	 */
	@Override
	public int totalNumberOfSteps() {
		return 4;
	}

	@Override
	public int widgetTitleResId(Resources res) {
		return R.string.title_choose_signal_type;
	}
	
}
