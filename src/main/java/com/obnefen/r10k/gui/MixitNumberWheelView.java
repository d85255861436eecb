/*
 * Shows a wheel of whole-degree temperatures from 0 to 25 °C and writes the picked value back.
 * Widget id 1000 edits the Mixit temperature setpoint, and any other id edits the setback
 * temperature. The wheel index equals the degree value, so showAsRootWidget converts the current
 * value to an index and handleOkClicked converts the index back to a value for the matching URI.
 */
package com.obnefen.r10k.gui;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldarel.go.R;
import com.obnefen.r10k.ldm.LdmRequestSet;
import com.obnefen.r10k.ldm.LdmUri;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.LdmUtils;
import com.obnefen.r10k.ldm.LdmValue;
import com.obnefen.r10k.ldm.geni.GeniClass10ValueType;
import com.obnefen.r10k.ldm.geni.LCLCDClass10Data;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述: Mixit temperature setpoint / setback temperature wheel
 */
public class MixitNumberWheelView extends GuiWidget {
    private WheelView wheelView;
    private Button okButton;

    private List<String> options = new ArrayList<String>();
    private Context ctx;
    private int id = 0;
    private LdmUri URI = null;
    /**
     * String key mapped to the optional page title; a null or empty key leaves the title hidden.
     */
    private String Title = null;

    public MixitNumberWheelView(GuiContext gc, String name, int id) {
        super(gc, name, id);
        this.id = id;
    }

    public MixitNumberWheelView(GuiContext gc, String name, int id, String text) {
        super(gc, name, id);
        this.id = id;
        this.Title = text;
    }

    @Override
    public void onGainingFocus() {
        super.onGainingFocus();
        gc.updateActionBarTitle(name);
    }

    @Override
    public void showAsRootWidget(ViewGroup contentViewGroup) {
        super.showAsRootWidget(contentViewGroup);

        final ViewGroup baseWidget = inflateViewGroup(R.layout.mixit_num_wheel, contentViewGroup);
        ctx = baseWidget.getContext();
        // Set up wheel
        wheelView = new WheelView();
        if (!TextUtils.isEmpty(Title)) {
            TextView mViewPageTtile = (TextView) contentViewGroup.findViewById(R.id.wheelViewPageTitle);
            mViewPageTtile.setVisibility(View.VISIBLE);
            mViewPageTtile.setText(mapStringKeyToString(baseWidget.getContext(), Title));
        }

        int selected = 0;
        try {
            if (id == 1000) {// Mixit temperature setpoint
                URI = LdmUris.MIXIT_TEMPERATURE_SETPOINT;
                // The class-10 value is negated to get the index: a stored -20 selects index 20,
                // and handleOkClicked negates it back.
                selected = -(int) LCLCDClass10Data.getFloat(gc.getCurrentMeasurements(), URI, 0x04, 0x0);
            } else {// set back temperature
                URI = LdmUris.MIXIT_SETBACK_TEMP;
                selected = (int) gc.getCurrentMeasurements().getMeasure(URI).getScaledValue();
            }
        } catch (Exception e) {
            Log.e("Error", e.getMessage());
        }

        // Only a Mixit device fills the options; otherwise the adapter gets the initial empty
        // list.
        if (LdmUtils.isMixit(gc.getCurrentMeasurements())) {
            options = getOptionMixit();
        }
        WheelView.StringUntranslatedWheelWidgetAdapter adapt = new WheelView.StringUntranslatedWheelWidgetAdapter(baseWidget.getContext(), options);
        wheelView.setAdapter(adapt);
        inflateViewGroup(R.layout.wheelwidget, baseWidget);
        okButton = (Button) baseWidget.findViewById(R.id.general_ok_button);
        LinearLayout wheelViewParent = (LinearLayout) contentViewGroup.findViewById(R.id.wheelwidget_horizontal);
        wheelView.inflateInto(wheelViewParent, 240);
        wheelView.setSelectedItem(selected);
        okButton.setVisibility(View.VISIBLE);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleOkClicked();
            }
        });
    }

    private void handleOkClicked() {
        // The selected index is the degree value; for example, the row for 15 °C gives 15.
        float val = wheelView.getSelectedItemIndex();
        if (id == 1000) {// Mixit temperature setpoint

            val = -val;
            LdmRequestSet set = new LdmRequestSet();
            LdmValue value = gc.getCurrentMeasurements().getValue(URI);
            // The setpoint is sent only when the current value is a class-10 value type, by
            // updating that object and sending it whole; otherwise nothing is sent.
            if (value instanceof GeniClass10ValueType) {
                GeniClass10ValueType geniValue = (GeniClass10ValueType) value;
                geniValue.updateDataValueToParent(0x04, 0x0, (long) val, 0);
                set.setObject(URI, geniValue);
                set.setNoPiggyBackPoll(true);
                gc.sendRequestSetThenFinish(set);
            }
        } else {
            LdmRequestSet ldmRequestSet = new LdmRequestSet();
            // Setback sends the index directly as the scaled value.
            ldmRequestSet.setScaled(URI, val);
            ldmRequestSet.setNoPiggyBackPoll(true);
            gc.sendRequestSetThenFinish(ldmRequestSet);
        }
    }

    @Override
    public App getAppKind() {
        return App.REMOTE;
    }

    private List<String> getOptionMixit() {

        String ppmUnit = mapUnitString(ctx, mapStringKeyToString(ctx, "unit_degree_celsius"));
        List<String> phResult = new ArrayList<String>();
        // Builds 26 labels, 0 to 25 with the unit appended, so list index i is i degrees.
        for (int i = 0; i <= 25; i++) {
            phResult.add(i + ppmUnit);
        }
        return phResult;
    }
}
