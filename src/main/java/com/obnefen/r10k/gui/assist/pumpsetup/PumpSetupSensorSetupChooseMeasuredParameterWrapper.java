/*
 * Wraps the measured-parameter choice as step 2 of 5. On Next, it stores the chosen option and
 * sends an analog-input setup request built from it. Only once that request is reported delivered
 * does it compute and start the next step. The next step depends on whether the recorded inputs
 * are Pt100/1000 temperature inputs.
 */
package com.obnefen.r10k.gui.assist.pumpsetup;

import android.content.res.Resources;

import com.soldarel.go.R;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction;
import com.obnefen.r10k.ldm.LdmOptionValue;
import com.obnefen.r10k.ldm.LdmRequestSet;

public class PumpSetupSensorSetupChooseMeasuredParameterWrapper extends AssistWidgetAbstraction {

    private PumpSetupSensorSetupChooseMeasuredParameter chooseMeasuredParameter;
    private final AssistedPumpSetupLogic aps;

    public PumpSetupSensorSetupChooseMeasuredParameterWrapper(GuiContext gc, String name, int widgetId, AssistedPumpSetupLogic aps) {
        super(gc, name, widgetId);
        this.aps = aps;
    }

    @Override
    public GuiWidget getWidget() {
        // Kept so that onNextClicked reads the selection from the widget that was shown.
        if(chooseMeasuredParameter == null) {
            chooseMeasuredParameter = new PumpSetupSensorSetupChooseMeasuredParameter(gc, "", getId(), aps);
        }
        return chooseMeasuredParameter;
    }

    @Override
    public boolean onNextClicked() {

        // Requires getWidget to have run; otherwise chooseMeasuredParameter is null.
        LdmOptionValue selectedOptionValue = chooseMeasuredParameter.getSelectedOptionValue();
        aps.setSelectedMeasuredParameter(selectedOptionValue);

        LdmRequestSet request = aps.makeSetupAnalogInputsRequest(selectedOptionValue);
        // Navigation waits for delivery; if the request is not delivered, the wizard stays on this
        // step.
        gc.sendRequestSet(request, new GuiContext.RequestSetStatusAdapter() {
            @Override public void delivered() {
                gc.startNextWidget(getNextStep());
            }
        });

        return true;
    }

    @Override
    public int totalNumberOfSteps() {
        return 5;
    }

    @Override
    public int widgetNumber() {
        return 2;
    }

    @Override
    public int widgetTitleResId(Resources res) {
        return R.string.assist_pumpsetup_select_measured_parameter;
    }

    /**
     * Example: one sensor on Pt100/1000 input 1 leads to setpoint entry; two sensors where only
     * the first is Pt100/1000 lead to unit and range.
     */
    @Override
    public AssistWidgetAbstraction getNextStep() {
        int selectInputFirstStep = aps.getSelectInputFirstStep();
        boolean isUsingSupplyReturnTempSensor = false;
        if(selectInputFirstStep == R.string.wn_Pt100_1000_input_1 || selectInputFirstStep == R.string.wn_Pt100_1000_input_2) {
            isUsingSupplyReturnTempSensor = true;
        }
        boolean isUsingTempSensor = false;
        int selectInputSecondStep = aps.getSelectInputSecondStep();
        if(selectInputSecondStep == R.string.wn_Pt100_1000_input_1 || selectInputSecondStep == R.string.wn_Pt100_1000_input_2) {
            isUsingTempSensor = true;
        }
        if(isUsingSupplyReturnTempSensor && (aps.getSelectedNumberOfSensors() == 1 || isUsingTempSensor)) {
            return new PumpSetupExplainSetpointWrapper(gc, name, getId(), aps);
        }

        return new PumpSetupExplainSetupUnitAndRangeWrapper(gc, name, getId(), aps);

    }
}
