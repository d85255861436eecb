/*
 * Last step for switching the multipump setup off, reached when none is chosen on the setup-type
 * page. It shows a SlaveChooserWidget in its deactivate personality and hides the next button
 * while claiming it, so only the widget can complete the step.
 */
package com.obnefen.r10k.gui.assist.multipump;

import android.content.res.Resources;

import com.soldarel.go.R;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction;

public class DeactivateMultipumpSetupWrapper extends AssistWidgetAbstraction {

    private SlaveChooserWidget slaveChooser;

    public DeactivateMultipumpSetupWrapper(final GuiContext gc, final String name, final int id) {
        super(gc, name, id);
        // The name and id pass through unchanged. ChooseSetupTypeWrapper creates this step with an
        // empty name and its own id plus 1000.
        this.slaveChooser = new SlaveChooserWidget(SlaveChooserWidget.Personality.DEACTIVATE_MULTIPUMP_SETUP, gc, name, id);
    }

    @Override
    public GuiWidget getWidget() {
        return this.slaveChooser;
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
        return R.string.assist_multipumpsetup_deactivate_confirm_title;
    }

}
