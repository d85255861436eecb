/*
 * Wraps the range entry page as a wizard step. It stores the keyboard visibility and
 * NextDisability callbacks passed in by the host and hands both to a new
 * ConfiguretempatureSensor3UI. It always continues to the wiring step,
 * ConfiguretempatureSensor4Wrapper.
 */
package com.obnefen.r10k.gui.mixit.setpoint.assistsetpoint;

import android.content.res.Resources;

import com.soldarel.go.R;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction;
import com.obnefen.r10k.gui.io.KeyboardVisibility;
import com.obnefen.r10k.gui.io.NextDisability;

public class ConfiguretempatureSensor3Wrapper  extends AssistWidgetAbstraction {
	private KeyboardVisibility IKeyborad;
	private NextDisability nextDisability;
	public ConfiguretempatureSensor3Wrapper(GuiContext gc, String name,
			int registerId) {
		super(gc, name, registerId);
	}

	/**
	 * Both setters must run before this call, because the page keeps the values it receives here
	 * and uses them when the keyboard opens, closes or confirms.
	 */
	@Override
	public GuiWidget getWidget() {
		return new ConfiguretempatureSensor3UI(gc,name, id, IKeyborad,nextDisability);
	}

	@Override
	public int widgetNumber() {
		return AbstractMixitWidget.getCurrentPageNumber();
	}

	@Override
	public void setKeyboardVisible(KeyboardVisibility keyboard_visibility) {
		IKeyborad = keyboard_visibility;
	}
	@Override
	public void setNextDisable(NextDisability disability_output) {
		nextDisability = disability_output;
	}
	
	@Override
	
	public AssistWidgetAbstraction getNextStep() {

		return new ConfiguretempatureSensor4Wrapper(gc, name, id);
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
		return R.string.title_define_sensor_range_analog_input;
	}
}
