/*
 * Builds one form field from its JSON and then holds the user's answer and any validation error;
 * null JSON gives an empty Text field. The constructor reads every property once, and for select
 * and radio data it builds the option list and picks the default option in the same pass.
 * Afterwards value is changed through setValue, and label can get headings put above it.
 */
package com.garrilio.bold.boldchat.visitor.api;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A field of a chat form, read from the form's JSON: "Key", "Label", "LabelBrandingKey", "Type",
 * "Required", "Value" (the default), "MultiLine", "DepartmentStatusVisible" and "Options" (for
 * select and radio fields). The value the user enters is kept in value.
 */
public class FormField {

    private final String key;
    private String label;
    private final String labelBrandingKey;
    private String errorBrandingKey;
    private String validationError;
    private final FormFieldType type;
    private final boolean required;
    private final boolean multiLine;
    private final boolean departmentStatusVisible;
    private String value;
    private final List<FormFieldOption> options;
    private FormFieldOption defaultOption;

    public FormField(JSONObject json) {
        // With null treated as an empty object, key is "", label and value are null, type is Text,
        // all flags are false and options is null.
        if (json == null) json = new JSONObject();
        key = json.optString("Key", "");
        // has() keeps a missing label null rather than empty; labelBrandingKey and value follow
        // the same rule.
        label = json.has("Label") ? json.optString("Label") : null;
        labelBrandingKey = json.has("LabelBrandingKey") ? json.optString("LabelBrandingKey") : null;
        type = FormFieldType.fromName(json.optString("Type", "Text"));
        required = json.optBoolean("Required", false);
        multiLine = json.optBoolean("MultiLine", false);
        departmentStatusVisible = json.optBoolean("DepartmentStatusVisible", false);
        // value must be read before the options loop, which compares each option's value with it.
        value = json.has("Value") ? json.optString("Value") : null;
        JSONArray jsonOptions = json.optJSONArray("Options");
        if (jsonOptions != null) {
            options = new ArrayList<>();
            for (int i = 0; i < jsonOptions.length(); i++) {
                JSONObject jsonOption = jsonOptions.optJSONObject(i);
                if (jsonOption == null) continue;
                FormFieldOption option = new FormFieldOption(jsonOption);
                options.add(option);
                // Each match overwrites defaultOption, so the last one wins: if A is marked
                // Default and B's value equals Value, B is picked. Array entries that are not
                // objects are skipped.
                if (option.isDefault || (value != null && value.equals(option.getValue()))) {
                    defaultOption = option;
                }
            }
        } else {
            // Without an "Options" array options is null; an empty array gives an empty list.
            options = null;
        }
    }

    public String getKey() {
        return key;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /** Adds a heading line above the field's label. */
    public void setAdditionalHeading(String heading) {
        if (heading == null || heading.isEmpty()) return;
        // Example: heading "Contact" over label "Email" gives "Contact\nEmail", and over a null or
        // empty label just "Contact"; each call stacks on top.
        label = label == null || label.isEmpty() ? heading : heading + "\n" + label;
    }

    public String getLabelBrandingKey() {
        return labelBrandingKey;
    }

    public String getErrorBrandingKey() {
        return errorBrandingKey;
    }

    public void setErrorBrandingKey(String errorBrandingKey) {
        this.errorBrandingKey = errorBrandingKey;
    }

    public String getValidationError() {
        return validationError;
    }

    public void setValidationError(String validationError) {
        this.validationError = validationError;
    }

    public FormFieldType getType() {
        return type;
    }

    public boolean isRequired() {
        return required;
    }

    public boolean isMultiLine() {
        return multiLine;
    }

    public boolean isDepartmentStatusVisible() {
        return departmentStatusVisible;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        // defaultOption is set only in the constructor and does not follow this value.
        this.value = value;
    }

    public List<FormFieldOption> getOptions() {
        return options;
    }

    public FormFieldOption getDefaultOption() {
        return defaultOption;
    }
}
