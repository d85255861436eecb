/*
 * Assist wrapper for step 1 of the two-step reconfigure flow: it creates the sensor-range screen
 * and leads to the signal-type step. The keyboard-visibility and next-button callbacks arrive
 * through setKeyboardVisible and setNextDisable. They are read only when getWidget builds the
 * screen, so they must be set before that call or the screen gets null.
 */
package com.obnefen.r10k.gui.initialsetup;

import android.content.res.Resources;

import com.soldarel.go.R;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction;
import com.obnefen.r10k.gui.io.KeyboardVisibility;
import com.obnefen.r10k.gui.io.NextDisability;

public class InitialSetupReconfigureScreen1Wrapper extends AssistWidgetAbstraction {

	private KeyboardVisibility IKeyborad;
	private NextDisability INextDisable;


	public InitialSetupReconfigureScreen1Wrapper(GuiContext gc, String name, int id) {

		super(gc, name, id);

	}

	@Override
	public GuiWidget getWidget() {

		return new InitialSetupReconfigureScreen1UI(gc, name, id,IKeyborad,INextDisable);

	}

	@Override
	public void setKeyboardVisible(KeyboardVisibility l) {
		this.IKeyborad=l;
	}

	@Override
	public void setNextDisable(NextDisability l) {
		this.INextDisable=l;
	}

	@Override
	public AssistWidgetAbstraction getNextStep() {
		return new InitialSetupReconfigureScreen2Wrapper(gc, name, id);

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
	public int widgetTitleResId(Resources resources) {
		return R.string.lclcd_select_sensor_range_with_value_analog_sensor;
	}



}
