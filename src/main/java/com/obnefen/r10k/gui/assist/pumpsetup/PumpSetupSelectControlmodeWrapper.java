/*
 * Opens the assisted pump setup as step 1 of 5 under the control-mode title. Each getWidget call
 * builds a new selection step with an empty name, this wrapper's id and the shared setup logic.
 * getNextStep returns null because the selection step starts its own next widget from its list
 * entries.
 */
package com.obnefen.r10k.gui.assist.pumpsetup;

import android.content.res.Resources;

import com.soldarel.go.R;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction;

public class PumpSetupSelectControlmodeWrapper extends AssistWidgetAbstraction {

    private final AssistedPumpSetupLogic aps;

    public PumpSetupSelectControlmodeWrapper(GuiContext gc, String name, int widgetId, AssistedPumpSetupLogic aps) {
        super(gc, name, widgetId);
        this.aps = aps;
    }

    @Override
    public GuiWidget getWidget() {
        return new PumpSetupSelectControlmode(gc, "", getId(), aps);
    }

    @Override
    public int totalNumberOfSteps() {
        return 5;
    }

    @Override
    public int widgetNumber() {
        return 1;
    }

    @Override
    public int widgetTitleResId(Resources res) {
        return R.string.wn_Control_Mode;
    }

    @Override
    public AssistWidgetAbstraction getNextStep() {
        return null;
    }
}
