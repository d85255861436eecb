/*
 * Wraps the third setup page for the assist flow. getWidget creates a new
 * InitialSetupScreen3Xconnect on each call, the header is hidden, and the title is an empty header
 * string. The step counter reads the shared static CurrentPageNumber against a fixed total of 10.
 */
package com.obnefen.r10k.gui.initialsetup.xconnect;

import android.content.res.Resources;

import com.soldarel.go.R;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction;

public class InitialSetupScreen3WrapperXconnect extends AssistWidgetAbstraction {
    public InitialSetupScreen3WrapperXconnect(GuiContext gc, String name, int id) {
        super(gc, name, id);
    }

    public GuiWidget getWidget() {
        return new InitialSetupScreen3Xconnect(gc, name, id);
    }

    @Override
    public int widgetNumber() {
        return AbstractInitialSetupWidgetXconnect.CurrentPageNumber;
    }

    public boolean isHeaderVisible() {
        return false;
    }

    @Override
    public int totalNumberOfSteps() {
        return 10;
    }

    @Override
    public int widgetTitleResId(Resources resources) {
        return R.string.xconnect_initial_setup_header_empty;
    }
}
