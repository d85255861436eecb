/*
 * Describes the date-and-time step of the assisted setup. It supplies SysSetupStepDateTimeUI as
 * its widget, its title resource, and SysSetupStep3Wrapper as the next step. It takes its page
 * number from the shared AbstractInitialSetupWidget counter and reports six steps in total.
 */
package com.obnefen.r10k.gui.assist.mixitsystemsetup;

import android.content.res.Resources;

import com.soldarel.go.R;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction;
import com.obnefen.r10k.gui.initialsetup.AbstractInitialSetupWidget;

public class SysSetupStepDateTimeWrapper extends AssistWidgetAbstraction {
    public SysSetupStepDateTimeWrapper(GuiContext gc, String name, int id) {
        super(gc, name, id);
    }

    @Override
    public GuiWidget getWidget() {
        return new SysSetupStepDateTimeUI(gc, name, id);
    }

    /**
     * This must stay in step with SysSetupStepDateTimeUI.handleOkClicked, which starts
     * SysSetupStep3Wrapper directly.
     */
    @Override
    public AssistWidgetAbstraction getNextStep() {
        return new SysSetupStep3Wrapper(gc, name, id);
    }

    @Override
    public int widgetNumber() {
        return AbstractInitialSetupWidget.CurrentPageNumber;
    }

    /**
     * Hidden, because the UI's OK handler advances the flow itself.
     */
    @Override
    public boolean isNextButtonVisible() {
        return false;
    }

    @Override
    public int totalNumberOfSteps() {
        return 6;
    }

    @Override
    public int widgetTitleResId(Resources res) {
        return R.string.wn_Date_and_time;
    }
}
