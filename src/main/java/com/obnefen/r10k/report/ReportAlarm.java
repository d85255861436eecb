/*
 * Describes one alarm or warning with its type, description and appear and disappear dates, and
 * renders it as text or as a JSON object.
 */
package com.obnefen.r10k.report;

import com.obnefen.r10k.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportAlarm {

	public String type;
	public String description;
	public String appearDate;
	public String disappearDate;
	public ReportAlarmCategory reportAlarmCategory;

	public enum ReportAlarmCategory {
		ALARM, WARNING
	}

	public ReportAlarm(String prefixStr, String type, String description, String appearDate, String dissapearDate, ReportAlarmCategory category) {
		// The prefix is joined to the type, e.g. "P-" and "12" give "P-12"; a null prefix becomes
		// the text "null".
		this.type = prefixStr + type;
		this.description = description;
		this.appearDate = appearDate;
		this.disappearDate = dissapearDate;
		this.reportAlarmCategory = category;
	}

	public String toString() {
		String s = "";
		// Any category other than ALARM, null included, is shown as WARNING, here and in the JSON.
		if (reportAlarmCategory == ReportAlarmCategory.ALARM) {
			s += "ReportAlarm:\n";
			s += "Category: ALARM\n";
		} else {
			s += "ReportAlarm:\n";
			s += "Category: WARNING\n";
		}

		s += "type: " + type.toString() + "\n";
		// description and both dates must be non-null, as toString is called on each.
		s += "description: " + description.toString() + "\n";
		s += " appear date: " + appearDate.toString() + "\n";
		s += "disappear date: " + disappearDate.toString() + "\n";
		return s;
	}

	public JSONObject getJSONObject() {
		JSONObject reportObject = new JSONObject();
		try {
			if (reportAlarmCategory == ReportAlarmCategory.ALARM) {
				reportObject.put("category", "ALARM");
			} else {
				reportObject.put("category", "WARNING");
			}
			reportObject.put("type", type);
			reportObject.put("description", description);
			// The appear and disappear dates go under the keys On and Off.
			reportObject.put("On", appearDate);
			reportObject.put("Off", disappearDate);
		} catch (JSONException e) {
			Log.d("ReportAlarm", "Problem occured when trying to create JSON object");
			android.util.Log.e("Error", e.getMessage());
		}
		return reportObject;
	}
}
