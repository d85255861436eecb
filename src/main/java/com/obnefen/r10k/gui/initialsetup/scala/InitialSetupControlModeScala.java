/*
 * Assist step for picking the control mode in initial setup, leading to the alternation step. The
 * grid widget is created once and reused, and its next handler runs before the step moves on.
 */
package com.obnefen.r10k.gui.initialsetup.scala;

import android.content.res.Resources;

import com.soldarel.go.R;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction;
import com.obnefen.r10k.gui.mode.ControlModeGridWidget;

public class InitialSetupControlModeScala extends AssistWidgetAbstraction {

	private ControlModeGridWidget controlModeGridWidget;

	public InitialSetupControlModeScala(GuiContext gc, String name, int id) {
		super(gc, name, id);
	}

	@Override
	public GuiWidget getWidget() {
		if (controlModeGridWidget == null) {
			// Only the name comes from the registered control mode widget, which must exist. The
			// id is the hash of this setup's own widget constant, not the registered widget's id.
			GuiWidget gw = gc.findWidgetOrNullById(GuiContext.WIDGET_ID.CONTROLMODE);
			controlModeGridWidget = new ControlModeGridWidget(gc, gw.getName(), GuiContext.WIDGET_ID.SCALA_INITIAL_SETUP_CONTROL_MODE.hashCode());
		}
		return controlModeGridWidget;
	}

	@Override
	public int widgetNumber() {
		return AbstractInitialSetupWidgetScala.getCurrentPageNumber();
	}

	@Override
	public AssistWidgetAbstraction getNextStep() {
		// getWidget must have run first, since controlModeGridWidget is only set there.
		controlModeGridWidget.handleInitialSetupNext();
		return new InitialSetupAlternationWrapperScala(gc, name, id);
	}

	// Initial setup pages: Change the widget title
	@Override
	public int widgetTitleResId(Resources r) {
		return R.string.wn_Control_Mode;
	}

	@Override
	public boolean isHeaderVisible() {
		return true;
	}

	@Override
	public int totalNumberOfSteps() {
		return 7;
	}
}
