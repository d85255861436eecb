/*
 * Describes the heating/cooling step of the six-step setup. It shows SysSetupStep2UI and shares
 * the page number in AbstractInitialSetupWidget.CurrentPageNumber.
 */
package com.obnefen.r10k.gui.assist.mixitsystemsetup;

import android.content.res.Resources;

import com.soldarel.go.R;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction;
import com.obnefen.r10k.gui.initialsetup.AbstractInitialSetupWidget;

//Screen 2 Wrapper class-heating/cooling selection
//h/c selection --> NEXT step is valve selection

public class SysSetupStep2Wrapper extends AssistWidgetAbstraction {
    public SysSetupStep2Wrapper(GuiContext gc, String name, int id) {
        super(gc, name, id);
    }

    @Override
    public int widgetNumber() {
        return AbstractInitialSetupWidget.CurrentPageNumber;
    }

    @Override
    public GuiWidget getWidget() {
        return new SysSetupStep2UI(gc, name, id);
    }

    @Override
    public int totalNumberOfSteps() {
        return 6;
    }

    @Override
    public boolean isNextButtonVisible() {
        return false;
    }

    //heating cooling screen
    @Override
    public int widgetTitleResId(Resources resources) {
        return R.string.assist_mixit_title_heating;
    }

    @Override
    public AssistWidgetAbstraction getNextStep() {
        // Points to the same valve step that a card tap starts, with the same name and id.
        return new SysSetupStep1Wrapper(gc, name, id);
    }
}
