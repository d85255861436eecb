/*
 * Wraps a SelectBusConnectionPumpWidget as an assist page for one selected pump. The constructor
 * builds the widget from the context, name, id, pump index and slave model. getWidget returns that
 * instance and rebuilds it from the same stored fields only when the reference is null. The page
 * title is the selected-pump string, the next button is hidden, and a next click returns false.
 */
package com.obnefen.r10k.gui.assist.multipump;

import android.content.res.Resources;

import com.soldarel.go.R;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction;

public class SelectBusConnectionPumpWrapper extends AssistWidgetAbstraction {

    private SelectBusConnectionPumpWidget selectBusConnectionPumpWidget;
    private final int selectedPump;
    private final SlavePumpModel slavePumpModel;

    public SelectBusConnectionPumpWrapper(GuiContext gc, String name, int id, int selectedPump, SlavePumpModel slavePumpModel) {
        super(gc, name, id);
        this.selectedPump = selectedPump;
        this.slavePumpModel = slavePumpModel;
        selectBusConnectionPumpWidget = new SelectBusConnectionPumpWidget(gc, name, id, selectedPump, slavePumpModel);
    }

    @Override
    public GuiWidget getWidget() {
        // The widget is rebuilt with the same pump index and model, so a recreated widget shows
        // the same pump.
        if(selectBusConnectionPumpWidget == null) {
            selectBusConnectionPumpWidget = new SelectBusConnectionPumpWidget(gc, name, id, selectedPump, slavePumpModel);
        }
        return selectBusConnectionPumpWidget;
    }

    @Override
    public int widgetTitleResId(Resources res) {
        return R.string.selected_pump;
    }

    @Override
    public boolean isNextButtonVisible() {
        return false;
    }

    @Override
    public boolean onNextClicked() {
        return false;
    }
}
