/*
 * Assist step for the maximum runtime page, reached from external input and leading to the auto
 * reset and cycling step. It wraps the registered max runtime widget, which is created once and
 * flagged for the setup flow, and it hides the shared header.
 */
package com.obnefen.r10k.gui.initialsetup.scala;

import android.content.res.Resources;

import com.soldarel.go.R;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction;
import com.obnefen.r10k.gui.scala.MaxRuntimeWidget;

public class InitialSetupMaxRuntimeWrapperScala extends AssistWidgetAbstraction {

	private MaxRuntimeWidget currentWidget;
	
	public InitialSetupMaxRuntimeWrapperScala(GuiContext gc, String name, int id) {
		super(gc, name, id);
	}


	@Override
	public GuiWidget getWidget() {
		if (this.currentWidget == null) {
			// The registered widget must exist, since the lookup result is used unchecked for the
			// name and id.
			GuiWidget gw = gc.findWidgetOrNullById(GuiContext.WIDGET_ID.MAX_RUNTIME);
			this.currentWidget = new MaxRuntimeWidget(gc, gw.getName(), gw.getId());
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
		return R.string.wn_MaxRuntime;
	}
	@Override
	public AssistWidgetAbstraction getNextStep() {
		return new InitialSetupAutoResetCyclingWrapperScala(gc, name, id);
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
