/*
 * Assist step that shows a fixed message layout under the search-other-pumps title, with no
 * requests or state of its own.
 */
package com.obnefen.r10k.gui.assist.multipump;

import android.view.ViewGroup;

import com.soldarel.go.R;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.assist.AssistStep;

public class SearchOtherPumpMsgWidget extends AssistStep {


    public SearchOtherPumpMsgWidget(GuiContext gc, String name, int id) {
        super(gc, name, id);
    }

    @Override
    protected int getAssistTitleId() {
        return R.string.assist_multipumpsetup_searchotherpumps_title;
    }
    @Override
    public void showAsRootWidget(ViewGroup root) {
        // Does not call the superclass showAsRootWidget; it only inflates the message layout into
        // root.
        inflateViewGroup(R.layout.assist_multipump_msg, root);
    }
}
