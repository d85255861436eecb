/*
 * Wraps the explanation page about the measured parameter as step 3 of five in the pump setup
 * assist, then moves on to the measured parameter selection step. It holds no state besides aps,
 * which it only hands to the next step.
 */
package com.obnefen.r10k.gui.assist.pumpsetup;

import android.content.res.Resources;

import com.soldarel.go.R;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.assist.AssistExplainStep;
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction;

public class PumpSetupExplainChooseMeasuredParameterWrapper extends AssistWidgetAbstraction {

    private final AssistedPumpSetupLogic aps;

    public PumpSetupExplainChooseMeasuredParameterWrapper(GuiContext gc, String continuePath, int stepNumber,
            AssistedPumpSetupLogic aps) {
        super(gc, continuePath, stepNumber);
        this.aps = aps;
    }

    @Override
    public GuiWidget getWidget() {
        // Creates a new page on every call with an empty continue path, keeping the numeric id.
        return new PumpSetupExplainChooseMeasuredParameter(gc, "", id);
    }

    @Override
    public AssistWidgetAbstraction getNextStep() {

        return new PumpSetupSensorSetupChooseMeasuredParameterWrapper(gc, name, id, aps);
    }

    @Override
    public int widgetTitleResId(Resources res) {
        return R.string.assist_pumpsetup_measured_parameter_title;
    }

    @Override
    public int totalNumberOfSteps() {
        return 5;
    }

    @Override
    public int widgetNumber() {
        return 3;
    }

    /**
     * Binds the fixed title and description resources, and AssistExplainStep shows them.
     */
    public static class PumpSetupExplainChooseMeasuredParameter extends AssistExplainStep {
        public PumpSetupExplainChooseMeasuredParameter(GuiContext gc, String continuePath, int stepNumber) {
            super(gc, continuePath, stepNumber,
                    R.string.assist_pumpsetup_measured_parameter_title, R.string.assist_pumpsetup_measured_parameter_description);
        }
    }
}
