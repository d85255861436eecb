/*
 * Wraps the final security assist step, which shows HMISecurityScreenUI with the stored
 * NextDisability. setNextDisable must run before getWidget, because the screen calls that callback
 * when shown. The wrapper returns no next step, reports itself as the last widget and returns
 * false from handlesNextButton.
 */
package com.obnefen.r10k.gui.security;

import android.content.res.Resources;

import com.soldarel.go.R;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction;
import com.obnefen.r10k.gui.io.NextDisability;

public class HMISettingsScreenWrapper extends AssistWidgetAbstraction {

    private NextDisability iNextDisable;

    public HMISettingsScreenWrapper(GuiContext gc, String name, int id) {
        super(gc, name, id);

    }

    @Override
    public GuiWidget getWidget() {
        return new HMISecurityScreenUI(gc, name, id, iNextDisable);
    }

    @Override
    public int widgetTitleResId(Resources res) {
        return R.string.lclcd_scurity_hmi_title2;
    }

    @Override
    public int widgetNumber() {
        return 1;
    }

    @Override
    public int totalNumberOfSteps() {
        return 1;
    }

    @Override
    public boolean isHeaderVisible() {
        return true;
    }

    @Override
    public void setNextDisable(NextDisability nextDisability) {
        this.iNextDisable = nextDisability;

    }

    @Override
    public boolean handlesNextButton() {
        return false;
    }

    @Override
    public AssistWidgetAbstraction getNextStep() {

        // Null goes with isLastWidget returning true: no step follows this screen.
        return null;
    }

    @Override
    public boolean isLastWidget() {
        return true;
    }
}
