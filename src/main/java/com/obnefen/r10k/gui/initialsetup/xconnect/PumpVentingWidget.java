/*
 * Shows the pump venting intro screen with Cancel and Start actions. Cancel finishes the widget.
 * Start hands the view's context to a new PumpVentingHelper and runs its alarm, warning and
 * operating mode checks with the pumpVenting flag, so a completed start finishes two widgets.
 * Analytics events and the page view are logged only when the current measurements are recognised
 * as XConnect.
 */
package com.obnefen.r10k.gui.initialsetup.xconnect;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soldarel.go.R;
import com.obnefen.adobeanalytics.TrackerUtils;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.mixit.util.Utils;
import com.obnefen.r10k.ldm.LdmUtils;

public class PumpVentingWidget extends GuiWidget {

    private final GuiContext gc;
    /**
     * Set from the root layout when the screen is shown, and read later by the Start click.
     */
    private Context context;
    private static final String pumpVenting = "pumpVenting";

    public PumpVentingWidget(GuiContext gc, String title, int iconResourceId) {
        super(gc, title, iconResourceId);
        this.gc = gc;
    }

    @Override
    public App getAppKind() {
        return App.REMOTE;
    }

    @Override
    public void showAsRootWidget(ViewGroup rootLayout) {
        super.showAsRootWidget(rootLayout);
        context = rootLayout.getContext();
        inflateViewGroup(R.layout.pumpventing, rootLayout);

        // Looked up on rootLayout, since the layout is inflated into it.
        TextView tvCancel = (TextView) rootLayout.findViewById(R.id.tv_pumpVentCancel);
        TextView tvStart = (TextView) rootLayout.findViewById(R.id.tv_pumpVentStart);

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (LdmUtils.isXConnect(gc.getCurrentMeasurements())) {
                    TrackerUtils.getTrackerInstance().trackEventsWithParamKeyValue("cancelClicked", "widgetName", Utils.toCamelCase(name));
                }
                gc.widgetFinished();
            }
        });
        tvStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (LdmUtils.isXConnect(gc.getCurrentMeasurements())) {
                    TrackerUtils.getTrackerInstance().trackEventsWithParamKeyValue("startClicked", "widgetName", Utils.toCamelCase(name));
                }
                // A fresh helper is made for each tap; it keeps no state beyond the GuiContext.
                new PumpVentingHelper(gc).checkAlarmWarning(context, pumpVenting);
            }
        });

        if (LdmUtils.isXConnect(gc.getCurrentMeasurements())) {
            TrackerUtils.getTrackerInstance().trackPage("pumpVendingShown");
        }
    }

    @Override
    public boolean isDynamicName() {
        return true;
    }

}
