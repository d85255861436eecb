package com.garrilio.bold.boldchat.visitor.api;

/**
 * The kind of a form field, as the server names it in "Type".
 */
public enum FormFieldType {
    Text,
    Email,
    Phone,
    Select,
    Radio,
    Rating,
    Unknown;

    public static FormFieldType fromName(String name) {
        for (FormFieldType type : values()) {
            if (type.name().equalsIgnoreCase(name)) return type;
        }
        return Unknown;
    }
}
