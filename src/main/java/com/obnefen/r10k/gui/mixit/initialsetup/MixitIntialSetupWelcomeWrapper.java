/*
 * Supplies the welcome widget as the first step of a 14-step assisted setup, with navigation and
 * header hidden. It has no next step of its own, because the welcome widget moves on itself by
 * calling startNextWidget.
 */
package com.obnefen.r10k.gui.mixit.initialsetup;

import android.content.res.Resources;

import com.soldarel.go.R;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction;
import com.obnefen.r10k.gui.io.NextDisability;
import com.obnefen.r10k.gui.mixit.setpoint.assistsetpoint.AbstractMixitWidget;

public class MixitIntialSetupWelcomeWrapper extends AssistWidgetAbstraction {
    /**
     * The value arrives through setNextDisable and is passed on in getWidget, so it is null unless
     * it was set first.
     */
    private NextDisability nextDisability;

    public MixitIntialSetupWelcomeWrapper(GuiContext gc, String name, int id) {
        super(gc, name, id);
    }

    @Override
    public GuiWidget getWidget() {
        return new MixitIntialSetupWelcomeWidget(gc, name, id, nextDisability);
    }

    @Override
    public int totalNumberOfSteps() {
        return 14;
    }

    @Override
    public int widgetNumber() {
        // The page number comes from state held statically in AbstractMixitWidget, not from this
        // wrapper.
        return AbstractMixitWidget.getCurrentPageNumber();
    }

    @Override
    public int widgetTitleResId(Resources resources) {
        return R.string.wn_Initial_setup;
    }

    @Override
    public boolean isFirstWidget() {
        return true;
    }

    @Override
    public boolean isNavigationVisible() {
        return false;
    }

    @Override
    public boolean isHeaderVisible() {
        return false;
    }

    @Override
    public void setNextDisable(NextDisability nextDisability) {
        this.nextDisability = nextDisability;
    }



    @Override
    public AssistWidgetAbstraction getNextStep() {
        return null;
    }
}
