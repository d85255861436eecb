/*
 * Describes the custom BACnet device-instance step of the assist flow and builds its
 * SetpointBusConnection8UI. setNextDisable needs to be called before getWidget, since the stored
 * callback is handed straight to the new widget. The step reports itself as number 4 of 5 and
 * always leads on to step 5.
 */
package com.obnefen.r10k.gui.mixit.setpoint.control_input_setup;

import android.content.res.Resources;

import com.soldarel.go.R;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction;
import com.obnefen.r10k.gui.io.NextDisability;

public class SetpointBusConnection8Wrapper extends AssistWidgetAbstraction {

    private NextDisability INextDisable;

    public SetpointBusConnection8Wrapper(GuiContext gc, String widgetName, int quote) {
        super(gc, widgetName, quote);
    }

    @Override
    public GuiWidget getWidget() {
        return new SetpointBusConnection8UI(gc, name, id, INextDisable);
    }

    @Override
    public void setNextDisable(NextDisability obj) {
        this.INextDisable = obj;
    }


    @Override
    public AssistWidgetAbstraction getNextStep() {
        return new SetpointBusConnection5Wrapper(gc, name, id);

    }

    @Override
    public int totalNumberOfSteps() {
        return 5;
    }

    @Override
    public int widgetNumber() {
        return 4;
    }

    @Override
    public int widgetTitleResId(Resources resources) {
        return R.string.title_custom_device_instance_number;
    }

    @Override
    public boolean isStepCounterVisible() {
        return false;
    }

    @Override
    public boolean isHeaderVisible() {
        return true;
    }
}
