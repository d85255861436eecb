/*
 * Wraps the sensor-count wheel as step 2 of 5 and keeps one instance of it across getWidget calls.
 * When the wizard moves on, it copies the chosen count into the shared setup logic and always
 * continues to the explanation of input choice.
 */
package com.obnefen.r10k.gui.assist.pumpsetup;

import android.content.res.Resources;

import com.soldarel.go.R;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction;

public class PumpSetupSensorSetup1Or2SensorsWrapper extends AssistWidgetAbstraction {

    private PumpSetupSensorSetup1Or2Sensors setup1Or2Sensors;
    private final AssistedPumpSetupLogic aps;

    public PumpSetupSensorSetup1Or2SensorsWrapper(GuiContext gc, String name, int widgetId, AssistedPumpSetupLogic aps) {
        super(gc, name, widgetId);
        this.aps = aps;
    }

    @Override
    public GuiWidget getWidget() {
        // Created lazily and kept, so the wheel whose selection getNextStep reads is the same one
        // that was shown.
        if(setup1Or2Sensors == null) {
            setup1Or2Sensors = new PumpSetupSensorSetup1Or2Sensors(gc, "", getId(), aps);
        }
        return setup1Or2Sensors;
    }

    @Override
    public AssistWidgetAbstraction getNextStep() {
        // This depends on getWidget having run and the widget having been shown; otherwise
        // setup1Or2Sensors or its wheel is null.
        aps.setNumberOfInputs(setup1Or2Sensors.getSelectedNumberOfSensors());
        return new PumpSetupExplainChooseInputWrapper(gc, name, getId(), aps);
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
        return R.string.assist_pumpsetup_select_number_of_sensors;
    }
}
