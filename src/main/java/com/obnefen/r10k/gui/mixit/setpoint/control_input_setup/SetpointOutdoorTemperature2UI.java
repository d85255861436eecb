/*
 * Shows the min/max range screen for the analog outdoor sensor, with two number fields edited
 * through the shared numeric keyboard and labels that show the expected signal ends. The fields
 * start from the live LCLCD_MIN_2048 and LCLCD_MAX_2048 measurements, or from -40 and 80 in
 * commissioning. displayValue copies whatever the fields hold into the delegate's URI map and
 * summary map. The entries are checked against each other and against the range -50 to 200, both
 * when the screen is shown and on each keyboard OK. A failed check shows a toast and sets the Next
 * state to false, while an OK that passes stores the values and closes the keyboard.
 */
package com.obnefen.r10k.gui.mixit.setpoint.control_input_setup;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.soldarel.go.R;
import com.obnefen.adobeanalytics.TrackerUtils;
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

public class SetpointOutdoorTemperature2UI extends GuiWidget implements IOEnumValues {

    private R10kEditText minNumberWidget;
    private R10kEditText maxNumberWidget;
    /**
     * Set up in showAsRootWidget to format whole numbers without grouping; both fields are read
     * and written through it.
     */
    private DecimalFormat df = new DecimalFormat();
    private Context mContext;
    /**
     * Unit text appended to both labels; it is set only when the stored config code is 1.
     */
    private String mesurement;
    private NextDisability iNextDisable;
    private KeyboardVisibility ikeyborad;
    /**
     * Bounds that the entered minimum and maximum are checked against; they also appear in the
     * text of the range toast.
     */
    private int minValue = -50;
    private int maxValue = 200;
    /**
     * Label values derived from the stored config code, not from what the user types.
     */
    private int selectedMinValue, selectedMaxValue;
    private MixitGuiContextDelegate gcd;
    public String hint;

    public SetpointOutdoorTemperature2UI(GuiContext gc, String name, int widgetId, KeyboardVisibility l, NextDisability nextIO, String hint) {
        super(gc, name, widgetId);
        this.iNextDisable = nextIO;
        this.ikeyborad = l;
        for (GuiContextDelegate gcd : gc.getListDelegate()) {
            if (gcd instanceof MixitGuiContextDelegate) {
                this.gcd = (MixitGuiContextDelegate) gcd;
                break;
            }
        }
        this.hint = hint;
    }

    @Override
    public GuiWidget.App getAppKind() {
        return null;
    }

