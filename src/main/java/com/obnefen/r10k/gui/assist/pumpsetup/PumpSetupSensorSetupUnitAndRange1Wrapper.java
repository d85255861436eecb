/*
 * Unit-and-range step for the first sensor: it edits the input picked in the first selection step,
 * then chooses between the second sensor's step and the setpoint explanation.
 */
package com.obnefen.r10k.gui.assist.pumpsetup;

import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction;
import com.obnefen.r10k.ldm.LdmUtils;

public class PumpSetupSensorSetupUnitAndRange1Wrapper extends PumpSetupSensorSetupUnitAndRangeWrapper {
    public PumpSetupSensorSetupUnitAndRange1Wrapper(GuiContext gc, String name, int id, AssistedPumpSetupLogic aps) {
        super(gc, name, id, aps);
    }

    @Override
    protected int getEditedInput() {
        return aps.getSelectInputFirstStep();
    }

    @Override
    public AssistWidgetAbstraction getNextStep() {
        boolean isRedwolf = LdmUtils.isMGE_H(gc.getCurrentMeasurements());
        // For an MGE_H device with two sensors, an analog second input and a constant-difference
        // temperature or pressure mode, the second step is built with its sensor2 flag set.
        boolean skipClass12Setup = isRedwolf && aps.getSelectedNumberOfSensors() == 2
                && getWidgetId(aps.getSelectInputSecondStep()) != null
                && (aps.isConstantDiffTemperatureMode() || aps.isConstantDiffPressureMode());
        if (skipClass12Setup) {
            return new PumpSetupSensorSetupUnitAndRange2Wrapper(gc, name, id, aps, editor, true);
        }
        // The editor is handed on so the second step can copy its selection; it is null if this
        // step never resolved a MeasureWidget.
        if (aps.getSelectedNumberOfSensors() == 2 && getWidgetId(aps.getSelectInputSecondStep()) != null) {
            return new PumpSetupSensorSetupUnitAndRange2Wrapper(gc, name, id, aps, editor);
        } else {
            return new PumpSetupExplainSetpointWrapper(gc, name, id, aps);
        }
    }
}
