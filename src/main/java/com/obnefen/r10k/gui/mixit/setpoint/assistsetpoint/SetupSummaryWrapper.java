/*
 * Final step of the assisted setpoint flow. Each getWidget call creates a fresh SetupSummaryUI and
 * passes on the turn-on-heating flag, which decides which setpoints the summary shows. The step
 * reports itself as step 2 of 2 and as the last widget. It has no next step, does not handle the
 * next button and hides the header.
 */
package com.obnefen.r10k.gui.mixit.setpoint.assistsetpoint;

import android.content.res.Resources;

import com.soldarel.go.R;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction;

public class SetupSummaryWrapper extends AssistWidgetAbstraction {

    private boolean isFromTurnOnHeating;

    public SetupSummaryWrapper( GuiContext gc, String name, int id, boolean isFromTurnOnHeating) {
        super( gc, name, id );
        this.isFromTurnOnHeating = isFromTurnOnHeating;
    }
    @Override
    public GuiWidget getWidget()
    {
        // A new summary widget is built on every call, so no view state carries over between
        // displays.
        return new SetupSummaryUI( gc, name, id ,this.isFromTurnOnHeating );
    }

    @Override
    public int widgetTitleResId(Resources resources) {
        return R.string.helptitle_assisted_setpoint_source;
    }

    @Override
    public int widgetNumber() {
        return 2;
    }

    @Override
    public int totalNumberOfSteps() {
        return 2;
    }

    @Override
    public AssistWidgetAbstraction getNextStep()
    {
        // Returning null ends the chain of steps here.
        return null;
    }

    @Override
    public boolean handlesNextButton() {
        return false;
    }

    @Override
    public boolean isLastWidget() {
        return true;
    }
    @Override
    public boolean isHeaderVisible(){
        return false;
    }
}
