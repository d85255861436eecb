/*
 * Holds one report's JSON, as built by ArchiveReportWidget, and shows a screen whose button opens
 * that JSON in a MenuJSONReportView. A click does nothing when the JSON is null.
 */
package com.obnefen.archive;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.soldarel.go.R;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.report.MenuJSONReportView;

import org.json.JSONObject;

public class SelectedConfigurationFileWidget extends GuiWidget {
    /**
     * Kept as the reference passed in, so changes made elsewhere to the same object show up here.
     */
    private JSONObject jsonViewDetail;

    public SelectedConfigurationFileWidget(GuiContext gc, String callerName, int callerWidgetId, JSONObject json) {
        super(gc, callerName, callerWidgetId);
        jsonViewDetail = json;
    }

    @Override
    public App getAppKind() {
        return App.REMOTE;
    }

    @Override
    public void showAsRootWidget(ViewGroup ll) {
        super.showAsRootWidget(ll);
        ViewGroup vg = inflateViewGroup(R.layout.selected_configuration_file, ll);
        Button viewalldetails = vg.findViewById(R.id.viewalldetails);
        viewalldetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (jsonViewDetail != null) {
                    MenuJSONReportView screenView = new MenuJSONReportView(
                            gc,
                            "Report",
                            1001251,
                            jsonViewDetail
                    );
                    gc.enterGuiWidget(screenView);
                }
            }
        });
    }

    @Override
    public boolean isDynamicName() {
        return true;
    }
}
