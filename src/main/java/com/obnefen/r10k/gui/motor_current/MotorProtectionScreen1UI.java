/*
 * Shows one numeric field for a pump's nominal current: pump 1 when the delegate's hint is
 * "motor1", pump 2 otherwise. showAsRootWidget reads the reconfigured nominal current and stores
 * it in the delegate's shared map. It then fills the field, unit and min/max labels from current
 * measurements and wires the numeric keyboard. The keyboard's OK handler parses the entry, writes
 * it back to the map and reports through NextDisability whether it lies in range. onLoosingFocus
 * detaches the keyboard again.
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

public class MotorProtectionScreen1UI extends GuiWidget implements IOEnumValues {

    /**
     * Upper bound for the entry: the LCLCD_NOMINAL_MAX_VAL measurement, or 12.0 when it is
     * missing.
     */
    private double mNominalMaxVal;
    /**
     * Formats the field and the labels; its fraction digits are set in showAsRootWidget before any
     * value is formatted.
     */
    private DecimalFormat df = new DecimalFormat();
    private NextDisability INextDisable;
    private KeyboardVisibility IKeyborad;
    private MotorProtectionGuiContextDelegate gcd;

    /**
     * @param gc                 the gui context
     * @param title              the title
     * @param titleLogLongResId  the widget id
     * @param keyboardVisibility keyboard visibility
     * @param nextDisability     enables or disables the next step
     */
    public MotorProtectionScreen1UI(GuiContext gc, String title, int titleLogLongResId, KeyboardVisibility keyboardVisibility, NextDisability nextDisability) {
        super(gc, title, titleLogLongResId);
        TrackerUtils.getTrackerInstance().trackPage(title.toLowerCase() + "shown");
        INextDisable = nextDisability;
        IKeyborad = keyboardVisibility;
        // The cast requires the context's delegate to be a MotorProtectionGuiContextDelegate, and
        // its hint must be set before this widget is shown.
        gcd = (MotorProtectionGuiContextDelegate) gc.getDelegate();
    }

    @Override
    public void showAsRootWidget(ViewGroup container) {
        super.showAsRootWidget(container);
        container.getContext();
        ViewGroup scrollable = super.makeScrollView(container);
        ViewGroup layout = inflateViewGroup(R.layout.numbers_widget, scrollable);


        ((Button) layout.findViewById(R.id.general_ok_button)).setVisibility(View.GONE);

        ViewGroup numberFrame = (ViewGroup) layout.findViewById(R.id.numbers_widget_number_frame);
        inflateViewGroup(R.layout.numbers_1number_fragment, numberFrame);

        ViewGroup uni1Layout = (ViewGroup) numberFrame.findViewById(R.id.numbers_left);

        final R10kEditText textView = (R10kEditText) uni1Layout.findViewById(R.id.numbers_value);
        TextView unitTextView = (TextView) uni1Layout.findViewById(R.id.numbers_unit);
        float currentSelectValue = -1.0f;
        LdmMeasure measure;
        LdmUri ldmUri;
        // The map starts with the device's nominal value, or -1 when it is not measured, so it
        // holds an entry even if the user never presses OK.
        if (gcd.getHint().equals("motor1")) {
            ldmUri = LdmUris.LCLCD_MOTOR_PROTECTION1_RECONFIG_NOMINAL;
            currentSelectValue = getNominalPumpCurrent(ldmUri.getUri());
            gcd.getMotorUriKeyValue().put(LdmUris.LCLCD_MOTOR_PROTECTION1_NOMINALCURRENT.getUri(), currentSelectValue);
        } else {
            ldmUri = LdmUris.LCLCD_MOTOR_PROTECTION2_RECONFIG_NOMINAL;
            currentSelectValue = getNominalPumpCurrent(ldmUri.getUri());
            gcd.getMotorUriKeyValue().put(LdmUris.LCLCD_MOTOR_PROTECTION2_NOMINALCURRENT.getUri(), currentSelectValue);
        }
        measure = gc.getCurrentMeasurements().getMeasure(ldmUri);
        if (measure != null) {
            unitTextView.setText(measure.getDisplayMeasurement().displayUnit());
            textView.setText(measure.getDisplayMeasurement().displayValue());
            // Minimum and maximum fraction digits are equal, so every value prints with a fixed
            // number of decimals; with 2 digits, for example, the minimum shows as 0.10. Grouping
            // is off, so 1000 prints without a separator.
            df.setMaximumFractionDigits(measure.getDisplayMeasurement().getMaximumFractionDigits());
            df.setMinimumFractionDigits(measure.getDisplayMeasurement().getMaximumFractionDigits());
            df.setGroupingUsed(false);
        } else {
            // Without a measurement the field falls back to 0.1 A with one decimal, which matches
            // the fixed minimum.
            unitTextView.setText("A");
            textView.setText("0.1");
            df.setMaximumFractionDigits(1);
            df.setMinimumFractionDigits(1);
            df.setGroupingUsed(false);
        }

        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gc.getKeyboardManager().attachToTextView(textView.getTextView());
                IKeyborad.setKeyboardVisible(true);
            }
        });

        TextView textViewMin = (TextView) uni1Layout.findViewById(R.id.numbers_value_min);
        final float mNominalMinVal = 0.1f;
        textViewMin.setText(df.format(mNominalMinVal));


        TextView textViewMax = (TextView) uni1Layout.findViewById(R.id.numbers_value_max);
        LdmMeasure NominalMaxMeasure;
        NominalMaxMeasure = gc.getCurrentMeasurements().getMeasure(LdmUris.LCLCD_NOMINAL_MAX_VAL);
        if (NominalMaxMeasure != null) {
            mNominalMaxVal = NominalMaxMeasure.getScaledValue();
        } else {
            mNominalMaxVal = 12.0;
        }
        textViewMax.setText(df.format(mNominalMaxVal));

        // Numeric keyboard: store the entered nominal current on OK
        gc.getKeyboardManager().setActiveKeyboard(KeyboardManager.Type.NUMERIC_KEYBOARD);
        final KeyboardNumericView innerKeyboard = gc.getKeyboardManager().getKeyboard();
        // The text is parsed with df's rules and reformatted. If parsing throws, the value stays
        // 0, is still stored in the map and lies below the 0.1 minimum, so NextDisability gets
        // false.
        innerKeyboard.setOnOkay(() -> {
            float myValue = 0;
            String value = textView.getTextView().getText().toString();
            try {
                myValue = parseDecimalValue(value, df);
                textView.setText(df.format(myValue));
            } catch (Exception e) {
                Log.e("Error", e.getMessage());
            }
            if (gcd.getHint().equals("motor1")) {
                gcd.getMotorUriKeyValue().put(LdmUris.LCLCD_MOTOR_PROTECTION1_NOMINALCURRENT.getUri(), myValue);
            } else {
                gcd.getMotorUriKeyValue().put(LdmUris.LCLCD_MOTOR_PROTECTION2_NOMINALCURRENT.getUri(), myValue);
            }

            gc.getKeyboardManager().hideKeyboard();
            IKeyborad.setKeyboardVisible(false);
            // Passes true when 0.1 <= value <= max: with max 12.0, an entry of 5.5 gives true and
            // 15 gives false. The double max is cast to float so both sides compare at float
            // precision.
            if (mNominalMinVal <= myValue && (float) mNominalMaxVal >= myValue) {
                INextDisable.setNextDisability(true);
            } else {
                INextDisable.setNextDisability(false);
            }

        });

        // Going through the float's string yields the double 0.1 rather than the widened float
        // 0.10000000149011612.
        innerKeyboard.setMin(Double.parseDouble(Float.toString(mNominalMinVal)));
        innerKeyboard.setMax(mNominalMaxVal);
        // Sets the initial state from the device value read above; a missing measurement (-1)
        // gives false until a valid entry is confirmed.
        if (mNominalMinVal <= currentSelectValue && (float) mNominalMaxVal >= currentSelectValue) {
            INextDisable.setNextDisability(true);
        } else {
            INextDisable.setNextDisability(false);
        }
    }

    @Override
    public void onLoosingFocus() {
        super.onLoosingFocus();
        gc.getKeyboardManager().detach();
        IKeyborad.setKeyboardVisible(false);
    }


    /**
     * Wraps the URI string, reads its measurement and returns the scaled value as a float, or -1
     * when no measurement exists.
     */
    private float getNominalPumpCurrent(String nominalCurrent) {
        float nominal = -1.0f;
        LdmUri uri = new LdmUriImpl(nominalCurrent);
        LdmMeasure measurements = gc.getCurrentMeasurements().getMeasure(uri);
        if (measurements != null) {
            nominal = (float) measurements.getScaledValue();
            return nominal;
        }
        return nominal;
    }

    @Override
    public App getAppKind() {
        return App.REMOTE;
    }
}
