/*
 * Lets the user enter the minimum and maximum of the analog sensor range as whole numbers. The
 * labels show the nominal range and unit for the signal type that the previous step stored in the
 * shared URI map. The fields start from the device's current min and max measurements and are
 * edited with a numeric keyboard. Each accepted entry goes through displayValue, which writes both
 * values into the delegate's summary and URI maps. Values above 100 show a range toast and turn
 * Next off; only this upper bound is compared.
 */
package com.obnefen.r10k.gui.mixit.setpoint.control_input_setup;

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

public class SetpointAnalogInput2UI extends GuiWidget implements IOEnumValues {


    private TextView mintextValue, maxtextValue;
    private R10kEditText minNumberWidget, maxNumberWidget;
    /**
     * Integer-only formatter used to parse and reformat both fields; showAsRootWidget applies its
     * fraction and grouping settings before displayValue first uses it.
     */
    private DecimalFormat df = new DecimalFormat();
    /**
     * Bounds quoted in the range toast; only maxValue is compared against the input.
     */
    private int minValue = 0;
    private int maxValue = 100;
    private Context mContext;
    private NextDisability INextDisable;
    private KeyboardVisibility IKeyborad;
    /**
     * Unit text for the labels, set as a side effect of getSlectedMinValue and getSlectedMaxValue.
     */
    private String mesurement;
    /**
     * Nominal range limits for the chosen signal type, used only in the labels.
     */
    private int selectedMinValue;
    private int selectedMaxValue;
    private MixitGuiContextDelegate gcd;

    public SetpointAnalogInput2UI(GuiContext gc, String name, int id, KeyboardVisibility IKeyboard,
                                  NextDisability INextDisability) {
        super(gc, name, id);
        INextDisable = INextDisability;
        IKeyborad = IKeyboard;
        INextDisable = INextDisability;

        for (GuiContextDelegate delegate : gc.getListDelegate()) {
            if (delegate instanceof MixitGuiContextDelegate) {
                gcd = (MixitGuiContextDelegate) delegate;
                break;
            }
        }

    }

