/*
 * Wraps the page that explains all control modes as step 1 of five in the pump setup assist, with
 * the header shown and the Control Mode title. Each getWidget call creates a fresh page, and
 * getNextStep hands aps on to the control mode selection step.
 */
package com.obnefen.r10k.gui.assist.pumpsetup;

import android.content.res.Resources;

import com.soldarel.go.R;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction;

public class PumpSetupExplainAllControlmodesWrapper extends AssistWidgetAbstraction {

    /**
     * Shared setup state, which this step only carries forward.
     */
    private final AssistedPumpSetupLogic aps;

    public PumpSetupExplainAllControlmodesWrapper(GuiContext gc, String continuePath, int stepNumber, AssistedPumpSetupLogic aps) {
        super(gc, continuePath, stepNumber);
        this.aps = aps;
    }

    @Override
    public GuiWidget getWidget() {
        return new PumpSetupExplainAllControlmodes(gc, name, id);
    }

    @Override
    public AssistWidgetAbstraction getNextStep() {

        return new PumpSetupSelectControlmodeWrapper(gc, name, id, aps);
    }

    @Override
    public boolean isHeaderVisible() {
        return true;
    }

    @Override
    public int widgetTitleResId(Resources res) {
        return R.string.wn_Control_Mode;
    }

    @Override
    public int totalNumberOfSteps() {
        return 5;
    }

    @Override
    public int widgetNumber() {
        return 1;
    }

}
