/*
 * Adapts a SelectOtherRadioDeviceWidget to the assist flow as the pump-selection step. It reports
 * that it handles the next button itself and passes both next-button visibility and next clicks to
 * the wrapped widget.
 */
package com.obnefen.r10k.gui.assist.multipump;

import android.content.res.Resources;

import com.soldarel.go.R;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.SelectOtherRadioDeviceWidget;
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction;

public class ListPumpsWrapper extends AssistWidgetAbstraction {

	private final SelectOtherRadioDeviceWidget listPumps;

	public ListPumpsWrapper(GuiContext gc, String name, int widgetType) {
		super(gc, name, widgetType);
		
		listPumps = new SelectOtherRadioDeviceWidget(gc, name, widgetType);
		// Caps how many devices may be picked at the slave limit taken from the multi-pump setup
		// model for this GUI context.
		listPumps.setMaximumSelectedDevices(MultiPumpSetupWidget.getModel(gc).getMaximumSlaveDevices());
	}

	@Override
	public boolean isHeaderVisible() {
		return false;
	}

	@Override
	public boolean isNavigationVisible() {
		return true;
	}

	@Override
	public boolean handlesNextButton() {
		return true;
	}

	@Override
	public boolean isNextButtonVisible() {
		return listPumps.isNextButtonVisible();
	}

	@Override
	public boolean onNextClicked() {
		// The wrapped widget's result is returned unchanged to the assist flow.
		return listPumps.onNextButtonClicked();
	}

	@Override
	public GuiWidget getWidget() {
		return listPumps;
	}

	@Override
	public boolean isLastWidget() {
		return false;
	}

	@Override
	public int widgetTitleResId(Resources res) {
		return R.string.assist_multipumpsetup_selectpump_title;
	}
}
