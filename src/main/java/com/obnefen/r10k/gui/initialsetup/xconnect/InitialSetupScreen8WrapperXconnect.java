/*
 * Wraps the summary page for the assist flow. getWidget returns a new InitialSetupScreen8Xconnect
 * on each call, and the header shows the summary title. The step counter reads the shared static
 * CurrentPageNumber against 10 steps.
 */
package com.obnefen.r10k.gui.initialsetup.xconnect;

import android.content.res.Resources;

import com.soldarel.go.R;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction;

public class InitialSetupScreen8WrapperXconnect extends AssistWidgetAbstraction {
    public InitialSetupScreen8WrapperXconnect(GuiContext gc, String name, int id) {
        super(gc, name, id);
    }

    public GuiWidget getWidget() {
        return new InitialSetupScreen8Xconnect(gc, name, id);
    }

    public int widgetNumber() {

        // The same shared static counter that the other wrappers read.
        return AbstractInitialSetupWidgetXconnect.CurrentPageNumber;
    }
    public boolean isHeaderVisible() {
        return true;
    }

    @Override
    public int totalNumberOfSteps() {
        return 10;
    }

    @Override
    public int widgetTitleResId(Resources res) {
        return R.string.wn_Summary;
    }
}
