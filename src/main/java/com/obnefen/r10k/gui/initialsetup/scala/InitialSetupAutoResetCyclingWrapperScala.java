package com.obnefen.r10k.gui.initialsetup.scala;

import android.content.res.Resources;

import com.soldarel.go.R;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction;

/**
 * Step after max runtime that leads to the summary. Its header is hidden.
 */
public class InitialSetupAutoResetCyclingWrapperScala extends AssistWidgetAbstraction {

	public InitialSetupAutoResetCyclingWrapperScala(GuiContext gc, String name, int id) {
		super(gc, name, id);
	}


	private GuiWidget widget;

	@Override
	public GuiWidget getWidget() {
		// Like the other steps, this creates the widget once and reuses it. Values survive in the
		// delegate, and the toggles are seeded from measurements when the widget is created.
		if (widget == null) {
			widget = new InitialSetupAutoResetCyclingScala(gc, name, id);
		}
		return widget;
	}

	@Override
	public int widgetNumber() {
		return  AbstractInitialSetupWidgetScala.getCurrentPageNumber();
	}
	
	
	@Override
	public int widgetTitleResId(Resources r) {
		return R.string.wn_AutoReset;
	}
	@Override
	public AssistWidgetAbstraction getNextStep() {
		return new InitialSetupSummaryWrapperScala(gc, name, id);
	}


	
	@Override
	public boolean isHeaderVisible()
	{
		return false;
	}
	
	@Override
	public int totalNumberOfSteps() {
		return 7;
	}
}
