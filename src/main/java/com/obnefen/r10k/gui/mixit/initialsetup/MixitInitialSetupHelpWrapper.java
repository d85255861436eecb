/*
 * Defines a setup step that shows MixitIntialSetupHelpWidget and then leads to
 * ApplicationHydraulicsSelectWrapper under the same name and id. A new widget is built on each
 * getWidget call, using the NextDisability set at that moment.
 */
package com.obnefen.r10k.gui.mixit.initialsetup;

import android.content.res.Resources;

import com.soldarel.go.R;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction;
import com.obnefen.r10k.gui.io.NextDisability;
import com.obnefen.r10k.gui.mixit.setpoint.assistsetpoint.AbstractMixitWidget;
import com.obnefen.r10k.gui.mixit.setpoint.assistsetpoint.ApplicationHydraulicsSelectWrapper;

public class MixitInitialSetupHelpWrapper extends AssistWidgetAbstraction {
	private NextDisability nextDisability;

	public MixitInitialSetupHelpWrapper(GuiContext gc, String name, int id) {
		super(gc, name, id);
	}

	@Override
	public GuiWidget getWidget() {
		return new MixitIntialSetupHelpWidget(gc, name, id, nextDisability);
	}

	@Override
	public int widgetNumber() {
		// Takes its number from AbstractMixitWidget's static current page number, not a fixed
		// value as the neighbouring steps use.
		return AbstractMixitWidget.getCurrentPageNumber();
	}

	@Override
	public int widgetTitleResId(Resources resources) {
		return R.string.mixit_intialsetup_temporary_text_header;
	}

	@Override
	public void setNextDisable(NextDisability nextDisability) {
		this.nextDisability = nextDisability;
	}

	@Override
	public AssistWidgetAbstraction getNextStep() {
		return new ApplicationHydraulicsSelectWrapper(gc, name, id);
	}
	
	@Override
	public boolean isFirstWidget() {
		return false;
	}
	
	@Override
	public boolean isHeaderVisible() {
		return true;
	}
	
	@Override
	public boolean isNavigationVisible() {
		return true;
	}
	
	@Override
	public boolean isStepCounterVisible() {
		return false;
	}
	
	@Override
	public int totalNumberOfSteps() {
		// Declares 14 steps in total, though the step counter is hidden.
		return 14;
	}
}
