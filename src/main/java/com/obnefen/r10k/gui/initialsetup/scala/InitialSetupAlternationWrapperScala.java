/*
 * Assist step where the user picks the alternation type, and the branch point of the setup flow.
 * On Next it runs the option list's next handler, then reads the type from the shared setup
 * delegate to choose the following step.
 */
package com.obnefen.r10k.gui.initialsetup.scala;

import android.content.res.Resources;

import com.soldarel.go.R;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction;
import com.obnefen.r10k.gui.scala.AlternationOptionListWidget;
import com.obnefen.r10k.gui.scala.ScalaDashboardWidget;

public class InitialSetupAlternationWrapperScala extends AssistWidgetAbstraction {

	private AlternationOptionListWidget currentWidget;

	public InitialSetupAlternationWrapperScala(GuiContext gc, String name, int id) {
		super(gc, name, id);
	}

	@Override
	public GuiWidget getWidget() {
		if (this.currentWidget == null) {
			// The list widget takes the name and id of the dashboard's alternation widget, not
			// this step's own name and id.
			GuiWidget alternationWidget = ScalaDashboardWidget.getAlternationWidget(gc);
			this.currentWidget = new AlternationOptionListWidget(gc, alternationWidget.getName(), alternationWidget.getId());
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
		return R.string.wn_Alternation;
	}

	@Override
	public AssistWidgetAbstraction getNextStep() {
		// getWidget must have run first, since currentWidget is only created there; the handler
		// runs before the alternation type is read.
		currentWidget.handleInitialSetupNext();
		InitialSetupGuiContextDelegateScala gcd = (InitialSetupGuiContextDelegateScala) gc.getDelegate();
		// Matching ignores case: runtime or on-both leads to the runtime step, starts leads to the
		// starts step, and any other value goes to external input. The cast assumes gc's delegate
		// is the setup delegate.
		if (gcd.getAlternationType().equalsIgnoreCase(gc.getContext().getString(R.string.ov_alternation_runtime)) || gcd.getAlternationType().equalsIgnoreCase(gc.getContext().getString(R.string.ov_alternation_on_both))) {
			return new InitialSetupAlternationRunTimeWrapperScala(gc, name, id);
		} else if (gcd.getAlternationType().equalsIgnoreCase(gc.getContext().getString(R.string.ov_alternation_starts))) {
			return new InitialSetupAlternationStartsWrapperScala(gc, name, id);
		} else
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
