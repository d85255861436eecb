/*
 * Assist-flow step for the sensor range screen, reached from SetpointOutdoorTemperature1Wrapper
 * when the stored config code is 1. It gets the keyboard and Next handles through its two setters
 * and hands them to SetpointOutdoorTemperature2UI in getWidget, so both setters must run before
 * getWidget.
 */
package com.obnefen.r10k.gui.mixit.setpoint.control_input_setup;

import android.content.res.Resources;

import com.soldarel.go.R;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiContextDelegate;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction;
import com.obnefen.r10k.gui.io.KeyboardVisibility;
import com.obnefen.r10k.gui.io.NextDisability;
import com.obnefen.r10k.gui.mixit.setpoint.assistsetpoint.MixitGuiContextDelegate;
import com.obnefen.r10k.gui.mixit.setpoint.assistsetpoint.SetPointGraphWrapper;

public class SetpointOutdoorTemperature2Wrapper extends AssistWidgetAbstraction {
    private NextDisability iNextDisable;
    private KeyboardVisibility iKeyboard;
    private MixitGuiContextDelegate gcd;
    public String hint;

    public SetpointOutdoorTemperature2Wrapper(GuiContext gc, String name, int widgetId, String hint) {
        super(gc, name, widgetId);
        this.hint = hint;
        for (GuiContextDelegate gcd : gc.getListDelegate()) {
            if (gcd instanceof MixitGuiContextDelegate) {
                this.gcd = (MixitGuiContextDelegate) gcd;
                break;
            }
        }
    }

    @Override
    public GuiWidget getWidget() {
        return new SetpointOutdoorTemperature2UI(gc, name, id, iKeyboard, iNextDisable, hint);
    }

    /**
     * Step 12 of 17 in commissioning, otherwise step 2 of 3, directly after the sensor choice
     * step.
     */
    @Override
    public int widgetNumber() {
        if (name.equals("commissioning")) {
            return 12;
        } else {
            return 2;
        }
    }

    @Override
    public int totalNumberOfSteps() {
        if (name.equals("commissioning")) {
            return 17;
        } else {
            return 3;
        }
    }

    @Override
    public int widgetTitleResId(Resources resources) {
        return R.string.title_define_sensor_range_analog_input;
    }

    @Override
    public boolean isHeaderVisible() {
        return true;
    }

    @Override
    public boolean isStepCounterVisible() {
        return false;
    }

    @Override
    public void setKeyboardVisible(KeyboardVisibility keyborad) {
        this.iKeyboard = keyborad;
    }

    @Override
    public void setNextDisable(NextDisability nextIO) {
        this.iNextDisable = nextIO;
    }

    /**
     * Unlike the sensor choice step, this method does not read the URI map and writes no warm
     * weather mode. A hint of configtemp leads to SetpointOutdoorTemperature3Wrapper, and any
     * other or a null hint leads to SetPointGraphWrapper.
     */
    @Override
    public AssistWidgetAbstraction getNextStep() {
        if (hint != null && hint.equalsIgnoreCase("configtemp")) {
            return new SetpointOutdoorTemperature3Wrapper(gc, name, id, hint);
        } else {
            return new SetPointGraphWrapper(gc, name, id);
        }
    }
}
