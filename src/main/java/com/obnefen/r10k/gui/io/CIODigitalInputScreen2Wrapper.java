/*
 * Second and last step of the digital-input assist: it supplies CIODigitalInputScreen2UI under the
 * latch-state title and leads to SummaryWrapper.
 */
package com.obnefen.r10k.gui.io;

import android.content.res.Resources;

import com.soldarel.go.R;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction;

public class CIODigitalInputScreen2Wrapper extends AssistWidgetAbstraction {

    private NextDisability INextDisable;

    public CIODigitalInputScreen2Wrapper(GuiContext gc, String name, int id) {
        super(gc, name, id);
    }

    @Override
    public GuiWidget getWidget() {
        // Passes whatever setNextDisable stored; before that call it passes null.
        return new CIODigitalInputScreen2UI(gc, name, id, INextDisable);
    }

    @Override
    public void setNextDisable(NextDisability IDINext) {
        INextDisable = IDINext;
    }

    @Override
    public AssistWidgetAbstraction getNextStep() {
        // Each call creates a new SummaryWrapper that carries this step's name and id.
        return new SummaryWrapper(gc, name, id);
    }

    @Override
    public boolean isHeaderVisible() {
        return true;
    }

    @Override
    public int totalNumberOfSteps() {
        return 2;
    }

    @Override
    public int widgetNumber() {
        return 2;
    }

    @Override
    public int widgetTitleResId(Resources resources) {
        return R.string.lclcd_latch_state_digital_input;
    }

}
