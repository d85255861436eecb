/*
 * Receives IStompClient events: creation, connection, each incoming message text, errors and
 * disconnect reasons.
 */
package com.garrilio.async.core

interface StompClientListener {
    fun onCreated()
    fun onConnected()
    fun onMessage(message: String)
    fun onError(error: String)
    fun onDisconnected(reason: DisconnectReason)
}
