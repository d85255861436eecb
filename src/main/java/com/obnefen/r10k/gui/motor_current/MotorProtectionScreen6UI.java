/*
 * Lets the user enter a pump's motor-protection cool-down time in minutes on a numeric keyboard,
 * for the pump chosen by the delegate's hint. On display it reads the reconfiguration cool-down in
 * seconds and stores that raw value in the shared URI-to-value map. It shows that value rounded up
 * to minutes, between labels 0 and 128. The keyboard's OK handler converts the entry back to
 * seconds under the same map key, so later steps read seconds. The KeyboardVisibility and
 * NextDisability callbacks from the wrapper tell the host when to show the keyboard and whether
 * Next may be used.
 */
package com.obnefen.r10k.gui.motor_current;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.soldarel.go.R;
import com.obnefen.adobeanalytics.TrackerUtils;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.KeyboardManager;
import com.obnefen.r10k.gui.KeyboardNumericView;
import com.obnefen.r10k.gui.R10kEditText;
import com.obnefen.r10k.gui.io.IOEnumValues;
import com.obnefen.r10k.gui.io.KeyboardVisibility;
import com.obnefen.r10k.gui.io.NextDisability;
import com.obnefen.r10k.ldm.LdmMeasure;
import com.obnefen.r10k.ldm.LdmUri;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.impl.LdmUriImpl;

import java.text.DecimalFormat;

public class MotorProtectionScreen6UI extends GuiWidget implements IOEnumValues {
    /**
     * The cool-down as shown to the user, in whole minutes.
     */
    private float time;
    private NextDisability INextDisable;
    private KeyboardVisibility IKeyborad;
    /**
     * Formats the displayed numbers and parses keyboard input. Its fraction digits come from the
     * measure's display settings, or are zero when there is no measure.
     */
    private DecimalFormat df = new DecimalFormat();
    private MotorProtectionGuiContextDelegate gcd;

    public MotorProtectionScreen6UI(GuiContext gc, String name, int id, KeyboardVisibility IKeyboard, NextDisability INextDisable) {
        // The title passed to the base class is fixed; the name argument is used only for page
        // tracking.
        super(gc, "Cool down time", id);
        this.INextDisable = INextDisable;
        this.IKeyborad = IKeyboard;
        TrackerUtils.getTrackerInstance().trackPage(name.toLowerCase() + "shown");
        gcd = (MotorProtectionGuiContextDelegate) gc.getDelegate();
    }