    @Override
    public void showAsRootWidget(ViewGroup rootLayout) {
        ViewGroup vgWidgetLayout = inflateViewGroup(R.layout.setpoint_min_max_number, rootLayout);

        super.showAsRootWidget(vgWidgetLayout);
        // Must be set before getSlectedMinValue runs, because that method reads its unit string
        // through mContext.
        mContext = rootLayout.getContext();

        TrackerUtils.getTrackerInstance().trackPage("defineSensorRangeShown");

        minNumberWidget = vgWidgetLayout.findViewById(R.id.measure_number_upper);
        maxNumberWidget = vgWidgetLayout.findViewById(R.id.measure_number_bottom);
        // With config code 1 the labels show 0 and 10 with the volt unit; with any other code both
        // values are -1.
        selectedMinValue = getSlectedMinValue();
        selectedMaxValue = getSlectedMaxValue();
        TextView measureName1 = vgWidgetLayout.findViewById(R.id.measure_title_upper);
        TextView measureName2 = vgWidgetLayout.findViewById(R.id.measure_title_bottom);
        String r10Title1 = this.mapStringKeyToString(mContext, "ov.setpoint.value_text");
        String r10Title2 = this.mapStringKeyToString(mContext, "ov.setpoint.value_text");
        measureName1.setText(r10Title1 + " " + Integer.toString(selectedMinValue) + " " + mesurement);
        measureName2.setText(r10Title2 + " " + Integer.toString(selectedMaxValue) + " " + mesurement);
        // Activates the numeric keyboard only if none exists yet, then removes its limits, because
        // range checks are done in this class instead.
        if (gc.getKeyboardManager().getKeyboard() == null)
            gc.getKeyboardManager().setActiveKeyboard(KeyboardManager.Type.NUMERIC_KEYBOARD);
        final KeyboardNumericView keyboard = gc.getKeyboardManager().getKeyboard();
        keyboard.setMin(Double.NEGATIVE_INFINITY);
        keyboard.setMax(Double.POSITIVE_INFINITY);
        // With no fraction digits and no grouping, format(12.0f) gives "12" and 1500 gives "1500"
        // with no separator.
        df.setMaximumFractionDigits(0);
        df.setMinimumFractionDigits(0);
        df.setGroupingUsed(false);
        LdmMeasure data_Max = gc.getCurrentMeasurements().getMeasure(LdmUris.LCLCD_MAX_2048);
        if (data_Max != null) {
            // In commissioning the stored measurement only decides whether the field is filled at
            // all; the value shown is a fixed default.
            if (name.equals("commissioning")) {
                maxNumberWidget.setText("80");
            } else {
                maxNumberWidget.setText(data_Max.getDisplayMeasurement().displayValue());
            }
        }
        LdmMeasure data_Min = gc.getCurrentMeasurements().getMeasure(LdmUris.LCLCD_MIN_2048);
        if (data_Min != null) {
            if (name.equals("commissioning")) {
                minNumberWidget.setText("-40");
            } else {
                minNumberWidget.setText(data_Min.getDisplayMeasurement().displayValue());
            }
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
        // Stores the initial field contents in the maps before the checks below, so they are
        // stored even if a check then fails.
        displayValue();

        // The first failing check wins, in this order: min greater than max, then min below -50,
        // then max above 200. For example, min -60 and max 10 fails the second check and shows the
        // allowed range. If every check passes, the Next state is left unchanged here.
        try {
            float minVal = parseDecimalValue(minNumberWidget.getTextView().getText().toString().trim(), df);
            float maxVal = parseDecimalValue(maxNumberWidget.getTextView().getText().toString().trim(), df);

            if (minVal > maxVal) {
                Toast.makeText(mContext, mContext.getString(R.string.lclcd_max_greater_min), Toast.LENGTH_LONG).show();
                iNextDisable.setNextDisability(false);
            } else if (minVal < minValue) {
                Toast.makeText(mContext, mContext.getString(R.string.min_max_value_range) + " " + minValue + " " + mContext.getString(R.string.general_amperson) + " " + maxValue, Toast.LENGTH_LONG).show();
                iNextDisable.setNextDisability(false);
            } else if (maxVal > maxValue) {
                Toast.makeText(mContext, mContext.getString(R.string.min_max_value_range) + " " + minValue + " " + mContext.getString(R.string.general_amperson) + " " + maxValue, Toast.LENGTH_LONG).show();
                iNextDisable.setNextDisability(false);
            }
        } catch (Exception e) {
            Log.e("Error", e.getMessage());
        }
    }

    /**
     * Parses each field in its own try block, so a bad minimum does not stop the maximum from
     * being stored. Each value is stored twice: as a truncated int in the summary map and as a
     * float under its LCLCD URI. For example, "-40" gives -40 in min_display_value and -40.0f
     * under LCLCD_MIN_2048.
     */
    private void displayValue() {
        try {
            float min = df.parse(minNumberWidget.getTextView().getText().toString().trim()).floatValue();
            gcd.getSummaryValue().put("min_display_value", (int) min);
            gcd.getUriKeyValue().put(LdmUris.LCLCD_MIN_2048.getUri(), min);
        } catch (Exception e) {
            Log.e("Error", e.getMessage());
        }
        try {
            float max = df.parse(maxNumberWidget.getTextView().getText().toString().trim()).floatValue();
            gcd.getSummaryValue().put("max_display_value", (int) max);
            gcd.getUriKeyValue().put(LdmUris.LCLCD_MAX_2048.getUri(), max);
        } catch (Exception e) {
            Log.e("Error", e.getMessage());
        }
    }

    /**
     * Attaches the shared keyboard to the tapped field and hides the cancel and decimal-point
     * keys, so only whole numbers can be typed. It then installs an OK handler that checks both
     * fields; each tap replaces the OK handler set earlier.
     */
    private void showAndBindKeyboard(final R10kEditText nv) {
        iNextDisable.setNextDisability(true);
        gc.getKeyboardManager().attachToTextView(nv.getTextView());
        KeyboardNumericView keyboard = gc.getKeyboardManager().getKeyboard();
        keyboard.hideKey(R.id.keyboard_number_cancel);
        keyboard.hideKey(R.id.keyboard_number_point_text);

        // Both fields are read again on every OK, whichever one was edited. On a failed check
        // nothing is stored and the keyboard closes; on success the fields are rewritten through
        // df, then stored.
        keyboard.setOnOkay(() -> {
            float minVal = parseDecimalValue(minNumberWidget.getTextView().getText().toString().trim(), df);
            float maxVal = parseDecimalValue(maxNumberWidget.getTextView().getText().toString().trim(), df);
            try {
                if (minVal > maxVal) {
                    Toast.makeText(mContext, mContext.getString(R.string.lclcd_max_greater_min), Toast.LENGTH_LONG).show();
                    hideButtonBasedOnValue();
                    return;
                } else if (minVal < minValue) {
                    Toast.makeText(mContext, mContext.getString(R.string.min_max_value_range) + " " + minValue + " " + mContext.getString(R.string.general_amperson) + " " + maxValue, Toast.LENGTH_LONG).show();
                    hideButtonBasedOnValue();
                    return;
                } else if (maxVal > maxValue) {
                    Toast.makeText(mContext, mContext.getString(R.string.min_max_value_range) + " " + minValue + " " + mContext.getString(R.string.general_amperson) + " " + maxValue, Toast.LENGTH_LONG).show();
                    hideButtonBasedOnValue();
                    return;
                }
            } catch (Exception e) {
                Log.e("Error", e.getMessage());
            }
            // Writes the parsed numbers back in df's whole-number form, and that text is what
            // displayValue then parses and stores.
            minNumberWidget.setText(df.format(minVal));
            maxNumberWidget.setText(df.format(maxVal));
            displayValue();
            gc.getKeyboardManager().hideKeyboard();
            ikeyborad.setKeyboardVisible(false);
            iNextDisable.setNextDisability(true);
        });
        ikeyborad.setKeyboardVisible(true);
    }

    /**
     * Shared by every failed OK check: sets the Next state to false, hides the keyboard and
     * reports it as not visible.
     */
    private void hideButtonBasedOnValue() {
        iNextDisable.setNextDisability(false);
        gc.getKeyboardManager().hideKeyboard();
        ikeyborad.setKeyboardVisible(false);
    }

    /**
     * Detaches the shared keyboard from this screen's fields when focus is lost and reports the
     * keyboard as hidden.
     */
    @Override
    public void onLoosingFocus() {
        super.onLoosingFocus();
        gc.getKeyboardManager().detach();
        ikeyborad.setKeyboardVisible(false);
    }

    /**
     * Returns 0 and sets the unit to volts when the stored config code is 1; otherwise returns -1
     * and leaves the unit unchanged.
     */
    private int getSlectedMinValue() {
        Float i = (Float) gcd.getUriKeyValue().get(LdmUris.LCLCD_ELECTRIC_CONFIG_2048.getUri());
        if (i != null && i.intValue() == 1) {
            mesurement = mContext.getResources().getString(R.string.unit_V);
            return 0;
        }
        return -1;
    }

    /**
     * Same rule as getSlectedMinValue, but returns 10 for config code 1.
     */
    private int getSlectedMaxValue() {
        Float i = (Float) gcd.getUriKeyValue().get(LdmUris.LCLCD_ELECTRIC_CONFIG_2048.getUri());
        if (i != null && i.intValue() == 1) {
            mesurement = mContext.getResources().getString(R.string.unit_V);
            return 10;
        }
        return -1;
    }

    @Override
    public String getTopTitle(Context context) {
        // The hint "configtemp", compared case-insensitively, gives the configure-sensor title;
        // any other or a null hint gives the outdoor sensor title.
        if (hint != null && hint.equalsIgnoreCase("configtemp")) {
            return context.getString(R.string.configure_temperature_sensor);
        } else {
            return context.getString(R.string.ov_outdoor_temp_sensor);
        }
    }
}
