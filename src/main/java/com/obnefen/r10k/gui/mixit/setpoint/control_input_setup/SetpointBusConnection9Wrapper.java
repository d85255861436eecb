/*
 * Wraps the unit-address entry step for the assist flow. It hands the NextDisability it was given
 * to the UI it builds. In the "commissioning" flow it moves on to pump setup, and in any other
 * flow to the next bus-connection step.
 */
package com.obnefen.r10k.gui.mixit.setpoint.control_input_setup;

import android.content.res.Resources;

import com.soldarel.go.R;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiContextDelegate;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction;
import com.obnefen.r10k.gui.io.NextDisability;
import com.obnefen.r10k.gui.mixit.initialsetup.MixitInitialSetupPumpSetupWrapper;
import com.obnefen.r10k.gui.mixit.setpoint.assistsetpoint.AbstractMixitWidget;
import com.obnefen.r10k.gui.mixit.setpoint.assistsetpoint.MixitGuiContextDelegate;

import java.util.List;

public class SetpointBusConnection9Wrapper extends AssistWidgetAbstraction{

	private MixitGuiContextDelegate mixitGuiContextDelegate;
	public SetpointBusConnection9Wrapper(GuiContext gc, String name, int id) {
		super(gc, name, id);
	}

	/**
	 * Stays null until setNextDisable is called, so that call has to come before getWidget for the
	 * UI to get a usable reference.
	 */
	private NextDisability INextDisable;
	@Override
	public GuiWidget getWidget() {
		return new SetpointBusConnection9UI(gc, name, id, INextDisable);
	}

	@Override
	public int widgetNumber() {
		// Takes the page number from AbstractMixitWidget's static page counter rather than from a
		// fixed number.
		return AbstractMixitWidget.getCurrentPageNumber();
	}

	@Override
	public int widgetTitleResId(Resources ctx) {
		return R.string.wn_device_id;
	}

	@Override
	public boolean isStepCounterVisible() {
		return false;
	}

	@Override
	public boolean isHeaderVisible() {
		return true;
	}

	@Override
	public int totalNumberOfSteps() {
		// A fixed count of 3 steps, although the step counter is hidden by isStepCounterVisible.
		return 3;
	}

	@Override
	public void setNextDisable(NextDisability n) {
		this.INextDisable = n;
	}

	@Override
	public AssistWidgetAbstraction getNextStep() {
		List<GuiContextDelegate> list = gc.getListDelegate();
		for (GuiContextDelegate guiContextDelegate : list) {
			if (guiContextDelegate instanceof MixitGuiContextDelegate) {
				mixitGuiContextDelegate = (MixitGuiContextDelegate) guiContextDelegate;
				break;
			}
		}
		// Only the exact name "commissioning" routes to pump setup; every other name continues to
		// SetpointBusConnection6Wrapper.
		if (name.equals("commissioning")) {
			return new MixitInitialSetupPumpSetupWrapper(gc, name, id);
		} else {
				return new SetpointBusConnection6Wrapper(gc, name, id);
		}
		
	}
}
