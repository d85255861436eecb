/*
 * Shows the report menu's connect screen, where a close icon finishes the widget. Two radio
 * targets each start a direct radio connect, and two IR targets each open IrConnectWidget. Every
 * connect target runs its action through whenDongleReady and records analytics first. The widget
 * reports the remote app kind and asks to be skipped when navigating back.
 */
package com.obnefen.r10k.gui;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.soldarel.go.R;
import com.obnefen.adobeanalytics.AdobeTracker;
import com.obnefen.r10k.R10kActionBar;

import java.util.Set;

public class MenuReportInfoMainWidget extends AbstractConnectWidget {
    private View radio;
    private View ir;
    private Button radio_button;
    private Button ir_button;
    private ImageView xButton;
    private ViewGroup reportinfo;

    public MenuReportInfoMainWidget(GuiContext gc, String name, int id) {
        super(gc, name, id);
    }

    @Override
    public R10kActionBar getActionBar(R10kActionBar actionBar) {
        actionBar.clear();
        return actionBar;
    }

    @Override
    public void showAsRootWidget(ViewGroup root) {
        // Unlike MainWidget, the superclass gets the unmodified root before the report layout is
        // inflated into it.
        super.showAsRootWidget(root);
        reportinfo = inflateViewGroup(R.layout.report_connectscreenwidget, root);

        // The row views are cast to LinearLayout but stored as plain View, since only click
        // listeners are set on them.
        radio = (LinearLayout) reportinfo.findViewById(R.id.connect_radio);

        ir = (LinearLayout) reportinfo.findViewById(R.id.connect_ir);

        radio_button = (Button) reportinfo.findViewById(R.id.radio_button);

        ir_button = (Button) reportinfo.findViewById(R.id.ir_button);

        xButton = (ImageView) reportinfo.findViewById(R.id.reports);
        xButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gc.widgetFinished();
            }

        });

        // The radio row and the radio button run the same action, so a change to one must be
        // mirrored in the other; the same holds for the IR pair.
        radio.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                whenDongleReady(() -> {
                    trackConnectEvent("Radio-Connect");
                    AdobeTracker.getInstance().trackAdobeConnectionType("radio");
                    startDirectConnect();
                });
            }

        });

        ir.setOnClickListener(view -> whenDongleReady(() -> {
            trackConnectEvent("IR");
            AdobeTracker.getInstance().trackAdobeConnectionType("ir");
            gc.enterGuiWidget(new IrConnectWidget(gc, "", getId()));
        }));

        radio_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                whenDongleReady(() -> {
                    trackConnectEvent("Radio-Connect");
                    AdobeTracker.getInstance().trackAdobeConnectionType("radio");
                    startDirectConnect();
                });
            }

        });

        ir_button.setOnClickListener(view -> whenDongleReady(() -> {
            trackConnectEvent("IR");
            AdobeTracker.getInstance().trackAdobeConnectionType("ir");
            gc.enterGuiWidget(new IrConnectWidget(gc, "", getId()));
        }));
    }


    @Override
    public App getAppKind() {
        return App.REMOTE;
    }

    /**
     * The implementer receives every captured bitmap together as one set.
     */
    public interface PictureAcquiredCallback {
        public void pictureTaken(Set<Bitmap> pictures);
    }

    @Override
    public boolean skipWidgetOnReturn() {
        return true;
    }
}
