/*
 * Final wizard page that shows a SlaveChooserWidget in its confirm-setup personality. It handles
 * the next button itself, hides it and reports itself as the last step, so any further progress
 * depends on the widget.
 */
package com.obnefen.r10k.gui.assist.multipump;

import android.content.res.Resources;

import com.soldarel.go.R;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction;

/**
 * Logic for updating the settings on the slave when you're in the process of doing an assisted multipump setup.
 */
public class ConfirmSlaveSelectionWrapper extends AssistWidgetAbstraction {


    private SlaveChooserWidget confirmSlaveSelection;

    public ConfirmSlaveSelectionWrapper(GuiContext gc, String name, int id) {
        super(gc, name, id);
        // The widget gets an empty name; the id is shared with the wrapper.
        confirmSlaveSelection = new SlaveChooserWidget(SlaveChooserWidget.Personality.CONFIRM_MULTIPUMP_SETUP, gc, "", id);
    }

    @Override
    public GuiWidget getWidget() {
        return confirmSlaveSelection;
    }

    @Override
    public boolean handlesNextButton() {
        return true;
    }

    @Override
    public boolean isLastWidget() {
        return true;
    }

    @Override
    public boolean isNextButtonVisible() {
        return false;
    }




    @Override
    public int widgetTitleResId(Resources res) {
        return R.string.assist_multipumpsetup_confirm_title;
    }
}
