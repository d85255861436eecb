/*
 * Describes the valve-selection step of the six-step mixing-system setup. It shows
 * SysSetupStep1UI, takes its page number from the shared
 * AbstractInitialSetupWidget.CurrentPageNumber, and builds the following step with the same name
 * and id.
 */
package com.obnefen.r10k.gui.assist.mixitsystemsetup;

import android.content.res.Resources;

import com.soldarel.go.R;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction;
import com.obnefen.r10k.gui.initialsetup.AbstractInitialSetupWidget;

//Valve selection --> NEXT step is date/time
public class SysSetupStep1Wrapper extends AssistWidgetAbstraction {
    public SysSetupStep1Wrapper(GuiContext gc, String name, int id) {
        super(gc, name, id);
    }

    @Override
    public GuiWidget getWidget() {
        // A new UI is created on each call, so its preselection is taken again from the current
        // measurement value.
        return new SysSetupStep1UI(gc, name, id);
    }

    @Override
    public AssistWidgetAbstraction getNextStep() {
        return new SysSetupStepDateTimeWrapper(gc, name, id);
    }

    @Override
    public int widgetNumber() {
        return AbstractInitialSetupWidget.CurrentPageNumber;
    }

    @Override
    public int totalNumberOfSteps() {
        return 6;
    }

    @Override
    public int widgetTitleResId(Resources resources) {
        return R.string.assist_mixit_title_valve;
    }

    @Override
    public boolean onNextClicked() {
        // Disable the entire GUI as soon as the next button is pressed
        gc.setDisableEntireGui(true);
        return super.onNextClicked();
    }

}
