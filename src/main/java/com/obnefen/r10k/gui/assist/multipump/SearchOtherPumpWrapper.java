/*
 * Wraps the other-pump selection widget as an assist step titled with the selected-pump string,
 * with its Next button hidden.
 */
package com.obnefen.r10k.gui.assist.multipump;

import android.content.res.Resources;

import com.soldarel.go.R;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction;

public class SearchOtherPumpWrapper extends AssistWidgetAbstraction {

    private SelectOtherPumpWidget selectOtherPumpWidget;

    public SearchOtherPumpWrapper(GuiContext gc, String name, int moduleId) {
        super(gc, name, moduleId);
        // The widget is built here with the id the superclass has set, so getWidget normally
        // returns this instance.
        selectOtherPumpWidget = new SelectOtherPumpWidget(gc, name, id);

    }

    @Override
    public GuiWidget getWidget() {
        if (selectOtherPumpWidget == null) {
            selectOtherPumpWidget = new SelectOtherPumpWidget(gc, name, id);
        }
        return selectOtherPumpWidget;
    }

    @Override
    public int widgetTitleResId(Resources resources) {
        return R.string.selected_pump;
    }


    /**
     * Hides the Next button for this step.
     */
    @Override
    public boolean isNextButtonVisible() {
        return false;
    }
}