    @Override
    public void showAsRootWidget(ViewGroup rootLayout) {
        super.showAsRootWidget(rootLayout);

        rootLayout.getContext();

        ViewGroup scrollView = super.makeScrollView(rootLayout);
        gc.updateActionBar();

        ViewGroup inflate = inflateViewGroup(R.layout.numbers_widget, scrollView);


        Button Ok = (Button) inflate.findViewById(R.id.general_ok_button);
        Ok.setVisibility(View.GONE);

        ViewGroup contentView = (ViewGroup) inflate.findViewById(R.id.numbers_widget_number_frame);
        inflateViewGroup(R.layout.numbers_1number_fragment, contentView);

        LdmUri _max;

        // The stored cool down time is in seconds; it is shown in whole minutes, rounded up
        if (gcd.getHint().equals("motor1")) {
            _max = LdmUris.LCLCD_MOTOR_PROTECTION1_RECONFIG_COOL_DOWN;

            float time_ = getNominalPumpCurrent(_max.getUri());
            // Example: 150 s gives (int)2.5 = 2, and 150 % 60 = 30 > 0 adds one, so 3 min. With no
            // measure time_ is -1: the division truncates to 0 and -1 % 60 is -1, so time stays 0.
            this.time = (int) (time_ / 60);
            boolean isRemaining = (int) time_ % 60 > 0;
            if (isRemaining) {
                this.time = this.time + 1;
            }
            // The raw seconds, or -1 without a measure, are stored before any edit, so the map
            // holds a value even if OK is never pressed.
            gcd.getMotorUriKeyValue().put(LdmUris.LCLCD_MOTOR_PROTECTION1_COOL_DOWN.getUri(), time_);
        } else {

            _max = LdmUris.LCLCD_MOTOR_PROTECTION2_RECONFIG_COOL_DOWN;
            float time_ = getNominalPumpCurrent(_max.getUri());
            this.time = (int) (time_ / 60);
            boolean isRemaining = (int) time_ % 60 > 0;
            if (isRemaining) {
                this.time = this.time + 1;
            }
            gcd.getMotorUriKeyValue().put(LdmUris.LCLCD_MOTOR_PROTECTION2_COOL_DOWN.getUri(), time_);
        }


        ViewGroup ValueNumber_unit = (ViewGroup) contentView.findViewById(R.id.numbers_left);

        LdmMeasure measure = gc.getCurrentMeasurements().getMeasure(_max);


        final TextView Value = (TextView) ValueNumber_unit.findViewById(R.id.numbers_unit);
        if (measure != null) {
            df.setMaximumFractionDigits(measure.getDisplayMeasurement().getMaximumFractionDigits());
            df.setMinimumFractionDigits(measure.getDisplayMeasurement().getMaximumFractionDigits());
            df.setGroupingUsed(false);
        } else {
            df.setMaximumFractionDigits(0);
            df.setMinimumFractionDigits(0);
            df.setGroupingUsed(false);
        }
        // The unit label is always minutes, whatever unit the measure carries, because the value
        // shown has been converted.
        Value.setText("min");

        final R10kEditText textView = (R10kEditText) ValueNumber_unit.findViewById(R.id.numbers_value);


        // Tapping the field attaches the keyboard and disables Next until a successful OK stores a
        // value.
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gc.getKeyboardManager().attachToTextView(textView.getTextView());
                IKeyborad.setKeyboardVisible(true);
                INextDisable.setNextDisability(false);

            }
        });

        TextView MinTextView = (TextView) ValueNumber_unit.findViewById(R.id.numbers_value_min);
        TextView MaxTextView = (TextView) ValueNumber_unit.findViewById(R.id.numbers_value_max);

        MinTextView.setText(df.format(0));

        MaxTextView.setText(df.format(128));

        // Sets the starting Next state: enabled when the minute value lies within 0..128
        // inclusive. The no-measure case gives 0, so it is enabled.
        if (0 <= (int) this.time && 128 >= (int) this.time) {
            INextDisable.setNextDisability(true);
        } else {
            INextDisable.setNextDisability(false);
        }

        gc.getKeyboardManager().setActiveKeyboard(KeyboardManager.Type.NUMERIC_KEYBOARD);
        KeyboardNumericView activeKeyboard = gc.getKeyboardManager().getKeyboard();

        // If parsing fails, nothing is stored and the keyboard stays open. This handler does no
        // range check of its own.
        activeKeyboard.setOnOkay(() -> {
            float temp = 0;
            String valueString = textView.getTextView().getText().toString();
            try {

                // Entering 2 yields 2 here, and that is stored below as 120.
                temp = parseDecimalValue(valueString, df);


            } catch (Exception e) {
                Log.e("Error", e.getMessage());
                return;
            }


            // Entered minutes are stored as seconds
            float tempResponseDelayVTime = temp * 60;

            if (gcd.getHint().equals("motor1")) {
                gcd.getMotorUriKeyValue().put(LdmUris.LCLCD_MOTOR_PROTECTION1_COOL_DOWN.getUri(), tempResponseDelayVTime);
            } else {

                gcd.getMotorUriKeyValue().put(LdmUris.LCLCD_MOTOR_PROTECTION2_COOL_DOWN.getUri(), tempResponseDelayVTime);
            }


            // The keyboard is hidden and Next enabled only after a successful parse and store.
            gc.getKeyboardManager().hideKeyboard();
            IKeyborad.setKeyboardVisible(false);

            INextDisable.setNextDisability(true);

        });


        LdmMeasure measure1 = gc.getCurrentMeasurements().getMeasure(_max);
        double min = 0d, max = 128d;

        // Same bounds as the min and max labels shown above.
        activeKeyboard.setMin(min);
        activeKeyboard.setMax(max);
        if (measure1 != null) {
            activeKeyboard.originalMeasure(textView.getTextView(), measure1.getDisplayMeasurement(), true);
        }
        // The field shows the rounded minutes formatted by df; for example 3 with zero fraction
        // digits shows "3".
        textView.setText(df.format(this.time));



    }

    @Override
    public App getAppKind() {

        return App.REMOTE;
    }

    @Override
    public void onLoosingFocus() {
        super.onLoosingFocus();
        gc.updateActionBar();

        // Detaches the keyboard and reports it hidden, so it does not stay up after leaving the
        // step.
        gc.getKeyboardManager().detach();
        IKeyborad.setKeyboardVisible(false);
    }

    @Override
    public void onGainingFocus() {
        super.onGainingFocus();
        gc.updateActionBar();
    }

    /**
     * Returns the current scaled value for the URI string, or -1 when no measure exists. Here it
     * is called with the cool-down URIs, so the value is in seconds.
     */
    private float getNominalPumpCurrent(String URI) {
        LdmUriImpl _nominalPumpCurrent = new LdmUriImpl(URI);
        LdmMeasure measure = gc.getCurrentMeasurements().getMeasure(_nominalPumpCurrent);
        if (measure != null) {
            return (float) measure.getScaledValue();
        }
        return -1;
    }
}
