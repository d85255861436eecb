/*
 * Wraps the sensor-range screen as a wizard step: step 12 of 16 for "commissioning", otherwise
 * step 2 of 3, followed by the wiring step. The host injects the Next and keyboard-visibility
 * callbacks through the two setters. getWidget passes both callbacks to each new
 * SetpointAnalogInput2UI, so the setters must run before getWidget.
 */
package com.obnefen.r10k.gui.mixit.setpoint.control_input_setup;

import android.content.res.Resources;

import com.soldarel.go.R;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction;
import com.obnefen.r10k.gui.io.KeyboardVisibility;
import com.obnefen.r10k.gui.io.NextDisability;

public class SetpointAnalogInput2Wrapper extends AssistWidgetAbstraction {

    /**
     * Injected by setNextDisable and setKeyboardVisible; both stay null until those setters are
     * called.
     */
    private NextDisability INextDisable;
    private KeyboardVisibility IKeyborad;


    public SetpointAnalogInput2Wrapper(GuiContext gc, String name, int id) {
        super(gc, name, id);

    }

    @Override
    public GuiWidget getWidget() {
        return new SetpointAnalogInput2UI(gc, name, id, IKeyborad, INextDisable);
    }

    @Override
    public int widgetTitleResId(Resources resources) {
        return R.string.title_define_sensor_range_analog_input;
    }

    @Override
    public int widgetNumber() {

        // Any name other than exactly "commissioning" uses the short-flow numbering.
        if (name.equals("commissioning")) {
            return 12;
        } else {
            return 2;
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
    public void setKeyboardVisible(KeyboardVisibility keyboard) {
        IKeyborad = keyboard;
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
        // Passes on the same context, name and id, so the flow and its numbering carry through to
        // the last step.
        return new SetpointAnalogInput3Wrapper(gc, name, id);
    }
}
