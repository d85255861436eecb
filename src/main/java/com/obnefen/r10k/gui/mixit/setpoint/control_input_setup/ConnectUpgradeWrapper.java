/*
 * Wraps the ConnectUpgrade screen as one step of an assist flow: getWidget builds a new screen on
 * each call, and getNextStep picks whether the flow goes on to pump setup or ends. setNextDisable
 * should run before getWidget; until then the screen is given a null NextDisability. Header and
 * navigation are hidden, and both the step number and the step total read AbstractMixitWidget's
 * current page number.
 */
package com.obnefen.r10k.gui.mixit.setpoint.control_input_setup;

import android.content.res.Resources;

import com.soldarel.go.R;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction;
import com.obnefen.r10k.gui.io.NextDisability;
import com.obnefen.r10k.gui.mixit.initialsetup.MixitInitialSetupPumpSetupWrapper;
import com.obnefen.r10k.gui.mixit.setpoint.assistsetpoint.AbstractMixitWidget;
import com.obnefen.r10k.gui.mixit.util.Utils;

public class ConnectUpgradeWrapper extends AssistWidgetAbstraction {

	private NextDisability nextDisability;

	public ConnectUpgradeWrapper(GuiContext gc, String name, int id) {
		super(gc, name, id);  	
	}

	@Override
	public GuiWidget getWidget() {
		return new ConnectUpgrade(gc, name, id, nextDisability);
	}

	@Override
	public AssistWidgetAbstraction getNextStep() { 	
		// The screen option is read from the Utils singleton and equals is called on it directly,
		// so it must not be null here.
		String upgrade = Utils.getInstance().getScreenOption();

		if (upgrade.equals("SetpointUpgrade") || upgrade.equals("OthersettingsUpgrade")
				 ) 
		{
			return null;
		} else if ("commissioning".equals(this.name) || Utils.getInstance().getInitialConnectUpgrade()) {
			return new MixitInitialSetupPumpSetupWrapper(gc, "commissioning", id);
		} else {
			return null;
		}
	}

	@Override
	public int widgetTitleResId(Resources res) {
		return R.string.mixit_connect_upgrade;
	}

	@Override
	public int widgetNumber() {
		return AbstractMixitWidget.getCurrentPageNumber();
	}

	@Override
	public int totalNumberOfSteps() {
		// The total equals the current page, so this step counts as the last one, for example 3 of
		// 3.
		return AbstractMixitWidget.getCurrentPageNumber();
	}

	@Override
	public boolean isHeaderVisible() {
		return false;
	}

	/**
	 * Gets if the assist setup should be closed from the next button.
	 * 
	 * @return false.
	 */
	@Override
	public boolean isLastWidget() {
		return false;
	}

	@Override
	public boolean isNavigationVisible() {
		return false;
	}

	@Override
	public void setNextDisable(NextDisability next) {
		this.nextDisability = next;
	}
}
