/*
 * Wraps the application-choice screen as an assist step. It builds a new ApplicationHydraulics1UI
 * whenever a widget is requested and gives the step number and count for the flow. When Next is
 * pressed, it picks the following step from the flow name and from whether an application type has
 * been stored.
 */
package com.obnefen.r10k.gui.mixit.setpoint.assistsetpoint;

import android.content.res.Resources;

import com.soldarel.go.R;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiContextDelegate;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction;
import com.obnefen.r10k.gui.io.NextDisability;
import com.obnefen.r10k.gui.mixit.setpoint.control_input_setup.SetpointInputSetupWrapper;
import com.obnefen.r10k.ldm.LdmUris;

public class ApplicationHydraulics1Wrapper extends AssistWidgetAbstraction {
	/**
	 * Must be supplied through setNextDisable before getWidget, because the UI constructor
	 * receives it.
	 */
	private NextDisability nextDisability;
	MixitGuiContextDelegate mixitGuiContextDelegate;
	ApplicationHydraulics1UI widget;
	public ApplicationHydraulics1Wrapper(GuiContext gc, String name, int id) {
		super(gc, name, id);

		for (GuiContextDelegate delegate : gc.getListDelegate()) {
			if (delegate instanceof MixitGuiContextDelegate) {
				mixitGuiContextDelegate = (MixitGuiContextDelegate) delegate;
				break;
			}
		}
	}

	@Override
	public GuiWidget getWidget() {
		widget=new ApplicationHydraulics1UI(gc, name, id, nextDisability);
		return widget;
	}

	@Override
	public int widgetNumber() {
		// The step number comes from the shared page counter, not from this wrapper.
		return AbstractMixitWidget.getCurrentPageNumber();
	}

	@Override
	public int totalNumberOfSteps() {
		// The commissioning flow counts 14 steps; every other flow counts 5.
		return name.equals("commissioning") ? 14 : 5;
	}

	@Override
	public void setNextDisable(NextDisability n) {
		nextDisability = n;
	}

	@Override
	public AssistWidgetAbstraction getNextStep() {


		// In commissioning, a stored application type leads to setpoint input setup. The
		// "Application and hydraulics" flow goes on to ApplicationHydraulics4Wrapper. Every other
		// case, including commissioning with no stored type, falls through to
		// ApplicationHydraulicsSelectWrapper.
		if(name.equals("commissioning") && mixitGuiContextDelegate.getUriKeyValue().get(LdmUris.MIXIT_APPLICATION_TYPE.getUri())!=null)
			return new SetpointInputSetupWrapper(gc, name, id, true);
		else if (name.equals("Application and hydraulics"))
			return new ApplicationHydraulics4Wrapper(gc, name, id);
		
		return new ApplicationHydraulicsSelectWrapper(gc, name, id);
	}

	@Override
	public boolean onNextClicked() {
		gc.startNextWidget(getNextStep());
		return true;
	}

	@Override
	public int widgetTitleResId(Resources resources) {
		return R.string.title_choose_application;
	}
	
	@Override
	public boolean isFirstWidget() {
		return true;
	}
	
	@Override
	public boolean isHeaderVisible() {
		return true;
	}
	
	@Override
	public boolean isStepCounterVisible() {
		return false;
	}

}
