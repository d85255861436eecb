/*
 * Wraps the explanation page shown before the controller settings step of the pump setup assist.
 * Its description depends on the control mode already chosen in the shared aps logic, and it is
 * looked up again each time getWidget builds the page. getNextStep then leads to the controller
 * settings step with the same aps.
 */
package com.obnefen.r10k.gui.assist.pumpsetup;

import android.content.res.Resources;

import com.soldarel.go.R;
import com.obnefen.r10k.R10KApplication;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.ModeSelectWidget;
import com.obnefen.r10k.gui.assist.AssistExplainStep;
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction;

public class PumpSetupExplainControllerWrapper extends AssistWidgetAbstraction {
    private final AssistedPumpSetupLogic aps;

    public PumpSetupExplainControllerWrapper(GuiContext gc, String continuePath, int stepNumber,
            AssistedPumpSetupLogic aps) {
        super(gc, continuePath, stepNumber);
        this.aps = aps;
    }

    @Override
    public GuiWidget getWidget() {
        int controllerDescription = mapControlModeToAssistDescription();
        return new PumpSetupExplainController(gc, "", id, controllerDescription);
    }

    /**
     * Builds the key from the lowercased option value and returns its resource id. For example,
     * ConstantFlow gives assist.pumpsetup.controllerparams.constantflow.description. If no mode is
     * set, the NullPointerException is caught and 0 is returned.
     */
    private int mapControlModeToAssistDescription() {
        try {
            ModeSelectWidget.Mode mode = aps.getControlMode();
            String controlModeOptionValue = mode.optionValue.toLowerCase();
            Resources rs = R10KApplication.getInstance().getResources();
            return GuiWidget.mapStringKeyToResId(rs , "assist.pumpsetup.controllerparams." + controlModeOptionValue + ".description");
        } catch (NullPointerException e) {
            // no control mode known, so no description
        }
        return 0;
    }

    @Override
    public AssistWidgetAbstraction getNextStep() {
        return new PumpSetupControllerWrapper(gc, name, id, aps);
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
        return R.string.assist_pumpsetup_controller_title;
    }

    /**
     * Takes the description resource as a parameter so the wrapper can choose it per control mode.
     */
    public static class PumpSetupExplainController extends AssistExplainStep {
        public PumpSetupExplainController(GuiContext gc, String continuePath, int stepNumber, int description) {
            super(gc, continuePath, stepNumber, R.string.assist_pumpsetup_controller_title, description);
        }
    }
}
