/*
 * Assist step that shows the level-sensor selection screen, titled select_level_sensor with a
 * visible header, and always leads to InitialSetupAnalogScreen7Wrapper.
 */
package com.obnefen.r10k.gui.initialsetup;

import android.content.res.Resources;

import com.soldarel.go.R;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction;
import com.obnefen.r10k.gui.io.NextDisability;
import com.obnefen.r10k.ldm.LdmUtils;

public class InitialSetupAnalogScreen6Wrapper extends AssistWidgetAbstraction {

	private NextDisability INextDisable;

	public InitialSetupAnalogScreen6Wrapper(GuiContext gc, String name, int id) {
		super(gc,name,id);
	}
	
	@Override
	public GuiWidget getWidget() {
		// Builds a new screen on each call, handing it whatever callback setNextDisable has stored
		// so far.
		return new InitialSetupAnalogScreen6UI(gc, name, id, INextDisable);
	}

	@Override
	public int widgetNumber() {
		// Reads the shared static page number at call time, so it shows whatever value was last
		// set there.
		return AbstractInitialSetupWidget.CurrentPageNumber;
	}

	@Override
	public int totalNumberOfSteps() {
		// SP controllers count 8 steps in total, all other devices count 10.
		if (LdmUtils.isSPController(gc.getCurrentMeasurements())){
			return 8;
		}
		else{
			return 10;
		}
	}

	@Override
	public void setNextDisable(NextDisability l) {
		INextDisable= l;
		
	}

	@Override
	public AssistWidgetAbstraction getNextStep() {
		return new InitialSetupAnalogScreen7Wrapper(gc,name,id);
	}
	
	@Override
	public boolean isHeaderVisible() {
		return true;
	}

	@Override
	public int widgetTitleResId(Resources res) {
		return R.string.select_level_sensor;
	}

}
