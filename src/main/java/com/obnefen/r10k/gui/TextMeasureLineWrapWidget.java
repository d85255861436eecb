/*
 * Turns the string values of all configured URIs into display lines by splitting them at character
 * 13. The row count is set to the number of pieces before the inherited update runs.
 * getNumberOfMeasurementLines and updateMeasureValueField are overridden to use those pieces
 * instead of keyList and uriList, so row i shows piece i with its name hidden.
 */
package com.obnefen.r10k.gui;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.obnefen.r10k.ldm.LdmMeasure;
import com.obnefen.r10k.ldm.LdmUri;
import com.obnefen.r10k.ldm.LdmValues;
import com.obnefen.r10k.report.Report;
import com.obnefen.r10k.report.ReportValue;

import java.util.ArrayList;
import java.util.List;

/** The measure widget that shows text strings. Strings containing carriage returns (character 13) are broken
 * into separate lines at those characters.
 */
public class TextMeasureLineWrapWidget extends MeasureWidget {

	/** Contains a number of substrings all valid for 1 line */
    private List<String> textValues = new ArrayList<String>();

	public TextMeasureLineWrapWidget(GuiContext gc, String name, int id) {
		super(gc, name, id);
	}

	@Override
	protected int getNumberOfMeasurementLines() {
		return textValues.size();
	}
	
	@Override
	public void valueNotificationAsListItem(LdmValues values) {
		updateTextValues(values);

		super.showMeasurementLines(textValues.size());
		super.valueNotificationAsListItem(values);
	}
	
	/** Take the Measurement result and break lines where character 13 is in-string
	 *  The substrings are available in textValues list.*/
	protected void updateTextValues(LdmValues values) {
		textValues.clear();
		
		for (LdmUri uri : uriList) {
			// Reads the current measurements from gc rather than the values argument.
			LdmMeasure measure = gc.getCurrentMeasurements().getMeasure(uri);
			if (measure != null) {
				String stringValue = measure.getStringValue();
				int startPos = 0;
				
				// "A\rB\r" gives "A" and "B"; a trailing CR adds no empty piece because the loop
				// ends at the string length. "A\r\rB" gives "A", "", "B", and an empty string adds
				// nothing.
				while (startPos < stringValue.length()) {
					int newlinePos = stringValue.indexOf(13, startPos);
					if (newlinePos > -1) {
						textValues.add(stringValue.substring(startPos, newlinePos));
						startPos = newlinePos + 1;
					}
					else {
						textValues.add(stringValue.substring(startPos));
						break;
					}
				}
			}
		}
	}
	
	@Override
	protected void updateMeasureValueField(int measureLine, LdmValues values, TextView distTV) {
		getNameView(measureLine).setVisibility(View.GONE);
		setFormattedText(distTV, textValues.get(measureLine));
	}
	
	@Override
	public void addValuesToReport(Report report, Context context, String reportLevel) {
		refreshContent(context);
		String value = null;
		int measureLines = textValues.size();

		for (int line = 0; line < measureLines; line++) {
			// Joins the row texts with "\n"; value stays null when there are no pieces, so nothing
			// is reported.
			String strippedLine = (value == null ? "" : (value + "\n")) + getValueView(line).getText().toString();

			value = strippedLine;
		}

		if (value != null) {
			String title = mapStringKeyToString(context, widgetName2Key());

			report.addReportValue(new ReportValue(reportLevel, title, value, ""), context);
		}
	}
}
