/*
 * Wraps a single-step assist screen whose widget is built from the NextDisability and
 * EnabledDisabled callbacks stored by the setters. Advancing past it opens a PIN dialog rather
 * than returning another step. The setters must run before getWidget and getNextStep, because both
 * read the fields as they are at call time.
 */
package com.obnefen.r10k.gui.security;

import android.content.res.Resources;

import com.soldarel.go.R;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction;
import com.obnefen.r10k.gui.io.NextDisability;

public class GOEnableDisableScreenWrapper extends AssistWidgetAbstraction {

    private NextDisability iNextDisable;
    /**
     * Handed to the PIN dialog as its callback and never passed to the widget, so setConfirm must
     * run before getNextStep.
     */
    private IConfirm iConfirm;
    private EnabledDisabled iEnabledDisabled;

    public GOEnableDisableScreenWrapper(GuiContext gc, String name, int id) {
        super(gc, name, id);

    }

    @Override
    public GuiWidget getWidget() {
        return new GOEnableDisableScreenUI(gc, name, id, iNextDisable, iEnabledDisabled);
    }

    @Override
    public int widgetTitleResId(Resources res) {
        return R.string.lclcd_scurity_go_title;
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
    public void setConfirm(IConfirm iConfirm) {
        this.iConfirm = iConfirm;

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


        // A new dialog is created on every call. The null return means no wrapper follows, so the
        // flow continues only through the dialog.
        PinDialog pinDialog = gc.createPinDialog();
        pinDialog.setCallback(iConfirm);
        pinDialog.dialogDisplayType(0);
        pinDialog.show();

        return null;

    }
}
