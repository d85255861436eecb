/*
 * Holds a histogram's description and URI and renders them as text or as JSON with Uri and
 * Description keys.
 */
package com.obnefen.r10k.report;

import com.obnefen.r10k.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class Report3dHistogram {
	public String uri;
	public String description;

	public Report3dHistogram(String desc, String u) {
		description = desc;
		uri = u;
	}

	public String toString() {
		String s = "Histogram:\n";
		s += "description: " + description + "\n";
		s += "uri: " + uri + "\n";

		return s;
	}

	/**
	 * A null field is left out, since org.json's put drops null values; on JSONException the
	 * partly filled object is returned.
	 */
	public JSONObject getJSONObject() {
		JSONObject reportObject = new JSONObject();
		try {
			reportObject.put("Uri", uri);
			reportObject.put("Description", description);
		} catch (JSONException e) {
			Log.d("Report3dHistogram", "Problem occured when trying to create JSON object");
			android.util.Log.e("Error", e.getMessage());
		}
		return reportObject;
	}

}
