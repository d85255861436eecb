package com.garrilio.bold.boldchat.visitor.api;

/**
 * Why a chat ended: the visitor or the operator ended it, the connection was lost, the app ended
 * it, or unknown.
 */
public enum EndedReason {
    Unknown,
    Visitor,
    Operator,
    Disconnected,
    App;

    /** The reason of a server name; unknown names give Unknown. */
    public static EndedReason fromName(String name) {
        for (EndedReason reason : values()) {
            if (reason.name().equalsIgnoreCase(name)) return reason;
        }
        return Unknown;
    }
}
