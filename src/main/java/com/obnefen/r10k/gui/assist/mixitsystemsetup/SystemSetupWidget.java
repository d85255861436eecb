/*
 * Acts as the entry widget of the assisted setup. It appears as a list item that opens it, and
 * once shown as root it hands control to the first setup step. Two static fields hold state that
 * all steps share. setup_det collects each step's answers keyed by LdmUri, and SystemSummaryUI
 * reads them back at the end.
 */
package com.obnefen.r10k.gui.assist.mixitsystemsetup;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soldarel.go.R;
import com.obnefen.r10k.R10kActionBar;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.initialsetup.AbstractInitialSetupWidget;
import com.obnefen.r10k.ldm.LdmUri;

import java.util.HashMap;

public class SystemSetupWidget extends AbstractInitialSetupWidget {
    /**
     * Static, so the value passed to the most recent constructor call replaces any earlier one for
     * every reader.
     */
    public static boolean isInitialSetup = false;
    /**
     * This map is shared by every step and is never cleared here, so entries from an earlier run
     * stay until a step overwrites them.
     */
    public static HashMap<LdmUri, String> setup_det = new HashMap<LdmUri, String>();

    public SystemSetupWidget(GuiContext gc, String name, int id, boolean isInitialSetup) {
        super(gc, name, id);
        SystemSetupWidget.isInitialSetup = isInitialSetup;
    }

    @Override
    public void showAsRootWidget(ViewGroup rootLayout) {
        super.showAsRootWidget(rootLayout);
        // Starts the wizard chain right after the base root view exists.
        startNext(new SysSetupStepApplication1Wrapper(gc, name, id));
    }

    @Override
    public GuiWidget.App getAppKind() {
        return GuiWidget.App.REMOTE;
    }

    @Override
    public void showInListView(ViewGroup rootLayout) {

        Context ctx1 = rootLayout.getContext();
        listButton = inflateViewGroup(R.layout.measurewidget, rootLayout);

        // The same inflated view serves as both the list button and the help layout.
        helpListLayout = listButton;

        TextView title = listButton.findViewById(R.id.measure_title);

        setFormattedText(title, mapStringKeyToString(ctx1,
                "wn.Application"));

        listButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Entering this widget calls showAsRootWidget, which then starts the first step.
                gc.enterGuiWidget(SystemSetupWidget.this);

            }
        });

    }

    @Override
    public String getTopTitle(Context ctx) {
        return mapStringKeyToString(ctx,
                "assist.mixit.title");
    }

    @Override
    public R10kActionBar getActionBar(R10kActionBar defaultActionBar) {
        // Clears the shared bar in place and returns that same instance, leaving no actions on it.
        defaultActionBar.clear();
        return defaultActionBar;
    }

    @Override
    public boolean isVisibileInList() {
        return true;
    }
}
