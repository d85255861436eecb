/*
 * Describes the pump-pairing assist step. It builds a MixitIntialSetupPairingTwoWidget with the
 * same name and id and takes its page number from AbstractMixitWidget. It shows the header while
 * hiding the navigation arrows and the step counter.
 */
package com.obnefen.r10k.gui.mixit.initialsetup;

import android.content.res.Resources;

import com.soldarel.go.R;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction;
import com.obnefen.r10k.gui.io.NextDisability;
import com.obnefen.r10k.gui.mixit.setpoint.assistsetpoint.AbstractMixitWidget;

public class MixitIntialSetupPairingTwoWrapper extends AssistWidgetAbstraction {

    private NextDisability nextDisability;

    public MixitIntialSetupPairingTwoWrapper(GuiContext gc, String name, int id) {
        super(gc, name, id);

    }

    @Override
    public GuiWidget getWidget() {
        return new MixitIntialSetupPairingTwoWidget(gc, name, id);
    }

    @Override
    public int widgetNumber() {
        // Reads a static value on AbstractMixitWidget rather than a fixed number, so each call
        // returns whatever that holds at the moment.
        return AbstractMixitWidget.getCurrentPageNumber();
    }

    @Override
    public void setNextDisable(NextDisability n) {
        nextDisability = n;
    }

    @Override
    public AssistWidgetAbstraction getNextStep() {
        // No next step is returned; the widget moves the flow on itself through startNextWidget.
        return null;
    }

    @Override
    public boolean isHeaderVisible() {
        return true;
    }

    @Override
    public boolean isNavigationVisible() {
        return false; // set this true if you want to show <> navigation
    }

    @Override
    public boolean isStepCounterVisible() {
        return false;
    }

    @Override
    public int totalNumberOfSteps() {
        return 14;
    }

    @Override
    public int widgetTitleResId(Resources res) {
        return R.string.mixit_intialsetup_pair_header;
    }
}
