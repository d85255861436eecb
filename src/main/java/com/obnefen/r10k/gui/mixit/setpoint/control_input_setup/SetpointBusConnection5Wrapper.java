/*
 * Describes step 5 of 5, the wiring screen, and decides which step follows from the flow name and
 * the screen option held by the Utils singleton. Depending on these, the next step is the initial
 * setup pump setup, the summary step, or the connect upgrade step. The connect upgrade step first
 * gets setpoint source values staged in the shared delegate.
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
import com.obnefen.r10k.gui.mixit.util.Utils;
import com.obnefen.r10k.ldm.LdmUris;

public class SetpointBusConnection5Wrapper extends AssistWidgetAbstraction {
	
	private MixitGuiContextDelegate mixitGuiContextDelegate;
	private NextDisability nextDisability;

	public SetpointBusConnection5Wrapper(GuiContext gc, String name, int id) {
		super(gc, name, id);
	}

	@Override
	public GuiWidget getWidget() {
		return new SetpointBusConnection5UI(gc, name, id,nextDisability);
	}

	@Override
	public void setNextDisable(NextDisability nextDisability) {
		this.nextDisability = nextDisability;
	}
	
	@Override
	public int widgetTitleResId(Resources resources) {
		return R.string.title_connect_bus_cable_mixit;
	}

	@Override
	public int widgetNumber() {
		return 5;
	}

	@Override
	public int totalNumberOfSteps() {
		return 5;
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
	public AssistWidgetAbstraction getNextStep() {
		// Looks up the delegate again on every call; if none is found, the field keeps whatever an
		// earlier call found, or null.
		for(GuiContextDelegate temp: gc.getListDelegate()){
			if(temp instanceof MixitGuiContextDelegate){
				mixitGuiContextDelegate = (MixitGuiContextDelegate) temp;
				break;
			}
		}
		Utils utils = Utils.getInstance();
		String InitialSetupScreen = utils.getScreenOption();
		// The checks run in order. For example, the name Connect upgrade with the option
		// SetpointUpgrade matches the second branch and goes to the summary step with nothing
		// staged.
		if(name.equals("commissioning") && InitialSetupScreen.equals("InitialSetupScreen"))
		{
			return new MixitInitialSetupPumpSetupWrapper(gc, name, id);
		}
		else if(InitialSetupScreen.equals("SetpointUpgrade") || InitialSetupScreen.equals("OthersettingsUpgrade"))
		{
			return new SetpointBusConnection6Wrapper(gc, name, id);
		}
		else if(name.equals("Connect upgrade"))
		{
			if(mixitGuiContextDelegate != null){
			// Stages 2.0 as both the heating and the cooling setpoint source before handing on to
			// the upgrade step.
			mixitGuiContextDelegate.getUriKeyValue().put(LdmUris.MIXIT_SETPOINT_SOURCE.getUri(), 2.0F);
			mixitGuiContextDelegate.getUriKeyValue().put(LdmUris.MIXIT_COOLING_SETPOINT_SOURCE.getUri(), 2.0F);
			}
			return new ConnectUpgradeWrapper(gc, name, id);
		}
		// Any other combination, including commissioning with a different screen option, goes to
		// the summary step.
		return new SetpointBusConnection6Wrapper(gc, name, id);
	}
}
