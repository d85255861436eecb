/*
 * Wraps the message step shown before searching for other pumps. It is numbered as step 3 of 5 and
 * creates its widget lazily. On Next it forces radio as the channel and moves to the pump search
 * step.
 */
package com.obnefen.r10k.gui.assist.multipump;

import android.content.res.Resources;

import com.soldarel.go.R;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction;

public class SearchOtherPumpMsgWrapper extends AssistWidgetAbstraction {
    private SearchOtherPumpMsgWidget searchOtherPumpMsg;

    public SearchOtherPumpMsgWrapper(GuiContext gc, String name, int id) {
        super(gc, name, id);
    }

    @Override
    public int widgetNumber() {
        return 3;
    }

    @Override
    public int totalNumberOfSteps() {
        return 5;
    }

    @Override
    public GuiWidget getWidget() {
        if (searchOtherPumpMsg == null) {
            searchOtherPumpMsg = new SearchOtherPumpMsgWidget(gc, "", id);
        }
        return searchOtherPumpMsg;
    }

    @Override
    public int widgetTitleResId(Resources resources) {
        return R.string.assist_multipumpsetup_searchotherpumps_title;
    }

    @Override
    public AssistWidgetAbstraction getNextStep() {
        // Forces radio whatever was chosen earlier. The setup model must already be stored, since
        // getModel's result is used directly.
        MultiPumpSetupWidget.getModel(gc).setChannelIsRadio(true);
        return new SearchOtherPumpWrapper(gc, name, id);
    }
}