    @Override
    public void showAsRootWidget(ViewGroup rootLayout) {
        Context context = rootLayout.getContext();
        // Unlike the first step, this one inflates the layout into rootLayout and passes the
        // inflated view to super as the root.
        ViewGroup scrollView = inflateViewGroup(R.layout.setpoint_min_max_number, rootLayout);

        super.showAsRootWidget(scrollView);

        // Must be set before the two calls below, which read unit strings through mContext.
        mContext = rootLayout.getContext();

        minNumberWidget = scrollView.findViewById(R.id.measure_number_upper);
        maxNumberWidget = scrollView.findViewById(R.id.measure_number_bottom);

        // Reads the code stored by the previous step's selectOption, not a device measurement; for
        // example, code 5 gives 4 and 20 with unit mA.
        selectedMinValue = getSlectedMinValue();
        selectedMaxValue = getSlectedMaxValue();


        mintextValue = scrollView.findViewById(R.id.measure_title_upper);
        maxtextValue = scrollView.findViewById(R.id.measure_title_bottom);

        mintextValue.setText(mapStringKeyToString(context, "ov.setpoint.value_text") + " " + Integer.toString(selectedMinValue) + " " + mesurement);
        maxtextValue.setText(mapStringKeyToString(context, "ov.setpoint.value_text") + " " + Integer.toString(selectedMaxValue) + " " + mesurement);

        // Turns on the numeric keyboard only when no keyboard is active yet.
        if (gc.getKeyboardManager().getKeyboard() == null) {
            gc.getKeyboardManager().setActiveKeyboard(KeyboardManager.Type.NUMERIC_KEYBOARD);
        }

        KeyboardNumericView keyboard = gc.getKeyboardManager().getKeyboard();
        // Keyboard limits are left open because the range check happens in the OK handler instead.
        keyboard.setMin(Double.NEGATIVE_INFINITY);
        keyboard.setMax(Double.POSITIVE_INFINITY);
        df.setMaximumFractionDigits(0);
        df.setMinimumFractionDigits(0);
        // prevent grouping into thousands
        df.setGroupingUsed(false);

        // Prefills from the device's current max and min when those measures exist; otherwise each
        // field keeps the layout's text.
        LdmMeasure max_measure = gc.getCurrentMeasurements().getMeasure(LdmUris.LCLCD_MAX_2048);
        if (max_measure != null) {
            maxNumberWidget.setText(max_measure.getDisplayMeasurement().displayValue());
        }
        LdmMeasure min_measure = gc.getCurrentMeasurements().getMeasure(LdmUris.LCLCD_MIN_2048);
        if (min_measure != null) {
            minNumberWidget.setText(min_measure.getDisplayMeasurement().displayValue());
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


        // Stores whatever the fields now hold, with "0" for empty ones, so the maps are filled
        // even if the user never edits.
        displayValue(minNumberWidget, maxNumberWidget);

        // Checks the initial values once. For example, a stored max of 150 shows the toast quoting
        // 0 and 100 and turns Next off, while 0 and 20 pass silently.
        try {
            float min_value = parseDecimalValue(minNumberWidget.getTextView().getText().toString().trim(), df);
            float max_value = parseDecimalValue(maxNumberWidget.getTextView().getText().toString().trim(), df);

            if (min_value > maxValue) {
                Toast.makeText(context, context.getString(R.string.min_max_value_range) + " " + minValue + " " + context.getString(R.string.general_amperson) + " " + maxValue, Toast.LENGTH_LONG).show();

                INextDisable.setNextDisability(false);
            } else if (max_value > maxValue) {
                Toast.makeText(context, context.getString(R.string.min_max_value_range) + " " + minValue + " " + context.getString(R.string.general_amperson) + " " + maxValue, Toast.LENGTH_LONG).show();

                INextDisable.setNextDisability(false);
            }

        } catch (Exception e) {
            Log.e("Error", e.getMessage());
        }
    }


    /**
     * Turns each blank field into "0", then parses it with df and stores it twice: as an int under
     * min_display_value or max_display_value, and as a float under the min or max URI. The two
     * parses sit in separate try blocks, so a failure on one is logged and skips only that value.
     */
    private void displayValue(R10kEditText minNumberWidget, R10kEditText maxNumberWidget) {

        StringBuilder stringBuilder = new StringBuilder(minNumberWidget.getTextView().getText().toString().trim());
        if (stringBuilder.toString().trim().length() > 0) {
            minNumberWidget.setText(stringBuilder.toString());
        } else {
            minNumberWidget.setText("0");
        }

        StringBuilder stringBuilderMax = new StringBuilder(maxNumberWidget.getTextView().getText().toString().trim());
        if (stringBuilderMax.toString().trim().length() > 0) {
            maxNumberWidget.setText(stringBuilderMax.toString());
        } else {
            maxNumberWidget.setText("0");
        }


        gc.getCurrentMeasurements().getMeasure(LdmUris.LCLCD_MAX_2048);

        try {
            float value = df.parse(minNumberWidget.getTextView().getText().toString().trim()).floatValue();
            gcd.getSummaryValue().put("min_display_value",(int)value);
            gcd.getUriKeyValue().put(LdmUris.LCLCD_MIN_2048.getUri(),value);
        } catch (Exception e) {
            Log.e("Error", e.getMessage());
        }
        try {

            float value = df.parse(maxNumberWidget.getTextView().getText().toString().trim()).floatValue();
            gcd.getSummaryValue().put("max_display_value",(int)value);
            gcd.getUriKeyValue().put(LdmUris.LCLCD_MAX_2048.getUri(),value);
        } catch (Exception e) {
            Log.e("Error", e.getMessage());
        }
    }

    /**
     * Binds the shared keyboard to the tapped field; hiding the cancel, point and sign keys leaves
     * only digits, so every entry is a non-negative integer.
     */
    private void showAndBindKeyboard(final R10kEditText nv) {
        INextDisable.setNextDisability(true);
        gc.getKeyboardManager().attachToTextView(nv.getTextView());

        KeyboardNumericView keyboard = gc.getKeyboardManager().getKeyboard();


        keyboard.hideKey(R.id.keyboard_number_cancel); // hide cancel key
        keyboard.hideKey(R.id.keyboard_number_point_text); // hide '.' key
        keyboard.hideKey(R.id.keyboard_number_sign); // hide '-' key
        // On OK both fields are re-read, not just the bound one. Example: min 4 with max 120 fails
        // the second test, shows the toast, hides the keyboard and returns before anything is
        // stored. Min 4 with max 20 is reformatted and stored, and Next is turned on.
        keyboard.setOnOkay(() -> {
            // These locals shadow the fields, which is why the bounds below use the this. prefix.
            float minValue = parseDecimalValue(minNumberWidget.getTextView().getText().toString().trim(), df);
            float maxValue = parseDecimalValue(maxNumberWidget.getTextView().getText().toString().trim(), df);

            try {

                if (minValue > this.maxValue) {
                    Toast.makeText(mContext, mContext.getString(R.string.min_max_value_range) + " " + this.minValue + " " + mContext.getString(R.string.general_amperson) + " " + this.maxValue, Toast.LENGTH_LONG).show();

                    hideButtonBasedOnValue();
                    return;
                } else if (maxValue > this.maxValue) {
                    Toast.makeText(mContext, mContext.getString(R.string.min_max_value_range) + " " + this.minValue + " " + mContext.getString(R.string.general_amperson) + " " + this.maxValue, Toast.LENGTH_LONG).show();
                    hideButtonBasedOnValue();
                    return;
                }
            } catch (Exception e) {
                Log.e("Error", e.getMessage());

            }
            // Reformatting through df gives integer text without grouping before displayValue
            // parses it again.
            minNumberWidget.setText(df.format(minValue));

            maxNumberWidget.setText(df.format(maxValue));

            displayValue(minNumberWidget, maxNumberWidget);
            gc.getKeyboardManager().hideKeyboard();
            IKeyborad.setKeyboardVisible(false);
            INextDisable.setNextDisability(true);

        });
        IKeyborad.setKeyboardVisible(true);

    }

    /**
     * Range-error path: turns Next off, hides the keyboard and tells the host it is no longer
     * visible.
     */
    private void hideButtonBasedOnValue() {
        INextDisable.setNextDisability(false);
        gc.getKeyboardManager().hideKeyboard();
        IKeyborad.setKeyboardVisible(false);
    }

    /**
     * Releases the keyboard from whichever field it was attached to when the step loses focus.
     */
    @Override
    public void onLoosingFocus() {
        super.onLoosingFocus();

        gc.getKeyboardManager().detach();
        IKeyborad.setKeyboardVisible(false);

    }

    /**
     * Lower nominal limit by code: 1 gives 0 V, 4 gives 0 mA and 5 gives 4 mA; a missing or other
     * code returns -1 and leaves mesurement unchanged.
     */
    private int getSlectedMinValue() {

        Float aFloat = (Float) gcd.getUriKeyValue().get(LdmUris.LCLCD_ELECTRIC_CONFIG_2048.getUri());
        if (aFloat != null) {
            int measureSelectedPosition = ((int) aFloat.intValue());

            switch (measureSelectedPosition) {
                case 1:
                    mesurement = mContext.getResources().getString(R.string.unit_V);
                    return 0;

                case 4:
                    mesurement = mContext.getResources().getString(R.string.unit_mA);
                    return 0;
                case 5:
                    mesurement = mContext.getResources().getString(R.string.unit_mA);
                    return 4;
                default:
                    return -1;
            }
        }
        return -1;
    }

    /**
     * Upper nominal limit by code: 1 gives 10 V, and 4 or 5 give 20 mA; any other code returns -1,
     * as in getSlectedMinValue.
     */
    private int getSlectedMaxValue() {
        Float aFloat = (Float) gcd.getUriKeyValue().get(LdmUris.LCLCD_ELECTRIC_CONFIG_2048.getUri());
        if (aFloat != null) {
            int measureSelectedPosition = ((int) aFloat.intValue());

            switch (measureSelectedPosition) {
                case 1:
                    mesurement = mContext.getResources().getString(R.string.unit_V);
                    return 10;

                case 4:
                    mesurement = mContext.getResources().getString(R.string.unit_mA);
                    return 20;
                case 5:
                    mesurement = mContext.getResources().getString(R.string.unit_mA);
                    return 20;
                default:
                    return -1;
            }
        }
        return -1;
    }

    /**
     * Uses the same title as the signal-type step.
     */
    @Override
    public String getTopTitle(Context context) {
        return context.getString(R.string.ov_setpoint_from_analog_input);
    }


    @Override
    public App getAppKind() {
        return null;
    }


}
