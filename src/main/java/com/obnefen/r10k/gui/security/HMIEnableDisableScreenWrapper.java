/*
 * Wraps the first HMI step: its widget is an HMIEnableDisableScreenUI built from the callbacks
 * stored by the two setters, and advancing leads to HMISettingsScreenWrapper. Both setters must
 * run before getWidget, because the widget calls both callbacks without null checks.
 */
package com.obnefen.r10k.gui.security;

import android.content.res.Resources;

import com.soldarel.go.R;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction;
import com.obnefen.r10k.gui.io.NextDisability;

public class HMIEnableDisableScreenWrapper extends AssistWidgetAbstraction {

    private NextDisability iNextDisable;
    private EnabledDisabled iEnabledDisabled;

    public HMIEnableDisableScreenWrapper(GuiContext gc, String name, int id) {
        super(gc, name, id);

    }

    @Override
    public GuiWidget getWidget() {
        return new HMIEnableDisableScreenUI(gc, name, id, iNextDisable, iEnabledDisabled);
    }

    @Override
    public int widgetTitleResId(Resources res) {
        return R.string.lclcd_scurity_hmi_title1;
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
    public void setEnabledDisabled(EnabledDisabled enabledDisabled) {
        this.iEnabledDisabled = enabledDisabled;

    }

    @Override
    public AssistWidgetAbstraction getNextStep() {

        // The new wrapper gets the same context, name and id but none of this wrapper's callbacks,
        // so its own setNextDisable must be called before its widget is shown.
        return new HMISettingsScreenWrapper(gc, name, id);
    }
}
