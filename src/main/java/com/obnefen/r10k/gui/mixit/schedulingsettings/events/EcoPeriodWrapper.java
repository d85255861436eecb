/*
 * Wraps one EcoPeriod widget as a step of an assist flow. The EcoPeriod is built from the same
 * name and id, the flag true and the given index URI. It reports itself as a step that is not
 * first, with no header, the events title, the page number held by AbstractMixitWidget and a total
 * of two steps.
 */
package com.obnefen.r10k.gui.mixit.schedulingsettings.events;

import android.content.res.Resources;

import com.soldarel.go.R;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction;
import com.obnefen.r10k.gui.mixit.schedulingsettings.EcoPeriod;
import com.obnefen.r10k.gui.mixit.setpoint.assistsetpoint.AbstractMixitWidget;
import com.obnefen.r10k.ldm.LdmUri;

public class EcoPeriodWrapper extends AssistWidgetAbstraction {
	private EcoPeriod widget;

	public EcoPeriodWrapper(GuiContext gc, final String name, final int id, LdmUri index) {
		super(gc, name, id);
		widget = new EcoPeriod(gc, name, id, true, index);
	}

	@Override
	public int widgetNumber() {
		return AbstractMixitWidget.getCurrentPageNumber();
	}

	@Override
	public GuiWidget getWidget() {
		return widget;
	}

	@Override
	public boolean isFirstWidget() {
		return false;
	}

	@Override
	public int widgetTitleResId(final Resources res) {
		return R.string.wn_events;
	}

	@Override
	public AssistWidgetAbstraction getNextStep() {
		// Null means no further assist step follows this one.
		return null;
	}

	@Override
	public boolean isHeaderVisible() {
		return false;
	}

	@Override
	public int totalNumberOfSteps() {
		return 2;
	}

}
