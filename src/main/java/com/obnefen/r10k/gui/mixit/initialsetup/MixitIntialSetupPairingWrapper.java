/*
 * Describes the first pump-pairing assist step. It builds a MixitIntialSetupPairingWidget with the
 * same name and id and the stored NextDisability, and uses AbstractMixitWidget's current page
 * number. It shows the header and hides the navigation arrows and the step counter.
 */
package com.obnefen.r10k.gui.mixit.initialsetup;

import android.content.res.Resources;

import com.soldarel.go.R;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction;
import com.obnefen.r10k.gui.io.NextDisability;
import com.obnefen.r10k.gui.mixit.setpoint.assistsetpoint.AbstractMixitWidget;

public class MixitIntialSetupPairingWrapper extends AssistWidgetAbstraction {

    private NextDisability nextDisability;

    public MixitIntialSetupPairingWrapper(GuiContext gc, String name, int id) {
        super(gc, name, id);

    }

    @Override
    public GuiWidget getWidget() {
        // Passes whatever setNextDisable stored; if getWidget runs before setNextDisable, the
        // widget receives null.
        return new MixitIntialSetupPairingWidget(gc, name, id, nextDisability);
    }

    @Override
    public int widgetNumber() {
        return AbstractMixitWidget.getCurrentPageNumber();
    }

    @Override
    public void setNextDisable(NextDisability n) {
        nextDisability = n;
    }

    @Override
    public AssistWidgetAbstraction getNextStep() {
        // Returns null; the widget's skip button moves the flow on through startNextWidget
        // instead.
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
