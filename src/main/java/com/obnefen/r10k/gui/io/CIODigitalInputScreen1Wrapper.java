/*
 * First of two assist steps for a digital input: it supplies CIODigitalInputScreen1UI as its
 * widget and CIODigitalInputScreen2Wrapper as the next step, with a visible header and the
 * function-selection title.
 */
package com.obnefen.r10k.gui.io;

import android.content.res.Resources;

import com.soldarel.go.R;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction;

public class CIODigitalInputScreen1Wrapper extends AssistWidgetAbstraction {

    private NextDisability INextDisable;

    public CIODigitalInputScreen1Wrapper(GuiContext gc, String name, int id) {
        super(gc, name, id);
    }

    @Override
    public GuiWidget getWidget() {
        // INextDisable stays null until setNextDisable is called, so the caller must set it before
        // asking for the widget.
        return new CIODigitalInputScreen1UI(gc, name, id, INextDisable);
    }

    @Override
    public void setNextDisable(NextDisability IDINext) {
        INextDisable = IDINext;
    }

    @Override
    public AssistWidgetAbstraction getNextStep() {
        return new CIODigitalInputScreen2Wrapper(gc, this.name, this.id);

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
        return 1;
    }

    @Override
    public int widgetTitleResId(Resources resources) {
        return R.string.lclcd_select_function_digital_input;
    }


}
