package com.garrilio.bold.boldchat.visitor.api.json;

import org.json.JSONException;

/**
 * The chat server's JSON objects: org.json's, with nested objects and arrays read as this
 * package's types.
 */
public class JSONObject extends org.json.JSONObject {

    public JSONObject() {
        super();
    }

    public JSONObject(String json) throws JSONException {
        super(json);
    }

    /**
     * A copy of the given object.
     */
    public JSONObject(org.json.JSONObject other) throws JSONException {
        super(other.toString());
    }

    @Override
    public JSONArray optJSONArray(String name) {
        org.json.JSONArray array = super.optJSONArray(name);
        try {
            return array == null ? null : new JSONArray(array);
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    public JSONObject optJSONObject(String name) {
        org.json.JSONObject object = super.optJSONObject(name);
        try {
            return object == null ? null : new JSONObject(object);
        } catch (JSONException e) {
            return null;
        }
    }
}
