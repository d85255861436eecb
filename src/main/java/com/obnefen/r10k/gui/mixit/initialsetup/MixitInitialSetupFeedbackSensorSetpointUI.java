/*
 * Lets the user enter a whole-number minimum and maximum in two fields, validates the pair and
 * stores it in the shared MixitGuiContextDelegate maps. showAsRootWidget inflates the layout and
 * labels each field with the range of the configured electric input. It then prefills from current
 * measurements, stores the values through displayValue and checks them once. Tapping a field binds
 * the numeric keyboard, whose OK handler checks both fields again. Results reach the host through
 * NextDisability, which enables or disables Next, and KeyboardVisibility, which reports whether
 * the keyboard is shown.
 */
package com.obnefen.r10k.gui.mixit.initialsetup;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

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
import com.obnefen.r10k.gui.mixit.setpoint.assistsetpoint.MixitGuiContextDelegate;
import com.obnefen.r10k.ldm.LdmMeasure;
import com.obnefen.r10k.ldm.LdmUris;

import java.text.DecimalFormat;

public class MixitInitialSetupFeedbackSensorSetpointUI extends GuiWidget implements IOEnumValues {

    /**
     * Set up in showAsRootWidget for whole numbers without grouping; all parsing and formatting of
     * field text goes through it, so "007" is written back as "7".
     */
    private DecimalFormat df = new DecimalFormat();
    /**
     * Bounds used on both validation paths: the minimum must be at least -50 and the maximum at
     * most 200.
     */
    private int maxValue = 200;
    private int minValue = -50;
    private R10kEditText maxNumberWidget;
    private R10kEditText minNumberWidget;
    private NextDisability nextDisability;
    /**
     * Range ends of the electric input type, used only in the label text.
     */
    private int selectedMinValue;
    private int selectedMaxValue;
    private TextView mintextValue;
    private TextView maxtextValue;
    private KeyboardVisibility IKeyborad;
    private Context mContext;
    /**
     * Unit string set as a side effect of getSlectedMinValue and getSlectedMaxValue; left unset
     * when the config value is missing or not handled.
     */
    private String mesurement;
    private MixitGuiContextDelegate gcd;


    /**
     * Keeps the first MixitGuiContextDelegate in the context's list; showAsRootWidget and
     * displayValue read its maps, so one must be registered.
     */
    public MixitInitialSetupFeedbackSensorSetpointUI(GuiContext agc, String name, int oid, KeyboardVisibility aIKeyboard, NextDisability nd) {
        super(agc, name, oid);
        nextDisability = nd;
        IKeyborad = aIKeyboard;

        for (GuiContextDelegate delegate : agc.getListDelegate()) {
            if (delegate instanceof MixitGuiContextDelegate) {
                gcd = (MixitGuiContextDelegate) delegate;
                break;
            }
        }
    }

