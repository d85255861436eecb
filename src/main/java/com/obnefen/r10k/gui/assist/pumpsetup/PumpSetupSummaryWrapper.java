/*
 * Last assist step, number 5 of 5, wrapping the summary screen. Each getWidget call builds a fresh
 * PumpSetupSummary that shares the same AssistedPumpSetupLogic.
 */
package com.obnefen.r10k.gui.assist.pumpsetup;

import android.content.res.Resources;

import com.soldarel.go.R;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction;

public class PumpSetupSummaryWrapper extends AssistWidgetAbstraction {

    private final AssistedPumpSetupLogic aps;

    public PumpSetupSummaryWrapper(GuiContext gc, String name, int id, AssistedPumpSetupLogic aps) {
        super(gc, name, id);
        this.aps = aps;
    }

    @Override
    public GuiWidget getWidget() {
        return new PumpSetupSummary(gc, "", id, aps);
    }

    @Override
    public boolean handlesNextButton() {
        return false;
    }

    @Override
    public boolean isLastWidget() {
        return true;
    }

    @Override
    public int totalNumberOfSteps() {
        return 5;
    }

    @Override
    public int widgetNumber() {
        return 5;
    }

    @Override
    public int widgetTitleResId(Resources resources) {
        return R.string.assist_pumpsetup_summary_title;
    }
}
