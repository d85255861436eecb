/*
 * A one-step assist wrapper that shows RelayScreenUI and always moves on to the summary step. The
 * NextDisability given to setNextDisable is passed into each widget built by getWidget.
 * RelayScreenUI calls it while showing, so it must be set before then.
 */
package com.obnefen.r10k.gui.io;

import android.content.res.Resources;

import com.soldarel.go.R;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction;

public class RelayScreenWrapper extends AssistWidgetAbstraction {

	private NextDisability INextDisable;

	public RelayScreenWrapper(GuiContext gc, String name, int id) {
		super(gc, name, id);

	}

	@Override
	public boolean isHeaderVisible() {
		return true;
	}

	@Override
	public int totalNumberOfSteps() {
		return 1;
	}

	@Override
	public int widgetNumber() {
		return 1;
	}

	@Override
	public int widgetTitleResId(Resources res) {
        return R.string.wn_relay_output;
	}

	@Override
	public GuiWidget getWidget() {
		return new RelayScreenUI(gc, name, id, INextDisable);
	}

	/**
	 * Each call creates a new summary wrapper with the same name and id.
	 */
	@Override
	public AssistWidgetAbstraction getNextStep() {
		return new SummaryWrapper(gc, name, id);
	}

	@Override
	public void setNextDisable(NextDisability m) {
		this.INextDisable = m;
	}

}
