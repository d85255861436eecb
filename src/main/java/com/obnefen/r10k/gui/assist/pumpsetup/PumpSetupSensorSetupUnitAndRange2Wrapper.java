/*
 * Unit-and-range step for the second sensor: it edits the input picked in the second selection
 * step, can copy its selection setup from the first sensor's editor, and always leads on to the
 * setpoint explanation.
 */
package com.obnefen.r10k.gui.assist.pumpsetup;

import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.MeasureWidget;
import com.obnefen.r10k.gui.SensorTypeAndFunctionsWidget;
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction;

public class PumpSetupSensorSetupUnitAndRange2Wrapper extends PumpSetupSensorSetupUnitAndRangeWrapper {

    private final SensorTypeAndFunctionsWidget step1Editor;

    public PumpSetupSensorSetupUnitAndRange2Wrapper(GuiContext gc, String name, int id, AssistedPumpSetupLogic aps, SensorTypeAndFunctionsWidget step1Editor) {
        super(gc, name, id, aps);
        this.step1Editor = step1Editor;
    }

    /**
     * Used by the first step's skip branch; the sensor2 flag goes through the base class into the
     * editor it creates.
     */
    public PumpSetupSensorSetupUnitAndRange2Wrapper(GuiContext gc, String name, int id, AssistedPumpSetupLogic aps, SensorTypeAndFunctionsWidget step1Editor, boolean sensor2) {
        super(gc, name, id, aps, sensor2);
        this.step1Editor = step1Editor;
    }

    @Override
    protected void configureEditor(MeasureWidget configured) {
        // The base cloning and preselection run first, then the first editor's selection is laid
        // over them. A null step1Editor leaves the base setup as it is.
        super.configureEditor(configured);
        if (step1Editor != null) {
            editor.setConfigureSelectionFrom(step1Editor);
        }
    }

    @Override
    protected int getEditedInput() {
        return aps.getSelectInputSecondStep();
    }

    @Override
    public AssistWidgetAbstraction getNextStep() {
        return new PumpSetupExplainSetpointWrapper(gc, name, id, aps);
    }
}
