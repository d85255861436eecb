/*
 * Assist step that lets the user pick the measured parameter for the sensor setup. getWidget
 * builds a PumpSetupSensorSetupChooseMeasuredParameter once, and it shares the
 * AssistedPumpSetupLogic. On Next, the chosen option becomes an analog-input setup request, and
 * the next step starts only after that request is delivered. getNextStep reads the inputs chosen
 * in earlier steps to decide whether unit-and-range editing is skipped.
 */
package com.obnefen.r10k.gui.assist.pumpsetup;

import android.content.res.Resources;

import com.soldarel.go.R;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction;
import com.obnefen.r10k.ldm.LdmOptionValue;
import com.obnefen.r10k.ldm.LdmRequestSet;

public class PumpSetupSensorSetupChooseMeasuredParameterWrapper1 extends AssistWidgetAbstraction {

    private PumpSetupSensorSetupChooseMeasuredParameter chooseMeasuredParameter;
    private final AssistedPumpSetupLogic aps;

    public PumpSetupSensorSetupChooseMeasuredParameterWrapper1(GuiContext gc, String name, int id, AssistedPumpSetupLogic aps) {
        super(gc, name, id);
        this.aps = aps;
    }

    @Override
    public GuiWidget getWidget() {
        // Created once and kept, so onNextClicked reads the same chooser the user saw.
        // onNextClicked needs getWidget to have run first.
        if (chooseMeasuredParameter == null) {
            chooseMeasuredParameter = new PumpSetupSensorSetupChooseMeasuredParameter(gc, "", id, aps);
        }
        return chooseMeasuredParameter;
    }

    @Override
    public boolean onNextClicked() {
        LdmOptionValue selectedOptionValue = chooseMeasuredParameter.getSelectedOptionValue();
        LdmRequestSet set = aps.makeSetupAnalogInputsRequest(selectedOptionValue);
        // The method returns true at once, while navigation waits for the delivery callback, so
        // the step does not change if the write is never delivered.
        gc.sendRequestSet(set, new GuiContext.RequestSetStatusAdapter() {
            @Override
            public void delivered() {
                gc.startNextWidget(getNextStep());
            }
        });
        return true;
    }

    @Override
    public AssistWidgetAbstraction getNextStep() {
        int selectInputFirstStep = aps.getSelectInputFirstStep();
        boolean dpSensorUsed = selectInputFirstStep == R.string.wn_Pt100_1000_input_1 || selectInputFirstStep == R.string.wn_Pt100_1000_input_2;
        int selectInputSecondStep = aps.getSelectInputSecondStep();
        boolean drSensorUsed = selectInputSecondStep == R.string.wn_Pt100_1000_input_1 || selectInputSecondStep == R.string.wn_Pt100_1000_input_2;
        // Example: first input Pt100_1000 input 1 with one sensor leads to the setpoint
        // explanation. With two sensors and an analog second input, the flow goes to the
        // unit-and-range explanation instead.
        if (dpSensorUsed && (aps.getSelectedNumberOfSensors() == 1 || drSensorUsed)) {
            return new PumpSetupExplainSetpointWrapper(gc, name, id, aps);
        }
        return new PumpSetupExplainSetupUnitAndRangeWrapper(gc, name, id, aps);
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
    public int widgetTitleResId(Resources resources) {
        return R.string.assist_pumpsetup_select_measured_parameter;
    }
}
