/*
 * Describes the BACnet MAC address and max-master step of the assist flow and builds its
 * SetpointBusConnection7UI. The flow hands in its keyboard and Next callbacks through the setters.
 * These need to run before getWidget, because the stored references are passed straight into the
 * new widget. After this step the flow goes to the custom device-instance step 8 when
 * PortNumberHandler reports one for the current measurements, and to step 5 otherwise.
 */
package com.obnefen.r10k.gui.mixit.setpoint.control_input_setup;

import android.content.res.Resources;

import com.soldarel.go.R;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction;
import com.obnefen.r10k.gui.io.KeyboardVisibility;
import com.obnefen.r10k.gui.io.NextDisability;
import com.obnefen.r10k.gui.mixit.setpoint.assistsetpoint.AbstractMixitWidget;
import com.obnefen.r10k.gui.mixit.setpoint.modbustcp.PortNumberHandler;

public class SetpointBusConnection7Wrapper extends AssistWidgetAbstraction {

    private KeyboardVisibility IKeyborad;
    private NextDisability nextDisability;

    public SetpointBusConnection7Wrapper(GuiContext gc, String widgetName, int quote) {
        super(gc, widgetName, quote);
    }

    @Override
    public GuiWidget getWidget() {
        return new SetpointBusConnection7UI(gc, name, id, IKeyborad, nextDisability);
    }

    @Override
    public boolean isHeaderVisible() {
        return true;
    }

    @Override
    public int widgetNumber() {
        // The page number is read from AbstractMixitWidget's current page rather than fixed,
        // unlike the step total below.
        return AbstractMixitWidget.getCurrentPageNumber();
    }

    @Override
    public int totalNumberOfSteps() {
        return 7;
    }

    @Override
    public boolean isStepCounterVisible() {
        return false;
    }

    @Override
    public int widgetTitleResId(Resources resources) {
        return R.string.bacnettp_label_title;
    }

    @Override
    public AssistWidgetAbstraction getNextStep() {

        if (PortNumberHandler.Companion.getInstance().getCustomDeviceObjectInstance(gc.getCurrentMeasurements())){

            return new SetpointBusConnection8Wrapper(gc, name, id);

        }else{

            return new SetpointBusConnection5Wrapper(gc, name, id);
        }
    }

    @Override
    public void setKeyboardVisible(KeyboardVisibility obj) {
        this.IKeyborad = obj;
    }

    @Override
    public void setNextDisable(NextDisability obj) {
        this.nextDisability = obj;

    }
}
