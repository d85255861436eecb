/*
 * Final assist step that shows the summary widget with its flag set to true. It reports itself as
 * the last widget, hides the header and step counter, leaves the Next button to the framework and
 * returns no following step.
 */
package com.obnefen.r10k.gui.mixit.setpoint.assistsetpoint;

import android.content.res.Resources;

import com.soldarel.go.R;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction;
import com.obnefen.r10k.gui.mixit.ApplicationSummeyWidget;

public class ApplicationHydraulics4Wrapper extends AssistWidgetAbstraction {

    public ApplicationHydraulics4Wrapper(GuiContext guiContext, String widget_id, int dbId) {
        super(guiContext, widget_id, dbId);
    }

    @Override
    public GuiWidget getWidget() {
        return new ApplicationSummeyWidget(gc, name, id, true);
    }

    @Override
    public boolean isHeaderVisible() {
        return false;
    }

    @Override
    public int widgetNumber() {
        // Fixed at 5, equal to totalNumberOfSteps, matching its place as the last step.
        return 5;
    }

    @Override
    public boolean isStepCounterVisible() {
        return false;
    }

    @Override
    public int totalNumberOfSteps() {
        return 5;
    }

    @Override
    public int widgetTitleResId(Resources res) {
        return R.string.title_choose_circuit_type;
    }

    @Override
    public boolean handlesNextButton() {
        return false;
    }

    @Override
    public AssistWidgetAbstraction getNextStep() {
        // No step follows because this is the last widget.
        return null;
    }

    @Override
    public boolean isLastWidget() {
        return true;
    }
}
