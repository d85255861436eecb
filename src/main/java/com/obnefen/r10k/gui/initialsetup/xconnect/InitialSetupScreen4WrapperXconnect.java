/*
 * Assist-flow wrapper for the control-mode page. getWidget builds a fresh
 * InitialSetupScreen4Xconnect on each call, and the header is shown with the control-mode title.
 * getNextStep moves on to the Screen5 wrapper with the same gc, name and id.
 */
package com.obnefen.r10k.gui.initialsetup.xconnect;

import android.content.res.Resources;

import com.soldarel.go.R;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction;

public class InitialSetupScreen4WrapperXconnect extends AssistWidgetAbstraction {
    public InitialSetupScreen4WrapperXconnect(GuiContext gc, String name, int id) {
        super(gc, name, id);
    }

    public GuiWidget getWidget() {
        return new InitialSetupScreen4Xconnect(gc, name, id);
    }

    @Override
    public int widgetNumber() {
        // A shared static counter rather than a fixed number for this page.
        return AbstractInitialSetupWidgetXconnect.CurrentPageNumber;
    }

    public AssistWidgetAbstraction getNextStep() {
        return new InitialSetupScreen5WrapperXconnect(gc, name, id);
    }

    public boolean isHeaderVisible() {
        return true;
    }

    @Override
    public int totalNumberOfSteps() {
        return 10;
    }

    @Override
    public int widgetTitleResId(Resources resources) {
        return R.string.xconnect_initial_setup_control_mode;
    }
}
