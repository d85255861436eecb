package com.garrilio.bold.boldchat.visitor.api;

/**
 * Who a chat person is: the visitor (the app's user), an operator (agent), or the system.
 */
public enum PersonType {
    Visitor,
    Operator,
    System;

    /** The type of a server name; unknown names give System. */
    public static PersonType fromName(String name) {
        for (PersonType type : values()) {
            if (type.name().equalsIgnoreCase(name)) return type;
        }
        return System;
    }
}
