/*
 * Wraps a fixed explanation page about choosing the sensor input as step 3 of five in the pump
 * setup assist. getWidget builds the page from a fixed title and description, and getNextStep
 * passes the shared aps logic to the input selection step.
 */
package com.obnefen.r10k.gui.assist.pumpsetup;

import android.content.res.Resources;

import com.soldarel.go.R;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.assist.AssistExplainStep;
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction;

public class PumpSetupExplainChooseInputWrapper extends AssistWidgetAbstraction {

    private final AssistedPumpSetupLogic aps;

    public PumpSetupExplainChooseInputWrapper(GuiContext gc, String continuePath, int stepNumber, AssistedPumpSetupLogic aps) {
        super(gc, continuePath, stepNumber);
        this.aps = aps;
    }

    @Override
    public GuiWidget getWidget() {
        // The page gets an empty continue path rather than this step's name, while getNextStep
        // passes name on.
        return new PumpSetupExplainChooseInput(gc, "", id);
    }

    @Override
    public AssistWidgetAbstraction getNextStep() {

        return new PumpSetupSensorSetupChooseInput1Wrapper(gc, name, id, aps);
    }

    @Override
    public int widgetTitleResId(Resources res) {
        return R.string.assist_pumpsetup_select_sensor_title;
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
     * Only fixes the title and description string resources, which AssistExplainStep then
     * displays.
     */
    public static class PumpSetupExplainChooseInput extends AssistExplainStep {

        public PumpSetupExplainChooseInput(GuiContext gc, String continuePath, int stepNumber) {
            super(gc, continuePath, stepNumber, R.string.assist_pumpsetup_select_sensor_title,
                    R.string.assist_pumpsetup_select_sensor_description);
        }

    }

}
