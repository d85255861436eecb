/*
 * Offers the measured-parameter options from the shared setup logic, fetched again each time the
 * base class asks for them.
 */
package com.obnefen.r10k.gui.assist.pumpsetup;

import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.assist.AssistSelectOptionValue;
import com.obnefen.r10k.ldm.LdmOptionValue;

import java.util.List;

public class PumpSetupSensorSetupChooseMeasuredParameter extends AssistSelectOptionValue {
    private final AssistedPumpSetupLogic aps;

    public PumpSetupSensorSetupChooseMeasuredParameter(GuiContext gc, String name, int widgetId, AssistedPumpSetupLogic aps) {
        super(gc, name, widgetId);
        this.aps = aps;
    }

    @Override
    protected List<LdmOptionValue> getOptionValueList() {
        return aps.createMeasuredParameterOptionsList();
    }
}
