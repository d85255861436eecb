/*
 * Holds a single BusConnectionChooserWidget built once in the constructor with the
 * CHOOSE_SLAVE_PUMP personality and the given slot, model and pump count. getWidget returns that
 * same instance. The Next button shows only when findPump is 2 or more, and pressing it opens the
 * confirmation page through the widget.
 */
package com.obnefen.r10k.gui.assist.multipump;

import android.content.res.Resources;

import com.soldarel.go.R;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction;

/**
 * Wrapper for {@link BusConnectionChooserWidget}.
 */
public class BusConnectionChooserWrapper extends AssistWidgetAbstraction {

    private final int selectedPump;
    private final SlavePumpModel slavePumpModel;
    private final int noOfPumps;
    private final BusConnectionChooserWidget busConnectionChooserWidget;

    public BusConnectionChooserWrapper(GuiContext gc, String name, int id, int findPump, SlavePumpModel slavePumpModel, int noOfPumps) {
        super(gc, name, id);
        this.selectedPump = findPump;
        this.slavePumpModel = slavePumpModel;
        this.noOfPumps = noOfPumps;
        this.busConnectionChooserWidget = new BusConnectionChooserWidget(BusConnectionChooserWidget.Personality.CHOOSE_SLAVE_PUMP,
                gc,
                name,
                id,
                selectedPump,
                slavePumpModel,
                noOfPumps
        );

    }

    @Override
    public int widgetTitleResId(Resources aResources) {
        return R.string.assist_multipumpsetup_selectpump_title;
    }


    @Override
    public GuiWidget getWidget() {
        return busConnectionChooserWidget;
    }

    @Override
    public boolean isNextButtonVisible() {
        // Example: findPump 1 hides Next, while 2, 3 or 4 show it.
        return (selectedPump < 2) ? false : true;
    }

    @Override
    public boolean onNextClicked() {
        busConnectionChooserWidget.showConfirmPage();
        // Navigation happens inside showConfirmPage. The false result goes back to the caller.
        return false;
    }
}
