/*
 * Adapts a WebSocket STOMP client to the IStompClient interface and forwards its callbacks to an
 * optional listener. connect() builds an anonymous StompClient subclass, whose construction
 * immediately opens the WebSocket. When the socket opens, the overridden connectStomp sends
 * CONNECT on an IO coroutine and then waits for a timeout. parseFrame cancels that wait when a
 * CONNECTED frame arrives. connect() must run before disconnect, subscribe, unsubscribe or send,
 * because those use the lateinit client.
 */
package com.garrilio.async.stompclient.okhttpstompclient

import android.util.Log
import com.garrilio.async.core.DisconnectReason
import com.garrilio.async.core.IStompClient
import com.garrilio.async.core.StompClientListener
import com.garrilio.async.stompclient.okhttpstompclient.implementation.StompClient
import com.garrilio.async.stompclient.okhttpstompclient.model.Frame
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class OkStompClient : IStompClient {
    override fun isConnected(): Boolean {
        // The isInitialized check makes this return false before connect() instead of throwing.
        return ::stompClient.isInitialized && stompClient.isConnected()
    }

    private lateinit var stompClient: StompClient
    private var connectJob: Job? = null
    override var listener: StompClientListener? = null

    override fun connect(
        destination: String,
        timeout: Long
    ) {
        // Each call replaces the stored client, and constructing it starts the WebSocket
        // connection.
        stompClient = object : StompClient(destination) {
            override fun onStompError(errorMessage: String) {
                Log.e(TAG, "onStompError : $errorMessage")
                listener?.onError(errorMessage)
            }

            override fun onConnection(connected: Boolean) {
                Log.d(TAG, "web socket connection established : $connected")
                if (connected) listener?.onCreated()
            }

            override fun onDisconnection(code: Int, reason: String?) {
                Log.d(TAG, "onDisconnected : $reason")
                listener?.onDisconnected(DisconnectReason.create(code, reason))
            }

            override fun onStompMessage(frame: Frame) {
                Log.d(TAG, "onStompMessage : ${frame.toString()}")
                parseFrame(frame)
            }

            override fun connectStomp() {
                // The job is kept so that a CONNECTED frame can cancel the pending timeout.
                // super.connectStomp sends CONNECT, or it reopens the socket if the socket is not
                // open.
                connectJob = GlobalScope.launch(Dispatchers.IO) {
                    super.connectStomp()
                    // A zero or negative timeout disables the watchdog.
                    if (timeout <= 0L) {
                        return@launch
                    }
                    // delay takes milliseconds, so a timeout of 5000 waits five seconds before the
                    // socket is closed.
                    delay(timeout)
                    Log.e(
                        TAG,
                        "!!! timeout: CONNECTED frame was not received in ${timeout}s"
                    )
                    // The close's echo reports no disconnection, so an open socket reports it here.
                    val open = isConnected()
                    closeWebSocket(
                        StompClient.WS_STATUS_ERROR,
                        "timeout: failed to connect to stomp server"
                    )
                    if (open) onDisconnection(StompClient.WS_STATUS_ERROR, "timeout: failed to connect to stomp server")
                }
            }

        }
    }

    internal fun parseFrame(frame: Frame) {
        // Commands other than these three are ignored. The ERROR text falls back from a non-empty
        // body to the "message" header, then to the raw headers, then to an empty string.
        when (frame.command) {
            "MESSAGE" -> listener?.onMessage(frame.body)
            "ERROR" -> listener?.onError(frame.body.takeIf { it.isNotEmpty() } ?: frame.getHeader("message")
            ?: frame.headers ?: "")
            "CONNECTED" -> {
                // Cancelling while the coroutine sits in delay stops the timeout close, so the
                // session stays open.
                connectJob?.cancel()
                listener?.onConnected()
            }
        }
    }

    override fun disconnect() {
        // Sends DISCONNECT, closes with status 1000 and reports onDisconnection. This throws if
        // connect() was never called.
        stompClient.disconnect()
    }

    override fun subscribe(topic: String, id: String) {
        // The topic gets the prefix "/topic/", so "news" becomes "/topic/news". The id
        // distinguishes subscriptions to the same destination.
        stompClient.subscribe("/topic/$topic", id)
    }

    override fun unsubscribe(topic: String, id: String) {
        stompClient.unSubscribe("/topic/$topic", id)
    }

    override fun send(topic: String?, message: String, messageId: String?) {
        // Without a messageId this sends a plain SEND frame. Otherwise the frame is built here so
        // that the message-id entry can be appended before it is sent.
        if(messageId == null){
            stompClient.sendMessage(topic, message)
        }
       else stompClient.sendFrame(Frame().setSend(topic, message).append("message-id",messageId))
    }
}
