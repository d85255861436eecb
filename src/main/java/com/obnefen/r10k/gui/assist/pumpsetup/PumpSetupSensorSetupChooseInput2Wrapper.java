/*
 * Handles the second input choice when two sensors are used. Going back clears the first input,
 * and moving on records the second one. For an MGE_H device in constant-difference-temperature
 * mode with two sensors, the function choice is skipped: the first measured-parameter option is
 * set and sent to the device without waiting. The route then depends on whether the first and
 * second inputs are Pt100/1000 inputs. In every other case the flow goes to the measured-parameter
 * explanation.
 */
package com.obnefen.r10k.gui.assist.pumpsetup;

import android.content.res.Resources;
import android.util.Log;

import com.soldarel.go.R;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction;
import com.obnefen.r10k.ldm.LdmOptionValue;
import com.obnefen.r10k.ldm.LdmRequestSet;
import com.obnefen.r10k.ldm.LdmUtils;

import java.util.List;

public class PumpSetupSensorSetupChooseInput2Wrapper extends AssistWidgetAbstraction {
    private PumpSetupSensorSetupChooseInput pumpSetupSensorSetupChooseInput;
    private final AssistedPumpSetupLogic aps;

    public PumpSetupSensorSetupChooseInput2Wrapper(GuiContext gc, String name, int widgetId, AssistedPumpSetupLogic aps) {
        super(gc, name, widgetId);
        this.aps = aps;
    }

    @Override
    public GuiWidget getWidget() {
        if (pumpSetupSensorSetupChooseInput == null) {
            pumpSetupSensorSetupChooseInput = new PumpSetupSensorSetupChooseInput(gc, "", getId(), aps);
        }
        return pumpSetupSensorSetupChooseInput;
    }

    @Override
    public boolean onBackClicked() {
        // Zero marks the first input as unset again, since the user returns to choose it anew.
        aps.setSelectInputFirstStep(0);
        return super.onBackClicked();
    }

    @Override
    public int widgetTitleResId(Resources res) {
        return R.string.assist_pumpsetup_select_sensor_input_2;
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
    public AssistWidgetAbstraction getNextStep() {
        final int selectedAnalogInputString = pumpSetupSensorSetupChooseInput.getSelectedAnalogInputString();
        aps.setSelectInputSecondStep(selectedAnalogInputString);
        // Must come after the second input is stored, because this helper builds its request from
        // the setup logic's current state.
        setConstantDiffTemperatureOptions();
        if (isFunctionWidgetSkipped()) {
            boolean isUsingSupplyReturnTempSensor = false;
            boolean isUsingTempSensor = false;
            int selectInputFirstStep = aps.getSelectInputFirstStep();
            // Only the two Pt100/1000 inputs count as temperature sensors here.
            if (selectInputFirstStep == R.string.wn_Pt100_1000_input_1 || selectInputFirstStep == R.string.wn_Pt100_1000_input_2) {
                isUsingSupplyReturnTempSensor = true;
            }
            int selectInputSecondStep = aps.getSelectInputSecondStep();
            if (selectInputSecondStep == R.string.wn_Pt100_1000_input_1 || selectInputSecondStep == R.string.wn_Pt100_1000_input_2) {
                isUsingTempSensor = true;
            }
            // Example: first input Pt100/1000 input 1 and second Pt100/1000 input 2 lead to
            // setpoint entry; if either is another input, unit and range must be entered.
            if (isUsingSupplyReturnTempSensor && (aps.getSelectedNumberOfSensors() == 1 || isUsingTempSensor)) {
                return new PumpSetupExplainSetpointWrapper(gc, name, getId(), aps);
            }
            return new PumpSetupExplainSetupUnitAndRangeWrapper(gc, name, getId(), aps);

        }
        return new PumpSetupExplainChooseMeasuredParameterWrapper(gc, name, getId(), aps);
    }

    /**
     * Takes option 0, which throws if the option list is empty. The request is sent and its
     * delivery is only logged, so navigation does not wait for it.
     */
    private void setConstantDiffTemperatureOptions() {
        if (isFunctionWidgetSkipped()) {
            List<LdmOptionValue> options = aps.createMeasuredParameterOptionsList();
            LdmOptionValue value = options.get(0);
            aps.setSelectedMeasuredParameter(value);
            LdmRequestSet request = aps.makeSetupAnalogInputsRequest(value);

            gc.sendRequestSet(request, new GuiContext.RequestSetStatusAdapter() {
                @Override
                public void delivered() {
                    Log.d("temperature", "Request sucessfull");
                }
            });

        }
    }

    /**
     * All three conditions are needed: an MGE_H device, constant-difference-temperature mode, and
     * two selected sensors.
     */
    private boolean isFunctionWidgetSkipped() {
        return (LdmUtils.isMGE_H(gc.getCurrentMeasurements()) && (aps.isConstantDiffTemperatureMode()) && (aps.getSelectedNumberOfSensors() == 2));
    }
}
