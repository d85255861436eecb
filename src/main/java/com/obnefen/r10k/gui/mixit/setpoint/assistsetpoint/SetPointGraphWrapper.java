/*
 * Wraps a Mixit setpoint widget as one step of an assisted setup flow. A single
 * MixitSetpointWidget is created on first request and reused afterwards. The header and step
 * counter are hidden, the flow reports two steps in total, and moving forward leads to an
 * outdoor-temperature setup step.
 */
package com.obnefen.r10k.gui.mixit.setpoint.assistsetpoint;

import android.content.res.Resources;

import com.soldarel.go.R;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction;
import com.obnefen.r10k.gui.io.KeyboardVisibility;
import com.obnefen.r10k.gui.mixit.setpoint.MixitSetpointWidget;
import com.obnefen.r10k.gui.mixit.setpoint.control_input_setup.SetpointOutdoorTemperature3Wrapper;

public class SetPointGraphWrapper  extends AssistWidgetAbstraction {

    /**
     * Created lazily by getWidget and kept for the lifetime of this wrapper, so every later call
     * returns the same widget instance.
     */
    private MixitSetpointWidget mSetpointWidget;

    public SetPointGraphWrapper(GuiContext gc, String name, int id) {
        super(gc, name, id);
    }

    @Override
    public GuiWidget getWidget() {
        if (mSetpointWidget == null) {
            mSetpointWidget = new MixitSetpointWidget(gc, name, id);
        }
        return mSetpointWidget;
    }

    @Override
    public int widgetTitleResId(Resources resources) {
        return R.string.helptitle_assisted_setpoint_source;
    }

    @Override
    public int widgetNumber() {
        // The step number is read from a static page counter in AbstractMixitWidget rather than
        // being fixed in this class.
        return AbstractMixitWidget.getCurrentPageNumber();
    }

    @Override
    public int totalNumberOfSteps() {
        return 2;
    }

    @Override
    public boolean onBackClicked() {
        return super.onBackClicked();
    }

    @Override
    public boolean isHeaderVisible() {
        return false;
    }

    @Override
    public boolean isStepCounterVisible() {
        return false;
    }

    @Override
    public AssistWidgetAbstraction getNextStep() {
        // A new next-step wrapper is built on every call, with an empty string as its last
        // argument.
        return new SetpointOutdoorTemperature3Wrapper(gc, name, id, "");
    }

    /**
     * Keyboard visibility changes are ignored by this step.
     */
    @Override
    public void setKeyboardVisible(KeyboardVisibility keyboardVisibility) {
    }

}
