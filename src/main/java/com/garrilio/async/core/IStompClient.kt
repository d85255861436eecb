/*
 * Abstracts a STOMP connection that connects, subscribes, sends by topic and reports events to the
 * assigned listener.
 */
package com.garrilio.async.core

interface IStompClient {
    var listener: StompClientListener?
    fun isConnected(): Boolean

    fun connect(destination: String, timeout: Long = -1L)

    fun subscribe(topic: String, id: String)

    fun unsubscribe(topic: String, id: String)

    fun send(topic: String?, message: String, messageId: String? = null)

    fun disconnect()
}
