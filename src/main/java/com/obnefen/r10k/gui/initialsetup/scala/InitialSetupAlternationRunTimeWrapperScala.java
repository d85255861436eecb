/*
 * Wraps AlternationRunTimeWidget as a step of the initial setup wizard. It reports its page from
 * the wizard's static counter out of 7 steps. The next step depends on the alternation type held
 * by the wizard's delegate.
 */
package com.obnefen.r10k.gui.initialsetup.scala;

import android.content.res.Resources;

import com.soldarel.go.R;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction;
import com.obnefen.r10k.gui.scala.AlternationRunTimeWidget;

public class InitialSetupAlternationRunTimeWrapperScala extends AssistWidgetAbstraction {
  private AlternationRunTimeWidget altRuntimeWidget;

  public InitialSetupAlternationRunTimeWrapperScala(GuiContext gc, String name, int id) {
    super(gc, name, id);
  }

  @Override
  public GuiWidget getWidget() {
    // Built once and flagged as part of the initial setup flow, so every call returns the same
    // widget and its entered value.
    if (altRuntimeWidget == null) {
      altRuntimeWidget = new AlternationRunTimeWidget(gc, name, id);
      altRuntimeWidget.setInitialSetupFlow(true);
    }

    return altRuntimeWidget;
  }

  @Override
  public int widgetNumber() {
    // Combined with 7 total steps, the wizard treats this step as last when the shared counter
    // reaches 7.
    return AbstractInitialSetupWidgetScala.getCurrentPageNumber();
  }

  @Override
  public boolean isHeaderVisible() {
    return true;
  }

  @Override
  public int totalNumberOfSteps() {
    return 7;
  }

  @Override
  public int widgetTitleResId(Resources res) {
    return R.string.wn_Alternation_runtime;

  }

  @Override
  public AssistWidgetAbstraction getNextStep() {
    // Requires the context's current delegate to be the wizard's delegate. "Both" leads to the
    // starts step, and any other type leads to external input; a new wrapper is created on every
    // call.
    if (((InitialSetupGuiContextDelegateScala) gc.getDelegate()).getAlternationType().equalsIgnoreCase(gc.getContext().getString(R.string.ov_alternation_on_both))) {
      return new InitialSetupAlternationStartsWrapperScala(gc, name, id);
    }
    return new InitialSetupExternalInputWrapperScala(gc, name, id);
  }

}
