package com.obnefen.r10k.gui.assist.multipump;

import android.content.res.Resources;

import com.soldarel.go.R;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction;

/**
 * Contains logic that gets invoked after the Choose Setup Type wrapper - the one that determines
 * what kind of multipump setup you want. This wrapper asks what slave you want and shows the
 * confirm page when next is clicked.
 */
public class ChooseSlaveWrapper extends AssistWidgetAbstraction {

    /**
     * A single SlaveChooserWidget in CHOOSE_SLAVE_PUMP mode serves both the selection page and the
     * confirm page.
     */
    private final SlaveChooserWidget slaveChooser;

    public ChooseSlaveWrapper(final GuiContext gc, final String name, final int id) {
        super(gc, name, id);
        this.slaveChooser = new SlaveChooserWidget(SlaveChooserWidget.Personality.CHOOSE_SLAVE_PUMP, gc, name, id);
    }

    @Override
    public GuiWidget getWidget() {
        return this.slaveChooser;
    }

    @Override
    public boolean onNextClicked() {
        // Next switches the same widget to its confirm page and returns false.
        this.slaveChooser.showConfirmPage();
        return false;
    }

    @Override
    public int widgetTitleResId(final Resources res) {
        return R.string.assist_multipumpsetup_selectpump_title;
    }
}
