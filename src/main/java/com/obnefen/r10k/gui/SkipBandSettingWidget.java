/*
 * Shows each skip band value as a percent of fUpper. It shows the undefined-number text instead
 * when the measure is missing or the percent falls below the lower limit.
 */
package com.obnefen.r10k.gui;

import android.widget.TextView;

import com.soldarel.go.R;
import com.obnefen.r10k.ldm.LdmMeasure;
import com.obnefen.r10k.ldm.LdmUri;
import com.obnefen.r10k.ldm.LdmUtils;
import com.obnefen.r10k.ldm.LdmValues;

public class SkipBandSettingWidget extends MeasureWidget {

    public SkipBandSettingWidget(GuiContext gc, String displayName, int imageResourceId) {
        super(gc, displayName, imageResourceId);
    }

    @Override
    protected void updateMeasureValueField(int position, LdmValues values, TextView valueView) {
        LdmUri uri = uriList.get(position);
        LdmMeasure measure = values.getMeasure(uri);

        String text = valueView.getContext().getString(R.string.general_number_undefined);

        if (measure != null) {
            // With fUpper 50, a value of 15 gives 30 %, which is shown only if the lower limit is
            // 30 or less.
            double scalar = measure.getScaledValue() * 100.0 / LdmUtils.getFUpper(values);
            double fMinLowlimit = LdmUtils.getFMinLowlimit(values);
            if (scalar >= fMinLowlimit) {
                DisplayMeasurement dm = new DisplayMeasurement("%", scalar);
                text = dm.toString();
            }
        }
        setFormattedText(valueView, text);
    }
}
