/*
 * The final step of the assist flow: getNextStep returns null, isLastWidget is true, and the
 * wrapper leaves the Next button to others. It shows a SummeryWidget built with whatever
 * FullNameListner setFullNameView stored before getWidget is called.
 */
package com.obnefen.r10k.gui.io;

import android.content.res.Resources;

import com.soldarel.go.R;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction;

public class SummaryWrapper extends AssistWidgetAbstraction {
	
	private FullNameListner mFullNameListner;

	public SummaryWrapper(GuiContext gc, String name, int id) {		
		super(gc, name, id);
		
	}

	@Override
	public GuiWidget getWidget() {
		return new SummeryWidget(gc, name, id,mFullNameListner);
	}

  @Override
  public void setFullNameView(FullNameListner g) {
    this.mFullNameListner = g;
  }
	

	@Override
	public AssistWidgetAbstraction getNextStep() {
		// null ends the step chain here.
		return null;
	}

	@Override
	public boolean handlesNextButton() {
		return false;
	}

	@Override
	public boolean isHeaderVisible() {
		return false;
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
    return R.string.lclcd_select_function_digital_input;
  }

	@Override
	public boolean isLastWidget() {
		return true;
	}

}
