/*
 * Marks String values annotated with it as expected to be one of four disconnection causes: user,
 * endpoint, error or unknown. Source retention keeps it to compile-time checks only.
 */
package com.garrilio.async.core;

import androidx.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
@StringDef({DisconnectionReason.UserDisconnected, DisconnectionReason.EndpointDisconnected, DisconnectionReason.Error, DisconnectionReason.Unknown})
public @interface DisconnectionReason {
    String UserDisconnected = "UserDisconnected";
    String EndpointDisconnected = "EndpointDisconnected";
    String Error = "Error";
    String Unknown = "Unknown";
}
