/*
 * Wraps the input wheel as the first of possibly two input choices in step 2 of 5. Its title
 * changes with whether two sensors were chosen. When the wizard moves on, the chosen input decides
 * the path: the built-in temperature sensor goes straight to setpoint, and any other input is
 * recorded as the first input. The flow then continues to a second input choice or to the
 * measured-parameter explanation.
 */
package com.obnefen.r10k.gui.assist.pumpsetup;

import android.content.res.Resources;

import com.soldarel.go.R;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction;

public class PumpSetupSensorSetupChooseInput1Wrapper extends AssistWidgetAbstraction {

    private PumpSetupSensorSetupChooseInput pumpSetupSensorSetupChooseInput;
    private final AssistedPumpSetupLogic aps;

    public PumpSetupSensorSetupChooseInput1Wrapper(GuiContext gc, String name, int widgetId, AssistedPumpSetupLogic aps) {
        super(gc, name, widgetId);
        this.aps = aps;
    }

    @Override
    public GuiWidget getWidget() {
        // Kept so that getNextStep reads the wheel that was actually shown.
        if(pumpSetupSensorSetupChooseInput == null) {
            pumpSetupSensorSetupChooseInput = new PumpSetupSensorSetupChooseInput(gc, "", getId(), aps);
        }
        return pumpSetupSensorSetupChooseInput;
    }

    @Override
    public int widgetTitleResId(Resources res) {
        if(aps.getSelectedNumberOfSensors() == 2) {
            return R.string.assist_pumpsetup_select_sensor_input_1;
        } else {
            return R.string.assist_pumpsetup_select_sensor_input;
        }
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

        // The built-in sensor skips the rest of input setup and is not stored as the first input.
        if(selectedAnalogInputString == R.string.wn_Bulitin_temp_sensor) {
            return new PumpSetupExplainSetpointWrapper(gc, name, getId(), aps);
        }

        aps.setSelectInputFirstStep(selectedAnalogInputString);

        // The second-input step is offered only for two sensors and only if the setup logic still
        // lists inputs; that check runs after the first input is recorded.
        if(aps.getSelectedNumberOfSensors() == 2 && !aps.createAvailableInputsList().isEmpty()) {
            return new PumpSetupSensorSetupChooseInput2Wrapper(gc, name, getId(), aps);
        } else {
            return new PumpSetupExplainChooseMeasuredParameterWrapper(gc, name, getId(), aps);
        }
    }
}
