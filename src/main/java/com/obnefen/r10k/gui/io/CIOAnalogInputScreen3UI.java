/*
 * Shows the third assistant step, where the user types the minimum and maximum of an analog
 * input's sensor range on a numeric keyboard, and writes both into the shared CIO data.
 * showAsRootWidget reads the base unit, the presentation unit and the temperature flag from the
 * delegate's CIOData list. It then loads the current min and max measures, converts them from the
 * base unit to the presentation unit and formats them with a DecimalFormat sized by the high level
 * measure. Tapping a field binds the keyboard, whose OK action rejects min >= max, reformats both
 * values and calls displayValue. displayValue converts the values back to the base unit and stores
 * them in one CIOData, which it pushes to the delegate, while Next is switched through the
 * NextDisability callback.
 */
package com.obnefen.r10k.gui.io;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.soldarel.go.R;
import com.obnefen.adobeanalytics.TrackerUtils;
import com.obnefen.r10k.gui.DisplayMeasurement;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiContextDelegate;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.KeyboardManager;
import com.obnefen.r10k.gui.KeyboardNumericView;
import com.obnefen.r10k.gui.R10kEditText;
import com.obnefen.r10k.ldm.LdmMeasure;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.impl.LdmUriImpl;
import com.obnefen.r10k.ldm.impl.UnitConversion;

import java.text.DecimalFormat;

/**
 * This class is used to load and store the value which user has selected from  (LCLCD)CIO Analog input screen3.
 */
public class CIOAnalogInputScreen3UI extends GuiWidget implements IOEnumValues {
    /**
     * First CIOGuiContextDelegate found in the context's delegate list; it stays null if there is
     * none, and showAsRootWidget and displayValue use it without a check, so the context must
     * carry one.
     */
    private CIOGuiContextDelegate gcd;
    private R10kEditText minNumberWidget;
    private R10kEditText maxNumberWidget;
    /**
     * One record reused on every displayValue call: the key is the Minimum/Maximum label pair, the
     * value is the two field texts joined by a newline, and the min and max URIs map to base-unit
     * floats.
     */
    private final CIOData cio = new CIOData();
    /**
     * Unit names UnitConversion uses in both directions; both stay empty when no CIOData entry
     * carries a base unit URI or a Unit entry.
     */
    private String baseUnit = "";
    private String presentationUnit = "";
    /**
     * Formatter shared by display and parsing of both fields; its fraction digits are only set in
     * showAsRootWidget, which must run before the keyboard's OK handler uses it.
     */
    private DecimalFormat df = new DecimalFormat();
    /**
     * Set once any CIOData entry's function value passes getSlectedTemp and never reset to false;
     * it decides whether the sign key stays visible.
     */
    private boolean isTempSelected = false;
    private KeyboardVisibility IKeyborad;
    private NextDisability INextDisable;

    public CIOAnalogInputScreen3UI(GuiContext gc, String name, int id, KeyboardVisibility iKeyboardVisibility, NextDisability iNextDisability) {
        super(gc, name, id);
        // Only the first matching delegate is kept; any later one is ignored.
        for (GuiContextDelegate delegate : gc.getListDelegate()) {
            if (delegate instanceof CIOGuiContextDelegate) {
                gcd = (CIOGuiContextDelegate) delegate;
                break;
            }
        }

        IKeyborad = iKeyboardVisibility;
        INextDisable = iNextDisability;
    }

