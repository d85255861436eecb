/*
 * Describes the assisted step that shows FeedbackSensorSummaryWidget as step 3 of 3. It is the
 * final step, with no next step, no header, no step counter and the Next button left to the flow.
 * Each getWidget call creates a fresh summary widget.
 */
package com.obnefen.r10k.gui.mixit.setpoint.assistsetpoint;

import android.content.res.Resources;

import com.soldarel.go.R;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction;

public class FeedbackSensorSummaryWrapper extends AssistWidgetAbstraction {

    public FeedbackSensorSummaryWrapper(GuiContext gc, String name, int id) {
        super(gc, name, id);

    }

    @Override
    public boolean isHeaderVisible() {
        return false;
    }

    @Override
    public AssistWidgetAbstraction getNextStep() {
        return null;
    }

    @Override
    public GuiWidget getWidget() {
        return new FeedbackSensorSummaryWidget(gc, name, id);
    }

    @Override
    public int widgetTitleResId(Resources res) {
        return R.string.title_choose_circuit_type;
    }

    @Override
    public boolean handlesNextButton() {
        return false;
    }

    /**
     * Always returns true, so the flow treats this summary as its end. Unlike the sensor 5
     * wrapper, it writes no value while answering.
     */
    @Override
    public boolean isLastWidget() {
        return true;

    }

    @Override
    public boolean isStepCounterVisible() {
        return false;
    }

    @Override
    public int widgetNumber() {
        return 3;
    }

    @Override
    public int totalNumberOfSteps() {
        return 3;
    }

}
