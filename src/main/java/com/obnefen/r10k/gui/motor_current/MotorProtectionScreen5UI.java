/*
 * Shows the fifth motor-protection setup screen: a phase/neutral wiring picture, then one titled
 * toggle row for each constant of Units. The constructor takes the shared motor-protection
 * delegate and records a page view, and showAsRootWidget builds the views. getselectedOption reads
 * a stored option from the delegate's URI-to-value map.
 */
package com.obnefen.r10k.gui.motor_current;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.soldarel.go.R;
import com.obnefen.adobeanalytics.TrackerUtils;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;

import java.util.Map;

public class MotorProtectionScreen5UI extends GuiWidget {

    /**
     * Each constant's name is used as a string key, and its text titles one toggle row, so adding
     * a constant adds a row in declaration order.
     */
    private enum Units {
        lclcd_attach_cables_terminals,
    }

    private ImageView image;
    private MotorProtectionGuiContextDelegate gcd;
    private int overHeatValue;


    public MotorProtectionScreen5UI(GuiContext gc, String name, int id) {
        super(gc, name, id);

        // The context's delegate must be a MotorProtectionGuiContextDelegate; any other type fails
        // this cast during construction.
        gcd = (MotorProtectionGuiContextDelegate) gc.getDelegate();

        TrackerUtils.getTrackerInstance().trackPage(name.toLowerCase() + "shown");
    }

    @Override
    public void showAsRootWidget(ViewGroup rootLayout) {

        super.showAsRootWidget(rootLayout);

        Context context = rootLayout.getContext();

        // The picture layout is inflated first, so the toggle rows added by the loop below appear
        // after it in the scroll view.
        ViewGroup scroll = super.makeScrollView(rootLayout);
        ViewGroup lin = inflateViewGroup(R.layout.initialsetup_widget, scroll);

        image = (ImageView) lin.findViewById(R.id.r10k_image_1);
        image.setImageResource(R.drawable.lclcd_phase_neutral);

        for (int i = 0; i < Units.values().length; i++) {
            inflateIOCategory(scroll, context, Units.values()[i].name(), i);
        }
    }

    /**
     * Inflates one measure_toggle_switch row into the scroll view, titles it with the text mapped
     * from the category key and makes its switch visible.
     */
    private void inflateIOCategory(ViewGroup rootLayout, final Context context, final String a_category, int i) {

        ViewGroup th = inflateViewGroup(R.layout.measure_toggle_switch, rootLayout);

        TextView titleTextView = (TextView) th.findViewById(R.id.measure_title);

        String text = mapStringKeyToString(context, a_category);

        titleTextView.setText(text);

        final ToggleButton toggle = (ToggleButton) th.findViewById(R.id.measure_switch);
        toggle.setVisibility(View.VISIBLE);
        toggle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {


            }
        });


    }

    @Override
    public App getAppKind() {
        return App.REMOTE;
    }

    @Override
    public void onGainingFocus() {
        // The action bar is refreshed before the base class handles the focus change, both here
        // and in onLoosingFocus.
        gc.updateActionBar();
        super.onGainingFocus();

    }

    @Override
    public void onLoosingFocus() {
        gc.updateActionBar();
        super.onLoosingFocus();

    }

    /**
     * Returns the map value stored under exactly _uri_key, truncated to int. A missing key or a
     * stored -1 yields 0; for example a stored 7.0 returns 7.
     */
    public int getselectedOption(MotorProtectionGuiContextDelegate _gcd, String _uri_key) {
        for (Map.Entry<String, Float> entry : _gcd.getMotorUriKeyValue().entrySet()) {
            if (entry.getKey().toString().equals(_uri_key)) {
                if (!TextUtils.isEmpty(entry.getKey())) {
                    if (entry.getValue() != -1) {

                        return entry.getValue().intValue();
                    }
                }
            }
        }
        return 0;
    }
}
