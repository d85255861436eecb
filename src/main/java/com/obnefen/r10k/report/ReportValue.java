/*
 * Carries a named value for reports through public fields and accessors, and turns the name and
 * value into a small JSON object. The unit is stored only through its field or its setter.
 */
package com.obnefen.r10k.report;

import com.obnefen.r10k.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportValue {

    public String name;
    public String value;
    public String unit;
    /**
     * Only stored and returned here; nothing in this class reads the flag.
     */
    private boolean updateMeasureTextView = false;

    public ReportValue() {

    }

    /**
     * The stored name is the header prefix joined directly to the name with no separator; for
     * example, "A" and "B" give "AB".
     */
    public ReportValue(String upperHeaderName, String name, String value, String unit) {
        this.name = upperHeaderName + name;
        this.value = value;
    }

    public boolean isUpdateMeasureTextView() {
        return updateMeasureTextView;
    }

    public void setUpdateMeasureTextView(boolean updateMeasureTextView) {
        this.updateMeasureTextView = updateMeasureTextView;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
    
    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }
    
    /**
     * Name and value must both be non-null, because toString is called on each of them.
     */
    public String toString() {
        String output = "ReportValue:\n";
        output += "name: " + name.toString() + "\n";
        output += "value: " + value.toString() + "\n";
        return output;
    }
    
    
    /**
     * Writes only name and value; if either is null, org.json drops that key instead of storing
     * null.
     */
    public JSONObject getJSONObject(){
    	JSONObject jsonObject = new JSONObject();
    	try {			
			jsonObject.put("name", name);
    		jsonObject.put("value", value);	
		} catch (JSONException e) {
			Log.d("ReportValue", "Problem occured when trying to create JSON object");
			Log.e("Error", e.getMessage());
		}
    	
    	return jsonObject;
    }
    
    
    /**
     * Produces the same two keys as getJSONObject, but on failure it logs only the first message.
     */
    public JSONObject getProductJSONObject(){
    	JSONObject jsonObject = new JSONObject();
    	try{
    		jsonObject.put("name", name);
    		jsonObject.put("value", value);
    	} catch(JSONException e){
    		Log.d("ReportValue", "Problem occured when trying to create JSON object");
    	}
    	return jsonObject;    	
    }
}
