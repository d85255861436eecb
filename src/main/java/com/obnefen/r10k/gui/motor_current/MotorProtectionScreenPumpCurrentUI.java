/*
 * Lets the user enter a pump's nominal current, for the pump chosen by the delegate's hint, within
 * 0.1 to 30. On display it reads the reconfiguration pump-current measure, copies its scaled value
 * (or -1) into the shared URI-to-value map under the pump-current key, and shows the measure's
 * value and unit or a fallback. The keyboard's OK handler parses the entry and stores it under the
 * same key. It enables Next only for values in range, and callbacks handed in by the wrapper
 * report keyboard visibility and the Next state.
 */
package com.obnefen.r10k.gui.motor_current;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.soldarel.go.R;
import com.obnefen.r10k.R10KApplication;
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

public class MotorProtectionScreenPumpCurrentUI extends GuiWidget implements IOEnumValues {
    private NextDisability INextDisable;
    private KeyboardVisibility IKeyborad;
    /**
     * Used both to format the labels and the field and to parse input. Its fraction digits come
     * from the measure, or are one in the fallback.
     */
    private DecimalFormat df = new DecimalFormat();
    private MotorProtectionGuiContextDelegate gcd;

    public MotorProtectionScreenPumpCurrentUI(GuiContext gc, String name, int id, KeyboardVisibility IKeyboard, NextDisability INextDisable) {
        super(gc, name, id);
        this.INextDisable = INextDisable;
        this.IKeyborad = IKeyboard;
        gcd = (MotorProtectionGuiContextDelegate) gc.getDelegate();

    }

    @Override
    public void showAsRootWidget(ViewGroup rootLayout) {
        super.showAsRootWidget(rootLayout);

        rootLayout.getContext();

        ViewGroup scrollView = super.makeScrollView(rootLayout);


        ViewGroup inflate = inflateViewGroup(R.layout.numbers_widget, scrollView);

        Button Ok = (Button) inflate.findViewById(R.id.general_ok_button);
        Ok.setVisibility(View.GONE);

        ViewGroup contentView = (ViewGroup) inflate.findViewById(R.id.numbers_widget_number_frame);
        inflateViewGroup(R.layout.numbers_1number_fragment, contentView);

        ViewGroup ValueNumber_unit = (ViewGroup) contentView.findViewById(R.id.numbers_left);


        LdmUri _max;
        LdmMeasure measure;
        float _overload1;
        if (gcd.getHint().equals("motor1")) {
            _max = LdmUris.LCLCD_MOTOR_PROTECTION1_RECONFIG_PUMP_CURRENT;
            _overload1 = getNominalPumpCurrent(_max.getUri());
            // Seeding the map here means later steps find a value even if OK is never pressed.
            gcd.getMotorUriKeyValue().put(LdmUris.LCLCD_MOTOR_PROTECTION_PUMP1_PUMP_CURRENT.getUri(), _overload1);
        } else {

            _max = LdmUris.LCLCD_MOTOR_PROTECTION2_RECONFIG_PUMP_CURRENT;
            _overload1 = getNominalPumpCurrent(_max.getUri());
            gcd.getMotorUriKeyValue().put(LdmUris.LCLCD_MOTOR_PROTECTION_PUMP2_PUMP_CURRENT.getUri(), _overload1);
        }
        final R10kEditText textView = (R10kEditText) ValueNumber_unit.findViewById(R.id.numbers_value);

        final TextView Value = (TextView) ValueNumber_unit.findViewById(R.id.numbers_unit);
        measure = gc.getCurrentMeasurements().getMeasure(_max);
        if (measure != null) {
            Value.setText(measure.getDisplayMeasurement().displayUnit());
            textView.setText(measure.getDisplayMeasurement().displayValue());
            // Minimum and maximum fraction digits are both set to the display's maximum, so values
            // always show that many decimals; with one digit, 5 shows "5.0".
            df.setMaximumFractionDigits(measure.getDisplayMeasurement().getMaximumFractionDigits());
            df.setMinimumFractionDigits(measure.getDisplayMeasurement().getMaximumFractionDigits());
            df.setGroupingUsed(false);
        } else {
            // Fallback: the ampere unit, text "0.1" and one fixed decimal. The map still holds
            // -1, so Next stays disabled until OK is pressed.
            Value.setText("A");
            textView.setText("0.1");
            df.setMaximumFractionDigits(1);
            df.setMinimumFractionDigits(1);
            df.setGroupingUsed(false);
        }
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gc.getKeyboardManager().attachToTextView(textView.getTextView());
                IKeyborad.setKeyboardVisible(true);

            }
        });

        TextView MinTextView = (TextView) ValueNumber_unit.findViewById(R.id.numbers_value_min);
        TextView MaxTextView = (TextView) ValueNumber_unit.findViewById(R.id.numbers_value_max);

        // With one fraction digit the labels read "0.1" and "30.0".
        MinTextView.setText(df.format(0.1f));

        MaxTextView.setText(df.format(30f));

        gc.getKeyboardManager().setActiveKeyboard(KeyboardManager.Type.NUMERIC_KEYBOARD);
        KeyboardNumericView activeKeyboard = gc.getKeyboardManager().getKeyboard();
        activeKeyboard.setOnOkay(() -> {

            float x = 0;
            String valueString = textView.getTextView().getText().toString();
            try {

                // On success the field is rewritten with df; for example 12.34 with one fraction
                // digit shows "12.3", while the parsed value itself is what gets stored.
                x = parseDecimalValue(valueString, df);
                textView.setText(df.format(x));


            } catch (Exception e) {
                // If parsing fails, x stays 0. It is still stored below and, being under 0.1,
                // leaves Next disabled.
                Log.e("Error", e.getMessage());
            }


            if (gcd.getHint().equals("motor1")) {

                gcd.getMotorUriKeyValue().put(LdmUris.LCLCD_MOTOR_PROTECTION_PUMP1_PUMP_CURRENT.getUri(), x);
            } else {

                gcd.getMotorUriKeyValue().put(LdmUris.LCLCD_MOTOR_PROTECTION_PUMP2_PUMP_CURRENT.getUri(), x);
            }


            gc.getKeyboardManager().hideKeyboard();
            IKeyborad.setKeyboardVisible(false);
            // The range is inclusive: 0.1 and 30 enable Next, while 0.05 or 30.1 disable it.
            if (0.1f <= x && 30f >= x) {
                INextDisable.setNextDisability(true);
            } else {
                INextDisable.setNextDisability(false);
            }
        });

        // Float.toString(0.1f) is "0.1", so the bound becomes the double 0.1 rather than the
        // widened float 0.10000000149011612.
        activeKeyboard.setMin(Double.parseDouble(Float.toString(0.1f)));
        activeKeyboard.setMax(Double.parseDouble(Float.toString(30f)));


        // Sets the starting Next state from the value just stored in the map, using the same
        // inclusive bounds as the OK handler.
        if (0.1f <= _overload1 && 30f >= _overload1) {
            INextDisable.setNextDisability(true);
        } else {
            INextDisable.setNextDisability(false);
        }

    }

    @Override
    public App getAppKind() {
        return App.REMOTE;
    }

    @Override
    public void onLoosingFocus() {
        super.onLoosingFocus();
        // Detaches the keyboard and reports it hidden when leaving the step.
        gc.getKeyboardManager().detach();
        IKeyborad.setKeyboardVisible(false);
    }

    /**
     * Returns the scaled value of the measure at the URI, or -1 when none exists.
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
