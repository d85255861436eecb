/*
 * Lets the user enter the minimum and maximum of the analog input range and stages both values for
 * the wizard. showAsRootWidget inflates the two-field layout and labels each field with the
 * default bound for the staged electric configuration code. It then prefills the fields from the
 * device's current min and max measurements and wires taps on either field to the shared numeric
 * keyboard. displayValue is the single place that writes results: it puts each parsed bound into
 * the delegate's summary map as an int and into its URI map as a float. The keyboard's OK action
 * reformats both fields, runs displayValue, hides the keyboard and reports true to NextDisability.
 */
package com.obnefen.r10k.gui.mixit.setpoint.assistsetpoint;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soldarel.go.R;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiContextDelegate;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.KeyboardManager;
import com.obnefen.r10k.gui.KeyboardNumericView;
import com.obnefen.r10k.gui.R10kEditText;
import com.obnefen.r10k.gui.io.IOEnumValues;
import com.obnefen.r10k.gui.io.KeyboardVisibility;
import com.obnefen.r10k.gui.io.NextDisability;
import com.obnefen.r10k.ldm.LdmMeasure;
import com.obnefen.r10k.ldm.LdmUris;

import java.text.DecimalFormat;

public class ConfiguretempatureSensor3UI extends GuiWidget implements IOEnumValues {
    private R10kEditText minNumberWidget;
    private R10kEditText maxNumberWidget;
    /**
     * Configured in showAsRootWidget to format whole numbers without grouping; it is also used for
     * parsing, and parsing still accepts a fractional part.
     */
    private DecimalFormat df = new DecimalFormat();
    private int minValue = 0;
    private int maxValue = 100;
    private NextDisability nextDisability;
    private MixitGuiContextDelegate gcd;
    private TextView mintextValue;
    private TextView maxtextValue;
    /**
     * Default bounds shown in the labels, derived from the staged code; each is -1 when the code
     * is missing or is not 1, 4 or 5.
     */
    private int selectedMinValue;
    private int selectedMaxValue;
    /**
     * Unit text for the labels, set as a side effect of getSlectedMinValue and getSlectedMaxValue.
     */
    private String mesurement;
    private Context mContext;

    private KeyboardVisibility IKeyborad;

    public ConfiguretempatureSensor3UI(GuiContext gc, String title, int registerId, KeyboardVisibility keyboard, NextDisability nextDisability) {
        super(gc, title, registerId);

        this.nextDisability = nextDisability;
        this.IKeyborad = keyboard;

        for (GuiContextDelegate temp : gc.getListDelegate()) {
            if (temp instanceof MixitGuiContextDelegate) {
                gcd = (MixitGuiContextDelegate) temp;
                break;
            }
        }
    }

