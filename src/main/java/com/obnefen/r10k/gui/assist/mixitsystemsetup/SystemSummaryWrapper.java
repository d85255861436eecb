/*
 * Describes the final step of the assisted setup, which shows SystemSummaryUI. It returns no next
 * step, marks itself as the last widget, and hides the header.
 */
package com.obnefen.r10k.gui.assist.mixitsystemsetup;

import android.content.res.Resources;

import com.soldarel.go.R;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction;

public class SystemSummaryWrapper extends AssistWidgetAbstraction {

    public SystemSummaryWrapper(GuiContext gc, String name, int id) {
        super(gc, name, id);
    }

    @Override
    public GuiWidget getWidget() {
        return new SystemSummaryUI(gc, name, id);
    }

    /**
     * A null here, together with isLastWidget returning true, ends the step chain at the summary.
     */
    @Override
    public AssistWidgetAbstraction getNextStep() {
        return null;
    }

    @Override
    public int widgetTitleResId(Resources res) {
        return R.string.helptitle_assisted_setpoint_source;
    }

    /**
     * Returns false, which leaves the Next button to the surrounding assist flow for this final
     * screen.
     */
    @Override
    public boolean handlesNextButton() {
        return false;
    }

    @Override
    public boolean isHeaderVisible() {
        return false;
    }

    @Override
    public boolean isLastWidget() {
        return true;
    }
}
