/*
 * Assist step for external input settings in initial setup, reached from the alternation or
 * alternation-starts steps and leading to maximum runtime. It wraps the registered external setup
 * widget, flagged for the setup flow, and runs that widget's next handler before moving on.
 */
package com.obnefen.r10k.gui.initialsetup.scala;

import android.content.res.Resources;

import com.soldarel.go.R;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction;
import com.obnefen.r10k.gui.scala.ExternalSetupScalaWidget;

public class InitialSetupExternalInputWrapperScala extends AssistWidgetAbstraction {

	private ExternalSetupScalaWidget currentWidget;

	public InitialSetupExternalInputWrapperScala(GuiContext gc, String name, int id) {
		super(gc, name, id);
	}

	@Override
	public GuiWidget getWidget() {
		if (this.currentWidget == null) {
			// The registered widget must exist, because the lookup result is used unchecked; both
			// name and id come from it.
			GuiWidget gw = gc.findWidgetOrNullById(GuiContext.WIDGET_ID.SCALA_EXTERNAL_INPUT_INITIAL_SETUP);
			this.currentWidget = new ExternalSetupScalaWidget(gc, gw.getName(), gw.getId());
			this.currentWidget.setInitialSetupFlow(true);
		}
		return this.currentWidget;
	}

	@Override
	public int widgetNumber() {
		return AbstractInitialSetupWidgetScala.getCurrentPageNumber();
	}

	@Override
	public int widgetTitleResId(Resources r) {
		return R.string.wn_external_input;
	}

	@Override
	public AssistWidgetAbstraction getNextStep() {
		// getWidget must have run first, since currentWidget is only created there.
		currentWidget.handleInitialSetupNext();
		return new InitialSetupMaxRuntimeWrapperScala(gc, name, id);
	}

	@Override
	public boolean isHeaderVisible() {
		return false;
	}

	@Override
	public int totalNumberOfSteps() {
		return 7;
	}

}
