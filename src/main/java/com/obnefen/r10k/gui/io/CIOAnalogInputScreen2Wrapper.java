/*
 * Step 2 of 4 in the assisted CIO analog input setup: it supplies the unit selection screen, whose
 * next-button callback must be set through setNextDisable before getWidget builds it, and always
 * continues with screen 3.
 */
package com.obnefen.r10k.gui.io;

import android.content.res.Resources;

import com.soldarel.go.R;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction;

public class CIOAnalogInputScreen2Wrapper extends AssistWidgetAbstraction {

    private NextDisability INextDisable;

    public CIOAnalogInputScreen2Wrapper(GuiContext gc, String name, int id) {
        super(gc, name, id);
    }

    @Override
    public GuiWidget getWidget() {
        return new CIOAnalogInputScreen2UI(gc, name, id, INextDisable);
    }

    @Override
    public int widgetTitleResId(Resources resources) {
        return R.string.lclcd_select_measured_unit;
    }

    @Override
    public void setNextDisable(NextDisability IDisable) {
        INextDisable = IDisable;
    }

    @Override
    public AssistWidgetAbstraction getNextStep() {
        // Unlike step 1, there is no branch here: every path through this screen leads to screen
        // 3.
        return new CIOAnalogInputScreen3Wrapper(gc, name, id);
    }

    @Override
    public int totalNumberOfSteps() {
        return 4;
    }

    @Override
    public boolean isHeaderVisible() {
        return true;
    }

    @Override
    public int widgetNumber() {
        return 2;
    }

}
