/*
 * Describes the analog level-sensor confirmation step of the setup wizard. Each widget request
 * builds a new InitialSetupAnalogScreen7UI. The step reports the shared current page number and a
 * total of 8 or 10 steps, and leads on to InitialSetupScreen8Wrapper.
 */
package com.obnefen.r10k.gui.initialsetup;

import android.content.res.Resources;

import com.soldarel.go.R;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction;
import com.obnefen.r10k.ldm.LdmUtils;

public class InitialSetupAnalogScreen7Wrapper extends AssistWidgetAbstraction {

	public InitialSetupAnalogScreen7Wrapper(GuiContext gc, String name, int id) {
		super(gc, name, id);
	}

	@Override
	public GuiWidget getWidget() {
		// No instance is cached, so each call yields a separate UI object.
		return new InitialSetupAnalogScreen7UI(gc, name, id);
	}

	@Override
	public int widgetNumber() {
		return AbstractInitialSetupWidget.CurrentPageNumber;
	}

	@Override
	public int totalNumberOfSteps() {

		// The total is recomputed from the current measurements on every call, so it follows
		// whichever controller is connected at that moment.
		return LdmUtils.isSPController(gc.getCurrentMeasurements()) ? 8
				: 10;
	}

	@Override
	public AssistWidgetAbstraction getNextStep() {

		return new InitialSetupScreen8Wrapper(gc, name, id);
	}

	@Override
	public boolean isHeaderVisible() {
		return true;
	}

	@Override
	public int widgetTitleResId(Resources r) {
		return R.string.confirm_level_sensor;
	}
}
