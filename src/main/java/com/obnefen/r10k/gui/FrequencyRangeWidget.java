/*
 * Number-entry screen for a frequency range that keeps its Minimum and Maximum fields within each
 * other and within limits taken from the current measurements. It extends NumbersWidget: it adds
 * the lower, upper and nominal frequency URIs to the list group, and it overrides how values are
 * displayed, raised on notification and bounded for editing. getMinValue and getMaxValue read the
 * other field's text back from numbersViewValueViews, index 0 for the minimum and 1 for the
 * maximum, so each bound follows what is currently shown.
 */
package com.obnefen.r10k.gui;

import android.widget.TextView;

import com.obnefen.r10k.Log;
import com.obnefen.r10k.ldm.LdmMeasure;
import com.obnefen.r10k.ldm.LdmUri;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.LdmUtils;
import com.obnefen.r10k.ldm.LdmValueGroup;
import com.obnefen.r10k.ldm.LdmValues;

import java.text.DecimalFormat;
import java.text.ParseException;

public class FrequencyRangeWidget extends NumbersWidget {
    private static final String TAG = "FrequencyRangeWidget";
    /**
     * Keys compared against keyList entries to pick the bounding rule.
     */
    private static final String MINIMUM = "Minimum";
    private static final String MAXIMUM = "Maximum";

    public FrequencyRangeWidget(GuiContext gc, String name,int id) {
        super(gc, name,id);
    }

    @Override
    public void addUrisForListView(LdmValueGroup valueGroup) {
        super.addUrisForListView(valueGroup);

        // Added after the parent's children, in this order.
        valueGroup.addChild(LdmUris.F_LOWER);
        valueGroup.addChild(LdmUris.F_UPPER);
        valueGroup.addChild(LdmUris.F_NOM);
    }

    @Override
    protected void updateMeasureValueField(int index, LdmValues measurements, TextView valueView) {
        LdmUri uri = uriList.get(index);
        String key = keyList.get(index);
        LdmMeasure measure = measurements.getMeasure(uri);
        if (measure != null) {
            DisplayMeasurement dm = null;
            // Minimum and Maximum show the bounded limits from the current measurements rather
            // than the measure's own value. Other keys leave dm null unless the speed case below
            // builds one.
            if (MINIMUM.equals(key)) {
                dm = measure.getDisplayMeasurement(LdmUtils.getBoundedFMin(gc.getCurrentMeasurements()));
            } else if (MAXIMUM.equals(key)) {
                dm = measure.getDisplayMeasurement(LdmUtils.getBoundedFMax(gc.getCurrentMeasurements()));
            }
            // The two speed URIs are rebuilt with 0 as the last constructor argument, keeping the
            // unit and the scaled value. A null dm becomes an empty unit and 0.
            if(( uri.getUri().equals("/Inverter/MinimumSpeed") || uri.getUri().equals("/Inverter/MaximumSpeed"))){
                String display = dm == null ? "" : dm.displayUnit();
                double scaledValue = dm == null ? 0 : dm.scaledValue;
                dm = new DisplayMeasurement(display, scaledValue, 0);}
            updateTextWidget(valueView, dm);
        }
    }

    @Override
    protected DisplayMeasurement valueNotificationForField(int index, LdmMeasure measure, DisplayMeasurement dm) {
        double lowLimit = LdmUtils.getFMinLowlimit(gc.getCurrentMeasurements());
        // A value under the low limit is raised to it before the parent handles it, so a limit of
        // 25 and a value of 20 give 25. The minimum-speed field keeps its unit and is built
        // directly, while other fields are rescaled through the measure.
        if (dm.scaledValue < lowLimit) {
            if(uriList.get(index).getUri().equals("/Inverter/MinimumSpeed")){
               dm = new DisplayMeasurement(dm.displayUnit(),lowLimit,0);
            } else {
                dm = measure.getDisplayMeasurement(lowLimit); }
        }
        return super.valueNotificationForField(index, measure,dm);
    }
    @Override
    protected double getMinValue(int index, String key, LdmUri uri) {
        double fMinLowLimit = LdmUtils.getFMinLowlimit(gc.getCurrentMeasurements());
        double f_max = gc.getCurrentMeasurements().getMeasure(LdmUris.F_MAX)
                .getMaxScaledValue();
        if(MINIMUM.equals(key)) {
            return fMinLowLimit;
        } else if(MAXIMUM.equals(key)) {
            try {
                // The maximum's lower bound is the minimum field's text clamped into [low limit,
                // f_max]. With limit 25 and f_max 50, "30" gives 30, "10" gives 25 and "60" gives
                // 50. DecimalFormat parses in the default locale, and on a parse error the low
                // limit is returned.
                double fMinValue = new DecimalFormat().parse(numbersViewValueViews.get(0).getText().toString()).doubleValue();
                return Math.min(Math.max(fMinValue, fMinLowLimit), f_max);
            } catch (ParseException e) {
                Log.e(TAG, "",  e);
            }
        }
        return fMinLowLimit;
    }

    @Override
    protected double getMaxValue(int index, String key, LdmUri uri) {
        double minValue = getMinValue(index, key, uri);
        double f_max = gc.getCurrentMeasurements().getMeasure(LdmUris.F_MAX)
                .getMaxScaledValue();
        if(MINIMUM.equals(key)) {
            try {
                // The minimum's upper bound is the maximum field's text capped at f_max but not
                // below the minimum's own bound. With f_max 50 and limit 25, "40" gives 40 and
                // "20" gives 25.
                double fMaxValue = new DecimalFormat().parse(numbersViewValueViews.get(1).getText().toString()).doubleValue();
                return Math.max(Math.min(fMaxValue, f_max), minValue);
            } catch (ParseException e) {
                Log.e(TAG, "",  e);
            }
        } else if(MAXIMUM.equals(key)) {
            return f_max;
        }
        // Reached for other keys, and when the maximum field's text can't be parsed.
        return 0;
    }

}