    @Override
    public void showAsRootWidget(ViewGroup parent) {
        final Context context = parent.getContext();
        ViewGroup group = inflateViewGroup(R.layout.setpoint_min_max_number, parent);
        super.showAsRootWidget(group);

        // mContext must be set before the two getters below, which use it to load the unit
        // strings.
        mContext = parent.getContext();
        minNumberWidget = (R10kEditText) group.findViewById(R.id.measure_number_upper);
        maxNumberWidget = (R10kEditText) group.findViewById(R.id.measure_number_bottom);

        selectedMinValue = getSlectedMinValue();
        selectedMaxValue = getSlectedMaxValue();

        mintextValue = (TextView) group.findViewById(R.id.measure_title_upper);
        maxtextValue = (TextView) group.findViewById(R.id.measure_title_bottom);

        // Example: staged code 5 gives min 4 and max 20 with the mA unit, so the two labels end in
        // 4 mA and 20 mA.
        mintextValue.setText(mapStringKeyToString(context, "ov.setpoint.value_text") + " " + Integer.toString(selectedMinValue) + " " + mesurement);
        maxtextValue.setText(mapStringKeyToString(context, "ov.setpoint.value_text") + " " + Integer.toString(selectedMaxValue) + " " + mesurement);

        // Only activates the numeric keyboard when none is set yet, so an existing keyboard is
        // reused.
        if (gc.getKeyboardManager().getKeyboard() == null) {
            gc.getKeyboardManager().setActiveKeyboard(KeyboardManager.Type.NUMERIC_KEYBOARD);
        }

        KeyboardNumericView keyboard = gc.getKeyboardManager().getKeyboard();

        // Infinite limits turn off range checking in the keyboard, so any number may be entered
        // for either bound.
        keyboard.setMin(Double.NEGATIVE_INFINITY);
        keyboard.setMax(Double.POSITIVE_INFINITY);

        df.setMaximumFractionDigits(0);
        df.setMinimumFractionDigits(0);
        df.setGroupingUsed(false);

        // Prefills from the device's own measurements; when a measure is missing the field keeps
        // its layout text, and displayValue falls back to 0 if that text is empty.
        LdmMeasure ldmMaxMeasure = gc.getCurrentMeasurements().getMeasure(LdmUris.LCLCD_MAX_2048);
        if (ldmMaxMeasure != null) {
            maxNumberWidget.setText(ldmMaxMeasure.getDisplayMeasurement().displayValue());
        }

        LdmMeasure ldmMinMeasure = gc.getCurrentMeasurements().getMeasure(LdmUris.LCLCD_MIN_2048);
        if (ldmMinMeasure != null) {
            minNumberWidget.setText(ldmMinMeasure.getDisplayMeasurement().displayValue());
        }

        minNumberWidget.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showAndBindKeyboard(minNumberWidget);

            }
        });
        maxNumberWidget.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showAndBindKeyboard(maxNumberWidget);
            }
        });

        // Writes the prefilled values into the maps at once, so the staged bounds exist even if
        // the user never opens the keyboard.
        displayValue(minNumberWidget, maxNumberWidget);
    }

    /**
     * An empty or whitespace-only field is replaced by 0 before parsing, so an untouched empty
     * field stages zero.
     */
    private void displayValue(R10kEditText numberWidgetUpper, R10kEditText numberwidgetBottom) {
        StringBuilder sb = new StringBuilder(numberWidgetUpper.getTextView().getText().toString().trim());
        if (sb.toString().trim().length() > 0) {
            numberWidgetUpper.setText(sb.toString());
        } else {
            numberWidgetUpper.setText("0");
        }

        StringBuilder sb1 = new StringBuilder(numberwidgetBottom.getTextView().getText().toString().trim());
        if (sb1.toString().trim().length() > 0) {
            numberwidgetBottom.setText(sb1.toString());
        } else {
            numberwidgetBottom.setText("0");
        }

        LdmMeasure ldmMaxMeasure = gc.getCurrentMeasurements().getMeasure(LdmUris.LCLCD_MAX_2048);

        // Each bound is parsed in its own try block. A parse failure is only logged and leaves
        // that bound's earlier staged values in place, while the other bound is still written.
        try {
            float minvalue = df.parse(minNumberWidget.getTextView().getText().toString().trim()).floatValue();
            // The summary gets the truncated int and the URI map gets the float; for example, 12.7
            // parsed in a dot-decimal locale stores 12 and 12.7f.
            gcd.getSummaryValue().put("min_display_value", (int) minvalue);
            gcd.getUriKeyValue().put(LdmUris.LCLCD_MIN_2048.getUri(), minvalue);

        } catch (Exception e) {
            Log.e("Error", e.getMessage());
        }

        try {
            float maxValue = df.parse(maxNumberWidget.getTextView().getText().toString().trim()).floatValue();
            gcd.getSummaryValue().put("max_display_value", (int) maxValue);
            gcd.getUriKeyValue().put(LdmUris.LCLCD_MAX_2048.getUri(), maxValue);

        } catch (Exception e) {
            Log.e("Error", e.getMessage());
        }

    }

    /**
     * Points the shared keyboard at the tapped field and hides its cancel key; the OK handler
     * always reads both fields, whichever one was bound.
     */
    private void showAndBindKeyboard(final R10kEditText nv) {
        gc.getKeyboardManager().attachToTextView(nv.getTextView());
        KeyboardNumericView keyboard = gc.getKeyboardManager().getKeyboard();
        keyboard.hideKey(R.id.keyboard_number_cancel);

        keyboard.setOnOkay(() -> {
            float min = parseDecimalValue(minNumberWidget.getTextView().getText().toString(), df);
            float max = parseDecimalValue(maxNumberWidget.getTextView().getText().toString(), df);

            // Formatting with df rounds to whole numbers before displayValue parses the text
            // again, so the staged values are whole numbers after OK.
            minNumberWidget.setText(df.format(min));
            maxNumberWidget.setText(df.format(max));
            displayValue(minNumberWidget, maxNumberWidget);
            gc.getKeyboardManager().hideKeyboard();
            IKeyborad.setKeyboardVisible(false);
            // True is reported only after OK, not when the page first appears.
            nextDisability.setNextDisability(true);
        });
        IKeyborad.setKeyboardVisible(true);

    }

    /**
     * Leaving the page detaches the keyboard from the field and reports it hidden, so an open
     * keyboard does not outlive the page.
     */
    @Override
    public void onLoosingFocus() {
        super.onLoosingFocus();
        gc.getKeyboardManager().detach();
        IKeyborad.setKeyboardVisible(false);
    }

    /**
     * Reads the code staged by ConfiguretempatureSensor2UI: 1 gives 0 with the V unit, 4 gives 0
     * mA, and 5 gives 4 mA; other codes give -1 and leave the unit unchanged.
     */
    private int getSlectedMinValue() {
        Float f_temp = (Float) gcd.getUriKeyValue().get(LdmUris.LCLCD_ELECTRIC_CONFIG_2048.getUri());

        int selectedOption = -1;
        if (f_temp != null) {
            switch (f_temp.intValue()) {
                case 1:
                    selectedOption = 0;
                    mesurement = mContext.getResources().getString(R.string.unit_V);
                    break;
                case 4:
                    selectedOption = 0;
                    mesurement = mContext.getResources().getString(R.string.unit_mA);
                    break;
                case 5:
                    selectedOption = 4;
                    mesurement = mContext.getResources().getString(R.string.unit_mA);
                    break;
                default:
                    selectedOption = -1;
                    break;
            }
        }
        return selectedOption;
    }

    /**
     * Same lookup for the upper bound: 1 gives 10 V, and 4 or 5 give 20 mA. It runs after
     * getSlectedMinValue, so its unit is the one the labels show; both getters choose the same
     * unit for every code they handle.
     */
    private int getSlectedMaxValue() {
        Float f_temp = (Float) gcd.getUriKeyValue().get(LdmUris.LCLCD_ELECTRIC_CONFIG_2048.getUri());

        int selectedOption = -1;
        if (f_temp != null) {
            switch (f_temp.intValue()) {
                case 1:
                    selectedOption = 10;
                    mesurement = mContext.getResources().getString(R.string.unit_V);
                    break;
                case 4:
                    selectedOption = 20;
                    mesurement = mContext.getResources().getString(R.string.unit_mA);
                    break;
                case 5:
                    selectedOption = 20;
                    mesurement = mContext.getResources().getString(R.string.unit_mA);
                    break;
                default:
                    selectedOption = -1;
                    break;
            }
        }
        return selectedOption;
    }

    @Override
    public App getAppKind() {
        return null;
    }
}
