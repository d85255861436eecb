/*
 * Describes the last step, 4 of 4, of the analog input assistant: it builds the signal type widget
 * with the Next callback and leads to the summary.
 */
package com.obnefen.r10k.gui.io;

import android.content.res.Resources;

import com.soldarel.go.R;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction;

public class CIOAnalogInputScreen4Wrapper extends AssistWidgetAbstraction {


    private NextDisability INextDisable;

    public CIOAnalogInputScreen4Wrapper(GuiContext gc, String name, int id) {
        super(gc, name, id);
    }

    @Override
    public GuiWidget getWidget() {
        // setNextDisable must run first, because the widget calls this callback as soon as it is
        // shown.
        return new CIOAnalogInputScreen4UI(gc, name, id,INextDisable);
    }

    @Override
    public void setNextDisable(NextDisability iNextDisability) {
        INextDisable = iNextDisability;
    }

    @Override
    public AssistWidgetAbstraction getNextStep() {
        // Each call returns a new summary wrapper sharing this step's context, name and id.
        return new SummaryWrapper(gc, name, id);
    }

    @Override
    public int widgetTitleResId(Resources resources) {
        return R.string.lclcd_choose_electrical_signal_type;
    }

    @Override
    public int totalNumberOfSteps() {
        return 4;
    }

    @Override
    public int widgetNumber() {
        return 4;
    }

    @Override
    public boolean isHeaderVisible() {
        return true;
    }

}
