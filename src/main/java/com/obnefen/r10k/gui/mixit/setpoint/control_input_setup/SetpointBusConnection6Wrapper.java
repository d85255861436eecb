/*
 * Describes the summary step, numbered 7 of 7 with the header and step counter hidden, whose
 * widget is SetPointBusConnectionSummaryUI. Both whether it takes the Next button and what follows
 * depend on the screen option in the Utils singleton. getNextStep also stages setpoint source
 * values in the shared Mixit delegate.
 */
package com.obnefen.r10k.gui.mixit.setpoint.control_input_setup;

import android.content.res.Resources;

import com.soldarel.go.R;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiContextDelegate;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction;
import com.obnefen.r10k.gui.mixit.setpoint.assistsetpoint.MixitGuiContextDelegate;
import com.obnefen.r10k.gui.mixit.util.Utils;
import com.obnefen.r10k.ldm.LdmUris;

/**
 * Last widget of the flow; it shows the summary, and handles the Next button itself when an upgrade follows.
 */
public class SetpointBusConnection6Wrapper extends AssistWidgetAbstraction {

	private MixitGuiContextDelegate mixitGuiContextDelegate;
	
	public SetpointBusConnection6Wrapper(GuiContext gc, String name, int id) {
		super(gc, name, id);
	}

	@Override
	public GuiWidget getWidget() {
		return new SetPointBusConnectionSummaryUI(gc, name, id);
	}

	@Override
	public int widgetTitleResId(Resources resources) {
		return R.string.title_connect_bus_cable_mixit;
	}

	@Override
	public int widgetNumber() {
		// Numbered 7 of 7, unlike the earlier steps' count of 5.
		return 7;
	}

	@Override
	public int totalNumberOfSteps() {
		return 7;
	}

	@Override
	public boolean isStepCounterVisible() {
		return false;
	}
	
	@Override
	public boolean isLastWidget() {
		return true;
	}
	
	@Override
	public boolean isHeaderVisible() {
		return false;
	}
	
	/**
	 * Next leads on only to the upgrade; without one the last step's Save button writes the settings.
	 */
	@Override
	public boolean handlesNextButton() {
		// The constant-first equals makes a null screen option give false rather than throw.
		String screen = Utils.getInstance().getScreenOption();
		return "InitialSetupScreen".equals(screen) || "SetpointUpgrade".equals(screen) || "OthersettingsUpgrade".equals(screen);
	}
	
	@Override
	public AssistWidgetAbstraction getNextStep() {
		
		Utils utils = Utils.getInstance();
		String InitialSetupScreen = utils.getScreenOption();
		for(GuiContextDelegate temp: gc.getListDelegate()){
			if(temp instanceof MixitGuiContextDelegate){
				mixitGuiContextDelegate = (MixitGuiContextDelegate) temp;
				break;
			}
		}
		if(mixitGuiContextDelegate != null){
		// Stages 2.0 for both setpoint sources on every call, even when no step follows and null
		// is returned.
		mixitGuiContextDelegate.getUriKeyValue().put(LdmUris.MIXIT_SETPOINT_SOURCE.getUri(), 2.0F);
		mixitGuiContextDelegate.getUriKeyValue().put(LdmUris.MIXIT_COOLING_SETPOINT_SOURCE.getUri(), 2.0F);
		}
		// Uses the same three options as handlesNextButton, and the two must stay in step: for
		// these options Next is handled here and the connect upgrade step follows, while any other
		// option returns null.
		if(InitialSetupScreen.equals("InitialSetupScreen") || InitialSetupScreen.equals("SetpointUpgrade") || InitialSetupScreen.equals("OthersettingsUpgrade"))
		{
			return new ConnectUpgradeWrapper(gc, name, id);
		}
		
		return null;
	}
	
}
