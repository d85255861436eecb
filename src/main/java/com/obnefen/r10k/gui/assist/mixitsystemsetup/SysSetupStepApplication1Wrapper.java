/*
 * Defines the first step of the assisted system setup, the application-choice screen. It supplies
 * the widget to show, its title resource, and SysSetupStep2Wrapper as the step that follows. The
 * page number comes from the static CurrentPageNumber field of AbstractInitialSetupWidget, so it
 * follows that shared counter rather than a fixed value.
 */
package com.obnefen.r10k.gui.assist.mixitsystemsetup;

import android.content.res.Resources;

import com.soldarel.go.R;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction;
import com.obnefen.r10k.gui.initialsetup.AbstractInitialSetupWidget;

public class SysSetupStepApplication1Wrapper extends AssistWidgetAbstraction {
    SysSetupStepApplication1Wrapper(GuiContext gc, String name, int id) {
        super(gc, name, id);
    }

    @Override
    public GuiWidget getWidget() {
        return new SysSetupStepApplication1UI(gc, name, id);
    }

    @Override
    public AssistWidgetAbstraction getNextStep() {
        return new SysSetupStep2Wrapper(gc, name, id);
    }


    @Override
    public int widgetTitleResId(Resources res) {
        return R.string.assist_mixit_title_choose_application;
    }

    @Override
    public int widgetNumber() {
        return AbstractInitialSetupWidget.CurrentPageNumber;
    }

    /**
     * The step hides the Next button, so moving on from this screen is left to the widget it
     * builds.
     */
    @Override
    public boolean isNextButtonVisible() {
        return false;
    }

    /**
     * Six is the same step total that SysSetupStepDateTimeWrapper reports, so both steps show the
     * same progress length.
     */
    @Override
    public int totalNumberOfSteps() {
        return 6;
    }

}
