/*
 * Describes the digital level-sensor selection step of the setup wizard. It keeps a single
 * InitialSetupDigitalScreen6UI, reports the shared page number and a total of 8 or 10 steps by
 * controller type, and continues to the naming step.
 */
package com.obnefen.r10k.gui.initialsetup;

import android.content.res.Resources;

import com.soldarel.go.R;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction;
import com.obnefen.r10k.ldm.LdmUtils;

public class InitialSetupDigitalScreen6Wrapper extends AssistWidgetAbstraction {

	public InitialSetupDigitalScreen6Wrapper(GuiContext gc, String name, int id) {
		super(gc, name, id);
	}

	/**
	 * Cached so that every getWidget call returns the same UI; the delegate calls getWidget
	 * repeatedly for focus, display and recycling and expects one object.
	 */
	private GuiWidget widget;

	@Override
	public GuiWidget getWidget() {
		if (widget == null) {
			widget = new InitialSetupDigitalScreen6UI(gc, name, id);
		}
		return widget;
	}

	@Override
	public int widgetNumber() {
		return AbstractInitialSetupWidget.CurrentPageNumber;
	}

	@Override
	public int totalNumberOfSteps() {
		// The total is recomputed on each call from the current measurements.
		return  LdmUtils.isSPController(gc.getCurrentMeasurements()) ? 8 : 10;
	}

	 @Override
	public  AssistWidgetAbstraction getNextStep() {
		return new InitialSetupNameScreenWrapper(gc, name, id);

	}

	@Override
	public boolean isHeaderVisible() {
		return true;
	}

	@Override
	public int widgetTitleResId(Resources r) {
		return R.string.select_level_sensor;
	}
}