    @Override
    public void showAsRootWidget(ViewGroup viewGroup) {
        final Context context = viewGroup.getContext();
        ViewGroup layout = inflateViewGroup(R.layout.cio_min_max_number, viewGroup);
        super.showAsRootWidget(layout);

        TrackerUtils.getTrackerInstance().trackPage("selectSensorRangeWithMinMaxValueShown");


        // The upper field holds the minimum and the bottom field holds the maximum.
        minNumberWidget = (R10kEditText) layout.findViewById(R.id.measure_number_upper);
        maxNumberWidget = (R10kEditText) layout.findViewById(R.id.measure_number_bottom);

        // The numeric keyboard is installed only if none is active yet, so that getKeyboard below
        // returns a KeyboardNumericView.
        if (gc.getKeyboardManager().getKeyboard() == null) {
            gc.getKeyboardManager().setActiveKeyboard(KeyboardManager.Type.NUMERIC_KEYBOARD);
        }

        KeyboardNumericView keyboardView = gc.getKeyboardManager().getKeyboard();
        // The keyboard's own limits are lifted; the only bound this screen enforces is min < max
        // on OK.
        keyboardView.setMin(Double.NEGATIVE_INFINITY);
        keyboardView.setMax(Double.POSITIVE_INFINITY);

        /**
         * Get baseunit and presentation unit from Uri
         */

        for (CIOData cioData : gcd.getCIODataList()) {

            try {

                Float value;
                Float unitValue;
                String baseValue;

                // An entry may lack any of these keys, and that value is then skipped for it; a
                // later entry overwrites a baseUnit or presentationUnit set by an earlier one.
                value = cioData.getUriKeyValue().get(gcd.getGroup().getFunctionUri());
                if (value != null && getSlectedTemp(value)) {
                    isTempSelected = true;
                }

                unitValue = cioData.getUriKeyValue().get(gcd.getGroup().getBaseUnitUri());
                if (unitValue != null) {
                    // The base unit is stored as a float code; its int part is mapped to a unit
                    // name.
                    baseValue = UnitConversion.getLCLCDSPUnits(unitValue.intValue());
                    baseUnit = baseValue;
                }

                String key = cioData.getKey();
                // The presentation unit is the display value of the entry whose key equals the
                // localized Unit label.
                if (key.equals(context.getString(R.string.wn_Unit))) {
                    presentationUnit = cioData.getValue();
                }


            } catch (Exception e) {
                // A failure in one entry, such as a null key, is logged and the loop goes on with
                // the next entry.
                Log.e("Error", e.getMessage());
            }
        }
        /*
         * Fraction digits follow the high level measure; one digit when it is not available.
         */

        LdmMeasure measure = gc.getCurrentMeasurements().getMeasure(LdmUris.LCLCD_HIGH_LEVEL);
        // Minimum and maximum fraction digits are both set to the measure's maximum, so every
        // value shows a fixed count of decimals; with 2 digits, 5 shows as 5.00, and with the
        // fallback of 1 it shows as 5.0.
        if (null != measure) {
            df.setMaximumFractionDigits(measure.getDisplayMeasurement().getMaximumFractionDigits());
            df.setMinimumFractionDigits(measure.getDisplayMeasurement().getMaximumFractionDigits());
            // With grouping off, 1500 shows without a separator, so the same df can parse the text
            // back.
            df.setGroupingUsed(false);
        } else {
            df.setMaximumFractionDigits(1);
            df.setMinimumFractionDigits(1);
            df.setGroupingUsed(false);
        }
        final Double convertedMaxValue;
        final IOUtils.Groups group = gcd.getGroup();

        // A unit suffix appears only when a presentation unit was found.
        if (null != presentationUnit && !presentationUnit.isEmpty()) {
            minNumberWidget.setLastUnitText(presentationUnit);
            maxNumberWidget.setLastUnitText(presentationUnit);
        }
        /*
        * Get Max and Min Value from the uri bus.
        * Note: Always convert the den uri's value from Base unit to presentation unit.
        * Include: UnitConversion.convertValue(baseUnit, presentationUnit, LdmValue)
        */

        LdmMeasure measures = gc.getCurrentMeasurements().getMeasure(new LdmUriImpl(group.getMaxUri()));
        if (measures != null) {
            // A null conversion result means no conversion applies, and the measure's own display
            // value is shown instead; the field stays untouched when no max measure exists.
            convertedMaxValue = UnitConversion.convertValue(baseUnit, presentationUnit, measures.getScaledValue());
            if (convertedMaxValue == null) {

                maxNumberWidget.setText(df.format(measures.getDisplayMeasurement().scaledValue));

            } else {

                try {
                    // Rounds to the unit's fraction digits; if that lookup or the rounding throws,
                    // rounding is retried with zero digits, and df then fixes the shown decimal
                    // count either way.
                    DisplayMeasurement displayMeasurement = UnitConversion.roundedLcLcdDisplayMeasure(convertedMaxValue, presentationUnit, UnitConversion.getFractionDigit(presentationUnit));
                    maxNumberWidget.setText(df.format(displayMeasurement.scaledValue));
                } catch (Exception e) {
                    DisplayMeasurement displayMeasurement = UnitConversion.roundedLcLcdDisplayMeasure(convertedMaxValue, presentationUnit, 0);
                    maxNumberWidget.setText(df.format(displayMeasurement.scaledValue));
                }

            }

        }

        final Double convertedMinValue;
        // Same path as the maximum: convert, round and format, with the measure's display value as
        // the fallback.
        LdmMeasure measure1 = gc.getCurrentMeasurements().getMeasure(new LdmUriImpl(group.getMinUri()));

        if (measure1 != null) {
            convertedMinValue = UnitConversion.convertValue(baseUnit, presentationUnit, measure1.getScaledValue());

            if (convertedMinValue == null) {

                minNumberWidget.setText(df.format(measure1.getDisplayMeasurement().scaledValue));

            } else {

                try {
                    DisplayMeasurement displayMeasurement = UnitConversion.roundedLcLcdDisplayMeasure(convertedMinValue, presentationUnit, UnitConversion.getFractionDigit(presentationUnit));
                    minNumberWidget.setText(df.format(displayMeasurement.scaledValue));
                } catch (Exception e) {
                    DisplayMeasurement displayMeasurement = UnitConversion.roundedLcLcdDisplayMeasure(convertedMinValue, presentationUnit, 0);
                    minNumberWidget.setText(df.format(displayMeasurement.scaledValue));
                }

            }
        }

        // Tapping a field logs its current text and binds the keyboard to it; both fields share
        // the same OK handler.
        minNumberWidget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                TrackerUtils.getTrackerInstance().trackEventsWithParamKeyValue("minValueClicked", "value", minNumberWidget.getTextView().getText().toString().trim());
                showAndBindKeyboard(minNumberWidget);
            }
        });


        maxNumberWidget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                TrackerUtils.getTrackerInstance().trackEventsWithParamKeyValue("maxValueClicked", "value", maxNumberWidget.getTextView().getText().toString().trim());
                showAndBindKeyboard(maxNumberWidget);
            }
        });


        final String keyValue = context.getString(R.string.wn_Minimum) + "\n" + context.getString(R.string.wn_Maximum);

        cio.setKey(keyValue);

        // Runs at once, so the loaded values, or 0 for empty fields, reach the delegate even if
        // the user edits nothing.
        displayValue(minNumberWidget, maxNumberWidget);

        try {
            // An empty or inverted loaded range, for example min 10.0 and max 10.0, shows a toast
            // and disables Next; otherwise Next is left as it was, and a parse failure skips the
            // check.
            if (parseDecimalValue(minNumberWidget.getTextView().getText().toString().trim(),df) >= parseDecimalValue(maxNumberWidget.getTextView().getText().toString().trim(),df)) {

                Toast.makeText(context, context.getString(R.string.lclcd_max_greater_min), Toast.LENGTH_LONG).show();
                INextDisable.setNextDisability(false);

            }
        } catch (Exception e) {
            Log.e("Error", e.getMessage());
        }

    }

    /**
     * This method is called when the GuiWidget-widget no longer has focus. Normally when moving to
     * another GuiWidget-widget.
     */
    @Override
    public void onLoosingFocus() {
        super.onLoosingFocus();

        // Unbinds the keyboard from the last bound field before it is hidden through the callback.
        gc.getKeyboardManager().detach();

        IKeyborad.setKeyboardVisible(false);


    }

    /**
     * Shows the keyboard and bind it to the provided text view
     *
     * @param numberWidget the fields that should be bound to the keyboard.
     */
    private void showAndBindKeyboard(final R10kEditText numberWidget) {

        // Each tap rebinds the keyboard to the tapped field and replaces the OK handler set by the
        // previous tap.
        gc.getKeyboardManager().attachToTextView(numberWidget.getTextView());
        KeyboardNumericView keyboard = gc.getKeyboardManager().getKeyboard();
        /*
         * The sign (+, -) key is only shown when the temperature function is selected.
         */
        if (!isTempSelected) {
            // This code only hides keys and never shows them again.
            keyboard.hideKey(R.id.keyboard_number_sign);
        }
        keyboard.hideKey(R.id.keyboard_number_cancel);
        // When min >= max, OK returns before displayValue, so the keyboard stays open and nothing
        // is stored; min 20 with max 5 only shows the toast.
        keyboard.setOnOkay(() -> {

            try {
                if (parseDecimalValue(minNumberWidget.getTextView().getText().toString().trim(),df) >= parseDecimalValue(maxNumberWidget.getTextView().getText().toString().trim(),df)) {

                    Context context = minNumberWidget.getTextView().getContext();
                    Toast.makeText(context, context.getString(R.string.lclcd_max_greater_min), Toast.LENGTH_LONG).show();


                    return;
                }
            } catch (Exception e) {
                // A parse error is only logged, and the code goes on to the parse below.
                Log.e("Error", e.getMessage());
            }


            // Parsing and reformatting gives the typed text df's decimal count; with one fraction
            // digit, 3 becomes 3.0.
            float minValue = parseDecimalValue(minNumberWidget.getTextView().getText().toString(),df);
            float maxValue = parseDecimalValue(maxNumberWidget.getTextView().getText().toString(),df);

            minNumberWidget.setText(df.format(minValue));
            maxNumberWidget.setText(df.format(maxValue));

            displayValue(minNumberWidget, maxNumberWidget);
            gc.getKeyboardManager().hideKeyboard();
            IKeyborad.setKeyboardVisible(false);
            // Next is enabled only after a valid OK.
            INextDisable.setNextDisability(true);
        });

        IKeyborad.setKeyboardVisible(true);
    }

    /**
     * @return KIND constant
     * This method is used for differentiating for GO App.
     */
    @Override
    public App getAppKind() {
        return App.REMOTE;
    }

    /**
     * This method is used to get the value from the text view and pass it to CIODataClass..
     *
     * @param minNumberWidget :widget holding the minimum value
     * @param maxNumberWidget :widget holding the maximum value
     */


    private void displayValue(R10kEditText minNumberWidget, R10kEditText maxNumberWidget) {

        // A trailing decimal point gets 00 appended, so 4. becomes 4.00, and an empty field
        // becomes 0, so both texts can be parsed below.
        StringBuilder minValue = new StringBuilder(minNumberWidget.getTextView().getText().toString().trim());
        if (minValue.toString().trim().length() > 0) {
            if (minValue.charAt(minValue.toString().trim().length() - 1) == '.') {
                minNumberWidget.setText(minValue + "00");
            }
        } else {
            minNumberWidget.setText("0");
        }
        StringBuilder maxValue = new StringBuilder(maxNumberWidget.getTextView().getText().toString().trim());
        if (maxValue.toString().trim().length() > 0) {
            if (maxValue.charAt(maxValue.toString().trim().length() - 1) == '.') {
                maxNumberWidget.setText(maxValue.toString() + "00");
            }
        } else {
            maxNumberWidget.setText("0");
        }

        /**
         * Storing value to CIOData
         */

        cio.setValue(minNumberWidget.getTextView().getText().toString() + "\n"
                + maxNumberWidget.getTextView().getText().toString());



        /*
         * Set minimum value to the data bus.
         * Note: Always convert the den uri's value from presentation unit to base unit.
         * Include: UnitConversion.convertValue(presentationUnit, baseUnit,LdmValue)
         */
        try {
            float minValue1;
            float MinDouble;
            final Double convertedMinValue;

            // A new DecimalFormat with default settings parses the text, not df; the result is
            // converted from the presentation unit to the base unit, or kept as it is when the
            // conversion returns null.
            DecimalFormat dec = new DecimalFormat();
            String convertedMinsStr = minNumberWidget.getTextView().getText().toString().trim();
            Number minNum = dec.parse(convertedMinsStr);
            minValue1 = minNum.floatValue();

            convertedMinValue = UnitConversion.convertValue(presentationUnit, baseUnit, minValue1);

            if (convertedMinValue == null) {
                MinDouble = minValue1;
            } else {
                // The Double is unboxed and narrowed to float for setUriKeyValue.
                MinDouble = (float) (double) convertedMinValue;
            }
            cio.setUriKeyValue(gcd.getGroup().getMinUri(), MinDouble);


        } catch (Exception e) {
            // If parsing fails, the min URI is not updated in this call.
            Log.e("Error", e.getMessage());
        }
        /*
         * Set Maximum value to the data bus.
         * Note: Always convert the den uri's value from presentation unit to base unit.
         * Include: UnitConversion.convertValue(presentationUnit, baseUnit,LdmValue)
         */
        try {
            float maxValue1;
            float MaxDouble;
            final Double convertedMaxValue;

            DecimalFormat dec = new DecimalFormat();
            String convertedMaxStr = maxNumberWidget.getTextView().getText().toString().trim();
            Number maxNum = dec.parse(convertedMaxStr);
            maxValue1 = maxNum.floatValue();

            convertedMaxValue = UnitConversion.convertValue(presentationUnit, baseUnit, maxValue1);

            if (convertedMaxValue == null) {
                MaxDouble = maxValue1;
            } else {
                MaxDouble = (float) (double) convertedMaxValue;
            }

            cio.setUriKeyValue(gcd.getGroup().getMaxUri(), MaxDouble);

        } catch (Exception e) {
            Log.e("Error", e.getMessage());
        }
        // cio is sent to the delegate even when one or both conversions failed.
        gcd.setCIOData(cio);
    }

    /**
     * This method is called when the GuiWidget-widget gains focus.
     * Normally when moving to a GuiWidget-widget from another GuiWidget-widget.
     */
    @Override
    public void onGainingFocus() {
        super.onGainingFocus();

        gc.updateActionBarTitle(getName());
    }

    /**
     * This method is used to check whether the selected function value is 6 (temperature).
     *
     * @param value selected function value.
     * @return boolean
     */
    public boolean getSlectedTemp(float value) {
        // The float is truncated first, so 6.9 also matches.
        int selectedTemp = (int) value;

        return selectedTemp == 6;
    }
}
