/*
 * Lists the trip curve options for the chosen pump as radio rows sorted by value, and lets the
 * user check one. The option that matches the device's current value is preselected. Any selection
 * unchecks the other rows, reports true through NextDisability and writes the option value into
 * the delegate's shared map under the pump's trip curve URI.
 */
package com.obnefen.r10k.gui.motor_current;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.soldarel.go.R;
import com.obnefen.adobeanalytics.TrackerUtils;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.io.NextDisability;
import com.obnefen.r10k.ldm.LdmMeasure;
import com.obnefen.r10k.ldm.LdmOptionValue;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.LdmValues;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MotorProtectionScreen2UI extends GuiWidget {

    /**
     * Maps each row index to its radio button; indexes run from 0 without gaps, which the loop in
     * selectOption relies on.
     */
    private Map<Integer, RadioButton> checkViews = new HashMap<>();
    private LdmMeasure measured;
    private NextDisability INextDisable;
    private MotorProtectionGuiContextDelegate gcd;

    /**
     * @param title          the title
     * @param nextDisability enables or disables the next step
     */
    public MotorProtectionScreen2UI(GuiContext gc, String title, int titleLogLongResId, NextDisability nextDisability) {
        super(gc, title, titleLogLongResId);
        INextDisable = nextDisability;
        gcd = (MotorProtectionGuiContextDelegate) gc.getDelegate();
        TrackerUtils.getTrackerInstance().trackPage(title.toLowerCase() + "shown");
    }

    @Override
    public void showAsRootWidget(ViewGroup container) {
        super.showAsRootWidget(container);
        container.getContext();

        ViewGroup scrollable = super.makeScrollView(container);
        // Starts as false and stays false when there is no measurement or no options, since the
        // method then returns before building any rows.
        INextDisable.setNextDisability(false);
        LdmValues values = gc.getCurrentMeasurements();
        if (gcd.getHint().equals("motor1")) {
            measured = values.getMeasure(LdmUris.LCLCD_MOTOR_PROTECTION1_RECONFIG_TRIPCURVE);
        } else {
            measured = values.getMeasure(LdmUris.LCLCD_MOTOR_PROTECTION2_RECONFIG_TRIPCURVE);
        }

        if (measured == null) return;
        List<LdmOptionValue> availableOptions = measured.getAvailableOptions();
        if (availableOptions == null || availableOptions.isEmpty()) return;
        compare(availableOptions);
        ViewGroup layout;
        for (int i = 0; i < availableOptions.size(); i++) {
            final int position = i;
            final LdmOptionValue selectedOption = availableOptions.get(i);
            layout = inflateViewGroup(R.layout.cio_widget, scrollable);
            TextView titleTextView = (TextView) layout.findViewById(R.id.measure_title);
            final RadioButton rb = (RadioButton) layout.findViewById(R.id.measure_radio);
            titleTextView.setText(mapOptionValueToString(layout.getContext(), selectedOption));

            titleTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectOption(position, rb, selectedOption);
                }
            });
            rb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectOption(position, rb, selectedOption);
                }
            });
            // Preselects the row whose value equals the scaled measurement truncated to int, so
            // 2.7 matches option 2. This goes through selectOption, so it also records the
            // tracking event and fills the map; at that point only rows 0..i-1 are in checkViews,
            // and those are the ones unchecked.
            if (selectedOption != null && selectedOption.getValue() == (int) measured.getScaledValue()) {
                selectOption(i, rb, selectedOption);
            }
            checkViews.put(i, rb);
        }

    }

    /**
     * Unchecks every stored row before checking rb, so at most one row stays checked.
     */
    private void selectOption(int index, RadioButton rb, LdmOptionValue selectedOption) {
        for (int key = 0; key < checkViews.size(); key++) {
            RadioButton store = checkViews.get(key);
            store.setChecked(false);
        }
        INextDisable.setNextDisability(true);
        rb.setChecked(true);
        checkViews.put(index, rb);
        TrackerUtils.getTrackerInstance().trackEventsWithParamKeyValue("okClicked", "value", selectedOption.getName());

        // Stored as a float in the same map as the nominal current; Screen2Wrapper reads it back
        // to choose the next step.
        if (gcd.getHint().equals("motor1")) {
            gcd.getMotorUriKeyValue().put(LdmUris.LCLCD_MOTOR_PROTECTION1_TRIPCURVE.getUri(), (float) selectedOption.getValue());
        } else {
            gcd.getMotorUriKeyValue().put(LdmUris.LCLCD_MOTOR_PROTECTION2_TRIPCURVE.getUri(), (float) selectedOption.getValue());
        }
    }

    /**
     * Sorts in place by ascending value, so 3, 1, 2 becomes 1, 2, 3 and the row order does not
     * depend on the order the measure provides.
     */
    private void compare(List<LdmOptionValue> availableOptions) {
        Collections.sort(availableOptions, new Comparator<LdmOptionValue>() {
            @Override
            public int compare(LdmOptionValue o1, LdmOptionValue o2) {
                return o1.getValue() < o2.getValue() ? -1 : o1.getValue() > o2.getValue() ? 1 : 0;
            }
        });
    }

    @Override
    public App getAppKind() {
        return App.REMOTE;
    }
}
