/*
 * Builds a form from a JSON object by reading its "Fields" array and turning each entry into a
 * FormField. Each field is stored twice: in a list that keeps array order and in a map by key. The
 * list gives the ordered view, and getFormField looks a field up in the map.
 */
package com.garrilio.bold.boldchat.visitor.api;

import com.garrilio.bold.boldchat.visitor.api.json.JSONArray;
import com.garrilio.bold.boldchat.visitor.api.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A form built from its JSON description, holding its fields in order and by key.
 */
public class Form {

    /**
     * Stays null when the JSON has no "Fields" array, so getFormFields then returns null, while
     * the map is always created, even if it stays empty.
     */
    private ArrayList<FormField> formFields = null;
    private HashMap<String, FormField> formFieldsByKey;

    protected Form(JSONObject jsonObj) {
        JSONArray jsonFields = jsonObj.optJSONArray("Fields");
        this.formFieldsByKey = new HashMap<String, FormField>();
        if (jsonFields != null) {
            formFields = new ArrayList<FormField>();
            for (int i = 0; i < jsonFields.length(); i++) {
                FormField field = new FormField(jsonFields.optJSONObject(i));
                formFields.add(field);
                // Fields that share a key all stay in the list, but the map keeps only the last
                // one added.
                this.formFieldsByKey.put(field.getKey(), field);
            }
        }
    }

    public List<FormField> getFormFields() {
        return formFields;
    }

    public String getTrackPrefix() {
        return null;
    }

    public FormField getFormField(String fieldKey) {
        return this.formFieldsByKey.get(fieldKey);
    }

}
