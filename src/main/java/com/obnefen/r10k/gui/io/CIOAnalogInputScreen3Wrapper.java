/*
 * Describes step 3 of 4 of the analog input assistant: it builds the range-entry widget, supplies
 * its title, shows the header and leads to step 4.
 */
package com.obnefen.r10k.gui.io;

import android.content.res.Resources;

import com.soldarel.go.R;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction;

public class CIOAnalogInputScreen3Wrapper extends AssistWidgetAbstraction {


    private KeyboardVisibility IKeyborad;
    private NextDisability INextDisable;

    public CIOAnalogInputScreen3Wrapper(GuiContext gc, String name, int id) {
        super(gc, name, id);
    }

    @Override
    public GuiWidget getWidget() {
        // Both callbacks must be set before this call; each call builds a new widget with the
        // current field values, which are null until their setters run.
        return new CIOAnalogInputScreen3UI(gc, name, id, IKeyborad,INextDisable);
    }

    @Override
    public void setKeyboardVisible(KeyboardVisibility iKeyboardVisibility) {
        IKeyborad = iKeyboardVisibility;
    }

    @Override
    public void setNextDisable(NextDisability iNextDisability) {
        INextDisable = iNextDisability;
    }


    @Override
    public AssistWidgetAbstraction getNextStep() {
        // Each call returns a new step-4 wrapper with the same context, name and id.
        return new CIOAnalogInputScreen4Wrapper(gc, name, id);
    }

    @Override
    public int widgetTitleResId(Resources resources) {
        return R.string.lclcd_select_sensor_range_with_value;
    }

    @Override
    public int totalNumberOfSteps() {
        return 4;
    }

    @Override
    public int widgetNumber() {
        return 3;
    }

    @Override
    public boolean isHeaderVisible() {
        return true;
    }

}
