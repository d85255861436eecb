/*
 * Wraps the flow limit explanation page as step 3 of five in the pump setup assist and leads on to
 * the flow limit setting step, passing along the shared aps logic.
 */
package com.obnefen.r10k.gui.assist.pumpsetup;

import android.content.res.Resources;

import com.soldarel.go.R;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.assist.AssistExplainStep;
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction;

public class PumpSetupExplainFlowlimitWrapper extends AssistWidgetAbstraction {
    
    private final AssistedPumpSetupLogic aps;

    public PumpSetupExplainFlowlimitWrapper(GuiContext gc, String continuePath, int stepNumber, AssistedPumpSetupLogic aps) {
        super(gc, continuePath, stepNumber);
        this.aps = aps;
    }

    @Override
    public GuiWidget getWidget() {
        // Resolves to the nested class declared below, not the class with the same name in
        // PumpSetupExplainChooseInputWrapper, so the page shows the flow limit texts.
        return new PumpSetupExplainChooseInput(gc, "", id);
    }

    @Override
    public AssistWidgetAbstraction getNextStep() {
        return new PumpSetupFlowLimitWrapper(gc, name, id, aps);
    }

    @Override
    public int totalNumberOfSteps() {
        return 5;
    }

    @Override
    public int widgetNumber() {
        return 3;
    }

    @Override
    public int widgetTitleResId(Resources res) {
        return R.string.assist_pumpsetup_flow_limit_title;
    }

    /**
     * Binds the flow limit title and description resources for AssistExplainStep to display.
     */
    public static class PumpSetupExplainChooseInput extends AssistExplainStep {
        public PumpSetupExplainChooseInput(GuiContext gc, String continuePath, int stepNumber) {
            super(gc, continuePath, stepNumber, R.string.assist_pumpsetup_flow_limit_title,
                    R.string.assist_pumpsetup_flow_limit_description);
        }
    }
}
