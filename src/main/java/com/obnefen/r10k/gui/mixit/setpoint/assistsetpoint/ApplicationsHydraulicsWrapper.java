/*
 * Final assist step that shows the applications hydraulics widget with its flag set to false. It
 * reports itself as last, hides the header, leaves the Next button unhandled and returns no
 * following step.
 */
package com.obnefen.r10k.gui.mixit.setpoint.assistsetpoint;

import android.content.res.Resources;

import com.soldarel.go.R;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction;

public class ApplicationsHydraulicsWrapper extends AssistWidgetAbstraction {

    public ApplicationsHydraulicsWrapper(GuiContext guiContext, String widget_id, int dbId) {
        super(guiContext, widget_id, dbId);
    }

    @Override
    public GuiWidget getWidget() {
        return new ApplicationsHydraulicsWidget(gc, name, id, false);
    }

    @Override
    public boolean isHeaderVisible() {
        return false;
    }

    @Override
    public int widgetNumber() {
        // Fixed at 5, the same as totalNumberOfSteps.
        return 5;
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
        // Null because isLastWidget is true.
        return null;
    }

    @Override
    public boolean isLastWidget() {
        return true;
    }
}
