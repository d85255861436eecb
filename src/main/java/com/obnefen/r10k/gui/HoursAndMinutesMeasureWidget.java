/*
 * Shows a measured duration as "h:mm" text. Values in seconds or hours are first converted to
 * minutes, and any other unit is treated as minutes.
 */
package com.obnefen.r10k.gui;

import android.widget.TextView;

import com.obnefen.r10k.ldm.LdmMeasure;
import com.obnefen.r10k.ldm.LdmUri;
import com.obnefen.r10k.ldm.LdmValues;

public class HoursAndMinutesMeasureWidget extends MeasureWidget {

	public HoursAndMinutesMeasureWidget(GuiContext gc, String widgetName, int flags) {
		super(gc, widgetName, flags);
	}

	@Override
	protected void updateMeasureValueField(int idx, LdmValues values, TextView textWidget) {
		
		if (textWidget != null) {
			LdmUri uri = uriList.get(idx);
			LdmMeasure measure = values.getMeasure(uri);
			if (measure != null) {
				double tmp = measure.getScaledValue();			
				String unit = measure.getUnit().getShortName();
				if ("s".equals(unit)) {
					tmp /= 60;
				} else if ("h".equals(unit)){
					tmp *= 60;
				}
				// Example: 5430 s becomes 90.5 min, which gives hours 1 and minutes 30 after
				// flooring, shown as "1:30".
				int hours = (int) Math.floor(tmp / 60);
				int minutes = (int) Math.floor(tmp - hours * 60);
				String result = hours + ":";
				// Minutes are padded to two digits; hours are not padded.
				if (minutes < 10) result += "0";
				result += minutes;
				setFormattedText(textWidget, result);
			
			} else {
				updateTextWidget(textWidget, DisplayMeasurement.NONE_DISPLAYMEASUREMENT);
			}
		}		
	}
}
