/*
 * Assist step that wraps the wiring screen. getWidget builds a SetpointOutdoorTemperature3UI on
 * demand and hands it the hint and the NextDisability that the framework supplies through
 * setNextDisable. The title depends on the electric config value held in the Mixit delegate's URI
 * map. getNextStep branches on the flow name: the commissioning flow continues to pump setup, and
 * any other flow continues to the summary step.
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
import com.obnefen.r10k.gui.mixit.setpoint.assistsetpoint.MixitGuiContextDelegate;
import com.obnefen.r10k.ldm.LdmUris;

public class SetpointOutdoorTemperature3Wrapper extends AssistWidgetAbstraction {
	/**
	 * Flow name that getNextStep compares against name to pick the commissioning branch.
	 */
	private String mTxtCommission = "commissioning";
	private NextDisability iNextDisable;
	private MixitGuiContextDelegate mixitGuiContextDelegate;
	public String hint;

	public SetpointOutdoorTemperature3Wrapper(GuiContext gc, String name, int id, String hint) {
		super(gc, name, id);

		for (GuiContextDelegate delegte : gc.getListDelegate())
			if (delegte instanceof MixitGuiContextDelegate) {
				this.mixitGuiContextDelegate = (MixitGuiContextDelegate) delegte;
				break;
			}
		this.hint = hint;
	}

	@Override
	public GuiWidget getWidget() {
		// setNextDisable must already have run, because the UI calls setNextDisability on this
		// reference when it is shown.
		return new SetpointOutdoorTemperature3UI(gc, name, id, iNextDisable, hint);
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
	public int widgetTitleResId(Resources resources) {
		Float controlType = (Float) mixitGuiContextDelegate.getUriKeyValue().get(LdmUris.LCLCD_ELECTRIC_CONFIG_2048.getUri());
		// The Float unboxes for the comparison. For example, 1.0f gives the analog input cable
		// title, while 7.0f or a missing value gives the PT1000 title.
		if (controlType != null && controlType == 1) {
			return R.string.title_connect_analog_input_cable_to_mixit;
		} else {
			return R.string.terminal_PT1000_title;
		}
	}

	@Override
	public int widgetNumber() {
		return 3;
	}

	@Override
	public void setNextDisable(NextDisability n) {
		this.iNextDisable = n;
	}

	@Override
	public int totalNumberOfSteps() {
		return 3;
	}

	@Override
	public AssistWidgetAbstraction getNextStep() {
		if (mTxtCommission.equals(name)) {
			return new MixitInitialSetupPumpSetupWrapper(gc, name, id);
		}
		// The hint is passed on so the summary keeps the same titles and tracker names.
		return new SetpointOutdoorTemperature4Wrapper(gc, name, id, hint);
	}
}
