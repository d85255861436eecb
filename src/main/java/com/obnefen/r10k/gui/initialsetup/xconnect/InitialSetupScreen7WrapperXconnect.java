/*
 * Assist wrapper for the pump-name page. getWidget returns a fresh InitialSetupScreen7Xconnect on
 * each call, and the header is shown with the pump-name title. The page number is the shared
 * static counter out of 10 steps, and the next step is the Screen8 wrapper.
 */
package com.obnefen.r10k.gui.initialsetup.xconnect;

import android.content.res.Resources;

import com.soldarel.go.R;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction;

public class InitialSetupScreen7WrapperXconnect extends AssistWidgetAbstraction {
    public InitialSetupScreen7WrapperXconnect(GuiContext gc, String name, int id) {
        super(gc, name, id);
    }

    public GuiWidget getWidget() {
        return new InitialSetupScreen7Xconnect(gc, name, id);
    }

    @Override
    public int widgetNumber() {
        return AbstractInitialSetupWidgetXconnect.CurrentPageNumber;
    }

    /**
     * Each call builds a new wrapper with the same gc, name and id.
     */
    public AssistWidgetAbstraction getNextStep() {
        return new InitialSetupScreen8WrapperXconnect(gc, name, id);
    }

    @Override
    public boolean isHeaderVisible() {
        return true;
    }

    @Override
    public int totalNumberOfSteps() {
        return 10;
    }

    @Override
    public int widgetTitleResId(Resources res) {
        return R.string.xconnect_initial_setup_pump_name;
    }
}
