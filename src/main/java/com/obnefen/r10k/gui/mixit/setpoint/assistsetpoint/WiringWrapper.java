/*
 * Assist step that shows the wiring screen, creating a new WiringUI on each getWidget call. It
 * hides the header and leads to the setup summary.
 */
package com.obnefen.r10k.gui.mixit.setpoint.assistsetpoint;

import android.content.res.Resources;

import com.soldarel.go.R;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction;

public class WiringWrapper extends AssistWidgetAbstraction {
    public WiringWrapper(GuiContext gc, String name, int id) {
        super(gc, name, id);
    }

    @Override
    public GuiWidget getWidget() {
        return new WiringUI(gc, name, id);
    }

    @Override
    public AssistWidgetAbstraction getNextStep() {
        // Passing false makes the summary choose its rows by application area rather than by the
        // turn-on-heating path.
        return new SetupSummaryWrapper(gc, name, id, false);
    }

    @Override
    public boolean isHeaderVisible(){
        return false;
    }
    @Override
    public int widgetTitleResId(Resources resources) {
       return R.string.helptitle_assisted_setpoint_source;
    }
}
