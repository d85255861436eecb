package com.garrilio.bold.boldchat.visitor.api;

import org.json.JSONObject;

/**
 * An option of a select or radio field: its shown name and the value sent. Department options
 * tell whether the department is available.
 */
public class FormFieldOption {

    private final String name;
    private final String value;
    private final String nameBrandingKey;
    private final boolean available;
    private final String availableLabel;
    final boolean isDefault;

    FormFieldOption(JSONObject json) {
        name = json.optString("Name", "");
        value = json.has("Value") ? json.optString("Value") : name;
        nameBrandingKey = json.has("NameBrandingKey") ? json.optString("NameBrandingKey") : null;
        available = json.optBoolean("Available", true);
        availableLabel = json.has("AvailableLabel") ? json.optString("AvailableLabel") : null;
        isDefault = json.optBoolean("Default", false);
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public String getNameBrandingKey() {
        return nameBrandingKey;
    }

    public boolean isAvailable() {
        return available;
    }

    public String getAvailableLabel() {
        return availableLabel;
    }
}
