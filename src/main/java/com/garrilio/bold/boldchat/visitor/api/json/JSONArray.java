package com.garrilio.bold.boldchat.visitor.api.json;

import org.json.JSONException;

/**
 * The chat server's JSON arrays: org.json's, with objects read as this package's JSONObject.
 */
public class JSONArray extends org.json.JSONArray {

    public JSONArray() {
        super();
    }

    /**
     * A copy of the given array.
     */
    public JSONArray(org.json.JSONArray other) throws JSONException {
        super(other.toString());
    }

    @Override
    public JSONObject optJSONObject(int index) {
        org.json.JSONObject object = super.optJSONObject(index);
        try {
            return object == null ? null : new JSONObject(object);
        } catch (JSONException e) {
            return null;
        }
    }
}
