/*
 * Wraps the valve-type screen as an assist step. It hands the Next-button controller to each new
 * ApplicationHydraulics2UI. The next step depends on the flow name and on the hydraulic config the
 * UI stored in the delegate's URI map.
 */
package com.obnefen.r10k.gui.mixit.setpoint.assistsetpoint;

import android.content.res.Resources;

import com.soldarel.go.R;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiContextDelegate;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction;
import com.obnefen.r10k.gui.io.NextDisability;
import com.obnefen.r10k.gui.mixit.initialsetup.MixitInitialSetupPumpSetupWrapper;
import com.obnefen.r10k.ldm.LdmUris;

public class ApplicationHydraulics2Wrapper extends AssistWidgetAbstraction {
	private NextDisability nextDisability;
	public ApplicationHydraulics2Wrapper(GuiContext gc, String name, int id) {
		super(gc, name, id);
	}

	@Override
	public GuiWidget getWidget() {
		// Each call builds a fresh UI that uses the NextDisability supplied earlier through
		// setNextDisable.
		return new ApplicationHydraulics2UI(gc, name, id, nextDisability);

	}

	@Override
	public int widgetNumber() {
		return AbstractMixitWidget.getCurrentPageNumber();
	}

	@Override
	public void setNextDisable(NextDisability n) {
		nextDisability = n;		
	}

	@Override
	public AssistWidgetAbstraction getNextStep() {
		MixitGuiContextDelegate mixitGuiContextDelegate = null;
		for(GuiContextDelegate delegate : gc.getListDelegate()) {
			if(delegate instanceof MixitGuiContextDelegate) {
				mixitGuiContextDelegate = (MixitGuiContextDelegate)delegate;
				break;
			}
		}

		// Without a Mixit delegate there is nowhere to read the choice from, so no next step is
		// returned.
		if(mixitGuiContextDelegate==null) {
			return null;
		}

		// Unboxing needs the UI to have stored MIXIT_HYDRAULIC_CONFIG first; a missing entry
		// cannot be unboxed to a float.
		float hydraulicConfig = (Float)mixitGuiContextDelegate.getUriKeyValue().get(LdmUris.MIXIT_HYDRAULIC_CONFIG.getUri());
		if(mixitGuiContextDelegate!=null) {
			// A config of 0 leads to pump setup in commissioning and to area selection in the
			// initial-setup and application flows. In any other flow it goes to
			// ApplicationHydraulics3Wrapper.
			if(name.equals("commissioning") && (int)hydraulicConfig == 0)
				return new MixitInitialSetupPumpSetupWrapper(gc, name, id);
			else if((name.equals("Initial_setup") || name.equals("Application and hydraulics")) && (int)hydraulicConfig == 0
					)
				return new ApplicationAreaSelectionWrapper(gc, name, id);
			
			else if((int)hydraulicConfig == 0){
					return new ApplicationHydraulics3Wrapper(gc, name, id,hydraulicConfig);
				}
		}

		// Any non-zero config goes to ApplicationHydraulics3Wrapper with the value; for example,
		// 1.0 in commissioning lands here.
		return new ApplicationHydraulics3Wrapper(gc, name, id,hydraulicConfig);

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
		// Reports 5 steps whatever the flow name is.
		return 5;
	}

	@Override
	public int widgetTitleResId(Resources resources) {
		return R.string.title_choose_valve_type;
	}
}
