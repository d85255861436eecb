/*
 * Declares the operations a STOMP client offers: subscribing and unsubscribing by destination,
 * with an optional subscription id, sending a body or a whole frame, disconnecting and checking
 * the connection.
 */
package com.garrilio.async.stompclient.okhttpstompclient.services;

import com.garrilio.async.stompclient.okhttpstompclient.model.Frame;

public interface StompClientProvider {
    void subscribe(final String destinationName);
    void subscribe(final String destinationName, final String subscriptionId);
    void unSubscribe(String destinationName);
    void unSubscribe(final String destinationName, final String subscriptionId);
    void sendMessage(String destinationName, String body);
    void sendFrame(Frame frame);
    void disconnect();
    boolean isConnected();
  }
