/*
 * Wraps the signal-type screen as a wizard step: step 11 of 16 when the name is "commissioning",
 * otherwise step 1 of 3. The next step is the sensor-range step, built with the same context, name
 * and id.
 */
package com.obnefen.r10k.gui.mixit.setpoint.control_input_setup;

import android.content.res.Resources;

import com.soldarel.go.R;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction;
import com.obnefen.r10k.gui.io.NextDisability;

public class SetpointAnalogInput1Wrapper extends AssistWidgetAbstraction {

    /**
     * Set by setNextDisable and handed to each SetpointAnalogInput1UI from getWidget, so
     * setNextDisable has to run before getWidget.
     */
    private NextDisability INextDisable;


    public SetpointAnalogInput1Wrapper(GuiContext gc, String name, int id) {
        super(gc, name, id);

    }

    @Override
    public GuiWidget getWidget() {
        return new SetpointAnalogInput1UI(gc, name, id, INextDisable);
    }

    @Override
    public int widgetTitleResId(Resources resources) {
        return R.string.title_choose_signal_type;
    }

    @Override
    public int widgetNumber() {

        // Any name other than exactly "commissioning" uses the short-flow numbering.
        if (name.equals("commissioning")) {
            return 11;
        } else {
            return 1;
        }
    }

    @Override
    public int totalNumberOfSteps() {
        if (name.equals("commissioning")) {
            return 16;
        } else {
            return 3;
        }

    }


    @Override
    public void setNextDisable(NextDisability nextDisable) {
        INextDisable = nextDisable;
    }

    @Override
    public boolean isStepCounterVisible() {
        return false;
    }

    @Override
    public boolean isHeaderVisible() {
        return true;
    }


    @Override
    public AssistWidgetAbstraction getNextStep() {
        return new SetpointAnalogInput2Wrapper(gc, name, id);
    }
}
