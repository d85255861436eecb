/*
 * A root settings screen with no action-bar items. Once shown, it logs a page view and wires four
 * buttons to the caps, personal information, remote and general settings screens. The four child
 * widgets are created once per showAsRootWidget call and reused by every click, so repeated clicks
 * open the same instances. Each click logs its own analytics event before entering its widget
 * through the shared GuiContext.
 */
package com.obnefen.r10k.gui;

import android.view.View;
import android.view.ViewGroup;

import com.soldarel.go.R;
import com.obnefen.adobeanalytics.TrackerUtils;
import com.obnefen.r10k.R10kActionBar;

/**
 * Settings menu leading to the caps, personal information, remote and general settings.
 */
public class R10kSettingsWidget extends GuiWidget {

    public R10kSettingsWidget(GuiContext gc, String id, int orderId) {
        super(gc, id, orderId);
    }

    @Override
    public R10kActionBar getActionBar(R10kActionBar defBar) {
        // Clearing the default bar leaves this screen without items that other widgets may have
        // put on it.
        defBar.clear();
        return defBar;
    }

    @Override
    public App getAppKind() {
        return App.GENERAL;
    }

    @Override
    public void onGainingFocus() {
        super.onGainingFocus();
    }

    /**
     * Inflates the "go_settings_widget" layout and attaches callbacks to the buttons.
     */
    @Override
    public void showAsRootWidget(ViewGroup rootLayout) {
        ViewGroup root = inflateViewGroup(R.layout.go_settings_widget, rootLayout);
        // The inflated group, not rootLayout, is passed up, so the findViewById calls below search
        // the settings layout.
        super.showAsRootWidget(root);

        // Logged each time the screen is built, before any button is wired.
        TrackerUtils.getTrackerInstance().trackPageWithParamKeyValue("settingsShown", "widgetName", "slideInMenu");

        // Order ids are derived from this widget's id with fixed offsets of 10, 100 and 1000.
        final RemoteSettingsWidget remote_settings = new RemoteSettingsWidget(gc, "Settings", 100 + getId());
        final UserInfoWidget user_info = new UserInfoWidget(gc, "personal.information", 10 + getId());
        final CapsSettingsWidget caps_settings = new CapsSettingsWidget(gc, "Settings", 1000 + getId());
        final GeneralSettingsWidget general_settings = new GeneralSettingsWidget(gc, "Settings", 1000 + getId());

        root.findViewById(R.id.go_settings_caps_settings_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackerUtils.getTrackerInstance().trackEventsWithParamKeyValue("productsClicked", "widgetName", "slideInMenuSettings");
                gc.enterGuiWidget(caps_settings);
            }
        });

        root.findViewById(R.id.go_settings_personal_info_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackerUtils.getTrackerInstance().trackEventsWithParamKeyValue("personalInfoClicked", "widgetName", "slideInMenuSettings");
                gc.enterGuiWidget(user_info);
            }
        });
        root.findViewById(R.id.go_settings_remote_settings_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackerUtils.getTrackerInstance().trackEventsWithParamKeyValue("remoteClicked", "widgetName", "slideInMenuSettings");
                gc.enterGuiWidget(remote_settings);
            }
        });
        root.findViewById(R.id.go_settings_general_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackerUtils.getTrackerInstance().trackEventsWithParamKeyValue("generalClicked", "widgetName", "slideInMenuSettings");
                gc.enterGuiWidget(general_settings);
            }
        });
    }
}