    @Override
    public void showAsRootWidget(final ViewGroup root) {
        final Context context = root.getContext();
        ViewGroup layout = (ViewGroup) inflateViewGroup(R.layout.setpoint_min_max_number, root);
        super.showAsRootWidget(layout);

        // Must be set before the two range lookups below, which read unit strings through it.
        mContext = root.getContext();
        minNumberWidget = (R10kEditText) layout.findViewById(R.id.measure_number_upper);
        maxNumberWidget = (R10kEditText) layout.findViewById(R.id.measure_number_bottom);
        selectedMinValue = getSlectedMinValue();
        selectedMaxValue = getSlectedMaxValue();
        mintextValue = (TextView) layout.findViewById(R.id.measure_title_upper);
        maxtextValue = (TextView) layout.findViewById(R.id.measure_title_bottom);
        // Example: with electric config 5, the labels show the value text followed by 4 and by 20,
        // each with the unit_mA string.
        mintextValue.setText(mapStringKeyToString(context, "ov.setpoint.value_text") + " " + Integer.toString(selectedMinValue) + " " + mesurement);
        maxtextValue.setText(mapStringKeyToString(context, "ov.setpoint.value_text") + " " + Integer.toString(selectedMaxValue) + " " + mesurement);
        // A numeric keyboard is activated only when none exists yet; otherwise the existing one is
        // reused.
        if (gc.getKeyboardManager().getKeyboard() == null) {
            gc.getKeyboardManager().setActiveKeyboard(KeyboardManager.Type.NUMERIC_KEYBOARD);
        }
        KeyboardNumericView iKeyboard = gc.getKeyboardManager().getKeyboard();
        // The keyboard's own limits are opened fully; this class does the range checks on OK and
        // on first display.
        iKeyboard.setMin(Double.NEGATIVE_INFINITY);
        iKeyboard.setMax(Double.POSITIVE_INFINITY);
        df.setMaximumFractionDigits(0);
        df.setMinimumFractionDigits(0);
        df.setGroupingUsed(false);

        // When a measurement is missing, the field keeps the text it already has.
        LdmMeasure maxMeasurement = gc.getCurrentMeasurements().getMeasure(LdmUris.MIXIT_MAX_2049);
        if (maxMeasurement != null) {
           maxNumberWidget.setText(maxMeasurement.getDisplayMeasurement().displayValue());
        }
        LdmMeasure minMeasurement = gc.getCurrentMeasurements().getMeasure(LdmUris.MIXIT_MIN_2049);
        if (minMeasurement != null) {
            minNumberWidget.setText(minMeasurement.getDisplayMeasurement().displayValue());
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

        // Runs before the checks below, so empty fields become "0" and the prefilled values are
        // written to the maps whatever those checks decide.
        displayValue(minNumberWidget, maxNumberWidget);
        try {
            float minValueDecimal = parseDecimalValue(minNumberWidget.getTextView().getText().toString().trim(), df);
            float maxValueDecimal = parseDecimalValue(maxNumberWidget.getTextView().getText().toString().trim(), df);
            // The checks run in order and only the first failure is shown: min above max, then min
            // below -50, then max above 200. For example, min 10 and max 250 pass the first two
            // and fail the third. When all pass, the Next state is left as it was.
            if (minValueDecimal > maxValueDecimal) {
                Toast.makeText(context, context.getString(R.string.lclcd_max_greater_min), Toast.LENGTH_LONG).show();
                nextDisability.setNextDisability(false);
            } else if (minValueDecimal < minValue) {
                Toast.makeText(context, context.getString(R.string.min_max_value_range) + " " + minValue + " " + context.getString(R.string.general_amperson)+ " "  + maxValue, Toast.LENGTH_LONG).show();
                nextDisability.setNextDisability(false);
            } else if (maxValueDecimal > maxValue) {
                Toast.makeText(context, context.getString(R.string.min_max_value_range) + " " + minValue + " " + context.getString(R.string.general_amperson) + " " + maxValue, Toast.LENGTH_LONG).show();
                nextDisability.setNextDisability(false);
            }
        } catch (NumberFormatException | NullPointerException ex) {
            Log.e("Error", ex.getMessage());
        }

    }

    /**
     * Turns each empty field into "0", then parses both fields and stores each value twice. The
     * int-truncated value goes into the summary map under min_display_value and max_display_value,
     * and the float goes into the URI map under the MIXIT_MIN_2049 and MIXIT_MAX_2049 URIs. For
     * text "12", the summary map gets 12 and the URI map gets 12.0f.
     */
    private void displayValue(R10kEditText minNV, R10kEditText maxNV) {
        StringBuilder str = new StringBuilder(minNV.getTextView().getText().toString().trim());
        if (str.toString().trim().length() > 0) {
            minNV.setText(str.toString());
        } else {
            minNV.setText("0");
        }

        StringBuilder str1 = new StringBuilder(maxNV.getTextView().getText().toString().trim());
        if (str1.toString().trim().length() > 0) {
            maxNV.setText(str1.toString());
        } else {
            maxNV.setText("0");
        }
        LdmMeasure measure = gc.getCurrentMeasurements().getMeasure(LdmUris.MIXIT_MAX_2049);

        // Each value is parsed in its own try block, so a failure on the minimum still lets the
        // maximum be stored.
        try {
            float val = df.parse(minNumberWidget.getTextView().getText().toString().trim()).floatValue();
            gcd.getSummaryValue().put("min_display_value", (int) val);
            gcd.getUriKeyValue().put(LdmUris.MIXIT_MIN_2049.getUri(), val);
        } catch (Exception ex) {

            Log.e("Error", ex.getMessage());
        }
        try {
            float val = df.parse(maxNumberWidget.getTextView().getText().toString().trim()).floatValue();
            gcd.getSummaryValue().put("max_display_value", (int) val);
            gcd.getUriKeyValue().put(LdmUris.MIXIT_MAX_2049.getUri(), val);
        } catch (Exception ex) {

            Log.e("Error", ex.getMessage());
        }

    }

    /**
     * Attaches the keyboard to the tapped field and replaces its OK handler. The handler reads
     * both fields, so the tapped field only decides where typed digits go.
     */
    private void showAndBindKeyboard(final R10kEditText nv) {

        gc.getKeyboardManager().attachToTextView(nv.getTextView());

        KeyboardNumericView keyboard = gc.getKeyboardManager().getKeyboard();
        // The cancel and decimal-point keys are hidden, so only whole numbers can be typed.
        keyboard.hideKey(R.id.keyboard_number_cancel);
        keyboard.hideKey(R.id.keyboard_number_point_text);

        // On a failed check, the entered text is left as typed, Next is disabled and the keyboard
        // closes. On success, both fields are reformatted through df and stored via displayValue,
        // the keyboard closes and Next is enabled.
        keyboard.setOnOkay(() -> {
            float minValueDecimal = parseDecimalValue(minNumberWidget.getTextView().getText().toString().trim(), df);
            float maxValueDecimal = parseDecimalValue(maxNumberWidget.getTextView().getText().toString().trim(), df);
            try {
                if (minValueDecimal > maxValueDecimal) {
                    Toast.makeText(mContext, mContext.getString(R.string.lclcd_max_greater_min), Toast.LENGTH_LONG).show();
                    hideButtonBasedOnValue();
                    return;
                }
                if (minValueDecimal < minValue) {
                    Toast.makeText(mContext, mContext.getString(R.string.min_max_value_range) + " " + minValue + " " +mContext.getString(R.string.general_amperson)+ " "  + maxValue, Toast.LENGTH_LONG).show();
                    hideButtonBasedOnValue();
                    return;
                } else if (maxValueDecimal > maxValue) {
                    Toast.makeText(mContext, mContext.getString(R.string.min_max_value_range) + " " + minValue + " " + mContext.getString(R.string.general_amperson) + " " + maxValue, Toast.LENGTH_LONG).show();
                    hideButtonBasedOnValue();
                    return;
                }
            } catch (NumberFormatException | NullPointerException ex) {
                Log.e("Error", ex.getMessage());
            }
            minNumberWidget.setText(df.format(minValueDecimal));
            maxNumberWidget.setText(df.format(maxValueDecimal));
            displayValue(minNumberWidget, maxNumberWidget);
            gc.getKeyboardManager().hideKeyboard();
            IKeyborad.setKeyboardVisible(false);
            nextDisability.setNextDisability(true);

        });
        // Tells the host the keyboard is up; each close path resets this to false.
        IKeyborad.setKeyboardVisible(true);
    }

    private void hideButtonBasedOnValue() {
        nextDisability.setNextDisability(false);
        gc.getKeyboardManager().hideKeyboard();
        IKeyborad.setKeyboardVisible(false);
    }

    @Override
    public GuiWidget.App getAppKind() {
        return null;
    }

    @Override
    public String getTopTitle(Context context) {
        // Title chosen by name: "Feedbacksensor" and "Application and hydraulics" each get their
        // own string, and any other name gets the analog-input setpoint title.
        return name.equals("Feedbacksensor") ? context.getString(R.string.wn_Feedbacksensor) :
                name.equals("Application and hydraulics") ? context.getString(R.string.wn_Application_and_hydraulics) : context.getString(R.string.ov_setpoint_from_analog_input);
    }

    @Override
    public void onLoosingFocus() {

        super.onLoosingFocus();
        // The keyboard is detached and reported hidden whenever this widget loses focus.
        gc.getKeyboardManager().detach();
        IKeyborad.setKeyboardVisible(false);
    }

    // Lower end of the input range for the configured electric input type; also sets the unit
    private int getSlectedMinValue() {
        // Reads the config stored as a Float in the URI map. Codes 1, 7 and 8 give 0 with unit_V,
        // code 4 gives 0 with unit_mA, and code 5 gives 4 with unit_mA. A missing or other code
        // returns -1 and leaves the unit unset.
        Float electricConfig10Value = (Float) gcd.getUriKeyValue().get(LdmUris.MIXIT_ELECTRIC_CONFIG_2049.getUri());
        if (electricConfig10Value != null) {
            switch (electricConfig10Value.intValue()) {
                case 1:
                    mesurement = mContext.getResources().getString(R.string.unit_V);
                    return 0;

                case 7:
                    mesurement = mContext.getResources().getString(R.string.unit_V);
                    return 0;

                case 8:
                    mesurement = mContext.getResources().getString(R.string.unit_V);
                    return 0;

                case 4:
                    mesurement = mContext.getResources().getString(R.string.unit_mA);
                    return 0;

                case 5:
                    mesurement = mContext.getResources().getString(R.string.unit_mA);
                    return 4;

            }
        }
        return -1;
    }

    // Upper end of the input range for the configured electric input type; also sets the unit
    private int getSlectedMaxValue() {
        // Codes 1, 7 and 8 give 10 with unit_V, codes 4 and 5 give 20 with unit_mA, and others
        // give -1. Each code sets the same unit as in getSlectedMinValue, so the order of the two
        // calls does not change it.
        Float electricConfig10Value = (Float) gcd.getUriKeyValue().get(LdmUris.MIXIT_ELECTRIC_CONFIG_2049.getUri());
        if (electricConfig10Value != null) {
            switch (electricConfig10Value.intValue()) {
                case 1:
                    mesurement = mContext.getResources().getString(R.string.unit_V);
                    return 10;
                case 7:
                    mesurement = mContext.getResources().getString(R.string.unit_V);
                    return 10;
                case 8:
                    mesurement = mContext.getResources().getString(R.string.unit_V);
                    return 10;

                case 4:
                    mesurement = mContext.getResources().getString(R.string.unit_mA);
                    return 20;

                case 5:
                    mesurement = mContext.getResources().getString(R.string.unit_mA);
                    return 20;
            }
        }
        return -1;
    }

}
