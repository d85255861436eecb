/*
 * Edits a skip band whose minimum and maximum are shown as percent of fUpper, together with an
 * enable toggle. Incoming Hz values are turned into percent and clamped to between the lower limit
 * and 100. Each field's bound comes from the other field's current text, so the minimum cannot
 * pass the maximum. On send, the percents are turned back into scaled values, or zeros go out for
 * every uri when the toggle is off. fUpper comes from the latest values notification and is 1
 * before the first one.
 */
package com.obnefen.r10k.gui;

import android.widget.TextView;

import com.obnefen.r10k.Log;
import com.obnefen.r10k.ldm.LdmMeasure;
import com.obnefen.r10k.ldm.LdmRequestSet;
import com.obnefen.r10k.ldm.LdmUri;
import com.obnefen.r10k.ldm.LdmUtils;
import com.obnefen.r10k.ldm.LdmValues;

import java.text.DecimalFormat;
import java.text.ParseException;

public class SkipBandEditorWidget extends ToggleAndNumbers {

    private static final String LOG = "SkipBandWidget";

    /**
     * Scaled value that maps to 100 %; every percent conversion in this class divides or
     * multiplies by it.
     */
    private double fUpper;

    public SkipBandEditorWidget(GuiContext gc, String displayName, int imageResourceId) {
        super(gc, displayName, imageResourceId);
        this.fUpper = 1;
    }

    @Override
    protected double getMinValue(int position, String title, LdmUri valueUri) {
        return getMinValue(title);
    }

    @Override
    protected double getMaxValue(int position, String title, LdmUri valueUri) {
        return getMaxValue(title);
    }

    /**
     * The Maximum field's lower bound is the Minimum field's text, raised to the limit if lower;
     * with text "30" and limit 25 it gives 30, while text that does not parse falls back to 25.
     */
    protected double getMinValue(String title) {
        double fMinLowlimit = LdmUtils.getFMinLowlimit(super.gc.getCurrentMeasurements());
        if ("Minimum".equals(title)) {
            return fMinLowlimit;
        }
        if ("Maximum".equals(title)) {
            try {
                double tempValue = new DecimalFormat().parse(numbersViewValueViews.get(0).getText().toString()).doubleValue();
                if (tempValue < fMinLowlimit) {
                    tempValue = fMinLowlimit;
                }
                return tempValue;
            } catch (ParseException e) {
            }
        }
        return fMinLowlimit;
    }

    /**
     * The Minimum field's upper bound is the Maximum field's text capped at 100; text that does
     * not parse gives 100.
     */
    protected double getMaxValue(String title) {
        if ("Minimum".equals(title)) {
            try {
                double tempValue = new DecimalFormat().parse(numbersViewValueViews.get(1).getText().toString()).doubleValue();
                if (tempValue > 100) {
                    tempValue = 100;
                }
                return tempValue;
            } catch (ParseException e) {
            }
        }
        if ("Maximum".equals(title)) {
            return 100;
        }
        return 100;
    }

    @Override
    public void valueNotificationAsRootWidget(LdmValues ldmValues, RefreshKind refreshKind) {
        // Updated before the refresh-kind check, so later conversions use the latest value even
        // when the fields are not refreshed.
        this.fUpper = LdmUtils.getFUpper(ldmValues);
        if (refreshKind == RefreshKind.MANUAL) {
            super.valueNotificationAsRootWidget(ldmValues, refreshKind);
            double fMinLowlimit = LdmUtils.getFMinLowlimit(ldmValues);
            LdmMeasure skipBandMin = ldmValues.getMeasure(uriList.get(0));
            LdmMeasure skipBandMax = ldmValues.getMeasure(uriList.get(1));
            // The toggle starts on only if both values reach the limit in percent, neither exceeds
            // fUpper, and max is not below min; with fUpper 50 and limit 20, min 15 and max 40
            // give 30 % and 80 % (on), but min 5 gives 10 % (off).
            boolean toggleEnabled = !(skipBandMin.getScaledValue() * 100 / this.fUpper < fMinLowlimit) && !(this.fUpper < skipBandMin.getScaledValue()) && !(skipBandMax.getScaledValue() * 100 / this.fUpper < fMinLowlimit) && !(this.fUpper < skipBandMax.getScaledValue()) && !(skipBandMax.getScaledValue() < skipBandMin.getScaledValue());
            super.initToggle("Enabled", "Disabled", toggleEnabled);
        }
    }

    @Override
    protected void enableValueFields(boolean enabled) {
        // When disabled, the value fields show "-" and the min/max hint views are blanked.
        super.enableValueFields(enabled);
        if (!enabled) {
            for (TextView numbersViewValueView : numbersViewValueViews) {
                numbersViewValueView.setText("-");
            }
            for (TextView minViewValueView : minViewList) {
                minViewValueView.setText("");
            }
            for (TextView maxViewValueView : maxViewList) {
                maxViewValueView.setText("");
            }
        }
    }

    @Override
    protected DisplayMeasurement valueNotificationForField(int position, LdmMeasure valueMeasure, DisplayMeasurement displayMeasurement) {

        // Hard minimum
        double minValue = getMinValue("Minimum");
        // These titles take the branches that return the limit and 100, so every field is clamped
        // to [limit, 100] whatever its position.
        double maxValue = getMaxValue("Maximum");
        DisplayMeasurement newVal = displayMeasurement;
        if ("Hz".equals(displayMeasurement.getShortUnitOrNull())) {
            // With fUpper 50, 12.5 Hz becomes 25 %, which is then clamped to the bounds above.
            newVal = new DisplayMeasurement("%", newVal.scaledValue * 100 / this.fUpper);
            if (maxValue < newVal.scaledValue) {
                newVal = new DisplayMeasurement("%", maxValue);
            }
            if (newVal.scaledValue < minValue) {
                newVal = new DisplayMeasurement("%", minValue);
            }
        } else {
            if (maxValue < newVal.scaledValue) {
                // Values in other units keep their unit and are clamped through the measure's own
                // display conversion.
                newVal = valueMeasure.getDisplayMeasurement(maxValue);
            }
            if (newVal.scaledValue < minValue) {
                newVal = valueMeasure.getDisplayMeasurement(minValue);
            }
        }
        return super.valueNotificationForField(position, valueMeasure, newVal);
    }

    @Override
    protected void sendNewValues() {
        LdmRequestSet ldmRequestSet = new LdmRequestSet();
        int nItems = this.uriList.size();
        try {
            if (onOff.isChecked()) {
                for (int i = 0; i < nItems; i++) {
                    LdmUri uri = uriList.get(i);
                    String value = numbersViewValueViews.get(i).getText().toString();
                    Log.d(LOG, "Send value '" + value + "' for uri " + uri);
                    // The percent is turned back into a scaled value; "40" with fUpper 50 sends
                    // 20.0.
                    ldmRequestSet.setScaled(uri, new DecimalFormat().parse(value).doubleValue() / 100 * this.fUpper);
                }
            } else {
                for (int i = 0; i < nItems; i++) {
                    ldmRequestSet.setScaled(uriList.get(i), 0.0);
                }
            }
            // A field that fails to parse throws before this call, so nothing is sent and the
            // error is only logged.
            gc.sendRequestSetThenFinish(ldmRequestSet);
        } catch (ParseException e) {
            Log.e("NumbersWidget", e.getMessage(), e);
        }
    }
}
