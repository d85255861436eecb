/*
 * Assist step that shows the alternation-starts page during initial setup, then always moves on to
 * the external input step. The page widget is built on first request and kept, so coming back to
 * this step reuses the same instance and its state.
 */
package com.obnefen.r10k.gui.initialsetup.scala;

import android.content.res.Resources;

import com.soldarel.go.R;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction;
import com.obnefen.r10k.gui.scala.AlternationStartsWidget;

public class InitialSetupAlternationStartsWrapperScala extends AssistWidgetAbstraction {

	private AlternationStartsWidget currentWidget;

	public InitialSetupAlternationStartsWrapperScala(GuiContext gc, String name, int id) {
		super(gc, name, id);
	}

	@Override
	public GuiWidget getWidget() {
		// Built lazily with this step's own name and id, and flagged for the initial setup flow.
		if (this.currentWidget == null) {
			this.currentWidget = new AlternationStartsWidget(gc, name, id);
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
		return R.string.wn_Alternation_starts;
	}

	@Override
	public AssistWidgetAbstraction getNextStep() {
		return new InitialSetupExternalInputWrapperScala(gc, name, id);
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
