/*
 * Menu screen with two entries: editing the profile and browsing archived reports. On display it
 * stores null as the selected image path, then wires each entry to build and push its widget on
 * click.
 */
package com.obnefen.archive;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.soldarel.go.R;
import com.obnefen.azure.AzureLoginProcess;
import com.obnefen.r10k.R10kActionBar;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.ReportSharedPreferences;

public class MySoldarelCloudWidget extends GuiWidget {
    private final ReportSharedPreferences selectedPreferences = new ReportSharedPreferences();

    public MySoldarelCloudWidget(GuiContext gc, String callerName, int callerWidgetId) {
        super(gc, callerName, callerWidgetId);
    }

    @Override
    public App getAppKind() {
        return App.REMOTE;
    }

    @Override
    public R10kActionBar getActionBar(R10kActionBar defBar) {
        defBar.clear();
        return defBar;
    }

    @Override
    public void showAsRootWidget(ViewGroup ll) {
        super.showAsRootWidget(ll);
        final Context context = ll.getContext();
        // Runs before either child screen opens, so EditProfileWidget reads whatever value this
        // leaves stored.
        selectedPreferences.storeImageselectedUri(context, null);
        ViewGroup vg = inflateViewGroup(R.layout.my_soldarel_cloud, ll);
        RelativeLayout editProfile = vg.findViewById(R.id.edit_profile);
        editProfile.setClickable(true);
        RelativeLayout archiveReports = vg.findViewById(R.id.archive_report);
        archiveReports.setClickable(true);


        editProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fetched on each click with this screen's context and GUI context.
                AzureLoginProcess mLoginProcess = AzureLoginProcess.getInstance(context, gc);
                EditProfileWidget editProfileWidget = new EditProfileWidget(
                        gc,
                        "Edit profile",
                        getId(),
                        mLoginProcess
                );
                gc.enterGuiWidget(editProfileWidget);
            }
        });

        archiveReports.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArchiveReportWidget reportsWidget = new ArchiveReportWidget(
                        gc,
                        "Config files",
                        getId() + 1
                );
                gc.enterGuiWidget(reportsWidget);
            }
        });
    }

    @Override
    public boolean isDynamicName() {return true;}
}
