/*
 * Names STOMP frame commands as string constants, split into those a client sends and those a
 * server sends, and marks annotated String values as expected to be one of them.
 */
package com.garrilio.async.stompclient.okhttpstompclient.model;

import androidx.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Runtime retention keeps the annotation in compiled classes, where reflection can read it.
 */
@Retention(RetentionPolicy.RUNTIME)
@StringDef({Command.CONNECT, Command.CONNECTED, Command.SEND, Command.SUBSCRIBE, Command.UNSUBSCRIBE, Command.ACK, Command.NACK, Command.ERROR, Command.DISCONNECT, Command.MESSAGE, Command.SUBSCRIBED
})
public @interface Command {
    /**
    client commands
     */
    String CONNECT = "CONNECT";
    String SEND = "SEND";
    String SUBSCRIBE = "SUBSCRIBE";
    String UNSUBSCRIBE = "UNSUBSCRIBE";
    String ACK = "ACK";
    String NACK = "NACK";
    String DISCONNECT = "DISCONNECT";

    /**
    Server Commands
     */
    String CONNECTED = "CONNECTED";
    String MESSAGE = "MESSAGE";
    String SUBSCRIBED = "SUBSCRIBED";
    String ERROR = "ERROR";
}
