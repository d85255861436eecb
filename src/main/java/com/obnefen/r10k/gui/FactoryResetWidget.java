/*
 * Shows the factory reset screen with one button; pressing it tracks the click and opens the
 * confirmation dialog that sends the reset. The page view is tracked each time the screen is shown
 * as root.
 */
package com.obnefen.r10k.gui;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.Button;

import com.soldarel.go.R;
import com.obnefen.adobeanalytics.TrackerUtils;

public class FactoryResetWidget extends GuiWidget {

    private final GuiContext gc;
    Context context;

    public FactoryResetWidget(GuiContext gc, String widgetName, int indentation) {
        super(gc, widgetName, indentation);
        this.gc = gc;
    }

    @Override
    public App getAppKind() {
        return App.REMOTE;
    }

    @Override
    public void showAsRootWidget(ViewGroup rootLayout) {
        ViewGroup viewGroup = inflateViewGroup(R.layout.factory_reset_widget, rootLayout);
        // The context is kept in a field so the click lambda can build the dialog with it later.
        context = viewGroup.getContext();
        Button button = viewGroup.findViewById(R.id.factory_reset_button);
        button.setOnClickListener(v -> {
            TrackerUtils.getTrackerInstance().trackEvent("resetUserSettingsToFactoryClicked");
            new FactoryResetDialog(context, gc).show();
        });
        TrackerUtils.getTrackerInstance().trackPage("userSettingsResetShown");
    }

    @Override
    public boolean isDynamicName() {
        return true;
    }
}
