package com.garrilio.async.stompclient.okhttpstompclient.implementation

import android.util.Log
import com.garrilio.async.stompclient.okhttpstompclient.model.Frame
import com.garrilio.async.stompclient.okhttpstompclient.services.StompClientProvider
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener

/**
 * The actual client code that communicates with the STOMP server.
 */
abstract class StompClient internal constructor(private val destination: String):
    StompClientProvider {

    private var client: OkHttpClient? = null
    private var request: Request? = null
    private var ws: WebSocket? = null
    private var isWebSocketConnected = false
    private var listener: WebSocketListener? = null

    /**
     * Order matters: setup builds the client, request and listener that connectWebSocket
     * dereferences with !!. The socket opens during construction, so callbacks can fire before the
     * subclass constructor finishes.
     */
    init {
        setup()
        connectWebSocket()
    }

    /**
     * Called in either of the following conditions:
     * 1. When actively disconnecting from the server (via the WebSocketListener).
     * 2. When a connection error occurs (on send/receive from server).
     */
    protected abstract fun onDisconnection(code: Int, reason: String?)

    /**
     * Called when an exception occurs while sending frames to the server or receiving from it.
     */
    protected abstract fun onStompError(errorMessage: String)

    /**
     * Called when the WebSocket is fully connected to the remote server.
     * This can be due to a socket connect or reconnect.
     */
    protected abstract fun onConnection(connected: Boolean)

    /**
     * Called with each STOMP frame parsed from a message received over the WebSocket.
     */
    protected abstract fun onStompMessage(frame: Frame)

    /**
     * Return the status of the WebSocket as perceived by the client.
     *
     * @return true iff the socket is connected; false otherwise
     */
    override fun isConnected(): Boolean {
        // This needs both a socket reference and the open flag. The flag becomes true only in
        // onOpen.
        return ws != null && isWebSocketConnected
    }

    /**
     * From [StompClientProvider]
     */
    override fun disconnect() {
        // The DISCONNECT frame must go out before the close, because transmitFrame refuses to send
        // once the flag is cleared.
        transmitFrame(Frame().setDisconnection())
        closeWebSocket(WS_STATUS_OK, "user")
        onDisconnection(WS_STATUS_OK, "user")
    }

    /**
     * Closes the WebSocket with the given status code and reason.
     */
    fun closeWebSocket(statusCode: Int, reason: String? = null) {
        // Requires ws to be non-null. onClosed sets it to null.
        ws?.close(statusCode,reason)
        setWebSocketConnected(false)
    }

    /**
     * From [StompClientProvider]
     */
    override fun subscribe(destination: String, id: String) {
        transmitFrame(Frame().setSubscribe(destination, id))
    }

    override fun subscribe(destination: String) {
        // Both overloads share this default id, so unSubscribe(destination) matches
        // subscribe(destination).
        subscribe(destination,"sub-0")
    }

    /**
     * From [StompClientProvider]
     */
    override fun unSubscribe(destination: String, id: String) {
        transmitFrame(Frame().setUnsubscribe(destination, id))
    }

    override fun unSubscribe(destination: String) {
        unSubscribe(destination,"sub-0")
    }

    /**
     * From [StompClientProvider]
     */
    override fun sendMessage(destination: String?, body: String) {
        transmitFrame(Frame().setSend(destination, body))
    }

    override fun sendFrame(frame: Frame) {
        transmitFrame(frame)
    }

    /**
     * Send a STOMP protocol frame, given that the client is currently connected.
     * If not yet connected then the error is passed to the
     * registered [onStompError] callback.
     *
     * @param frame - the STOMP frame we want to send
     */
    private fun transmitFrame(frame: Frame) {
        // When not connected, this reports through onStompError instead of throwing.
        if (ws == null || !isWebSocketConnected) {
            onStompError("Device not connected to the server")
            return
        }
        Log.d(TAG, "transmitting frame [${frame.command}]")
        try {
            ws!!.send(frame.toString())
        } catch (e: Exception) {
            // Handled by the onStompError and onDisconnection callbacks
            Log.e(TAG, "failed on socket connection")
            onStompError(e.toString())
            onDisconnection(WS_STATUS_ERROR, "error: ${e.javaClass.simpleName}")
        }
    }

    /**
     * Send a stomp "connection" frame, given that the WebSocket is currently connected.
     */
    protected open fun connectStomp() {
        // CONNECT is sent only over an open socket. Otherwise a new WebSocket is opened, and its
        // onOpen calls connectStomp again.
        val socket: WebSocket? = ws?.takeIf { isWebSocketConnected }
        if (socket == null) {
            val reason = if (ws!=null) "WebSocket is not connected" else "WebSocket was not initialized"
            Log.e(TAG, "!!! $reason, Trying to reconnect...")
            // If connecting to the stomp server has failed
            // then at least try to re-open the websocket connection
            connectWebSocket()
            return
        }
        val frame = Frame().setConnection(destination).toString()
        socket.send(frame)
    }

    /**
     * Called by the constructor:
     * 1. Initializes the OKHttpClient.
     * 2. Initializes the request.
     * 3. Sets up the WebSocket listener.
     */
    private fun setup() {
        // A ping every 25 seconds keeps the socket alive and lets OkHttp detect a dead peer.
        client = OkHttpClient.Builder()
            .pingInterval(25, TimeUnit.SECONDS)
            .build()

        request = Request.Builder()
            .url(destination)
            .build()

        listener = object : WebSocketListener() {
            override fun onOpen(webSocket: WebSocket, response: Response) {
                // The flag must be set before connectStomp, which would otherwise treat the socket
                // as closed and reconnect.
                setWebSocketConnected(true)
                connectStomp()
                onConnection(true)
            }

            override fun onMessage(webSocket: WebSocket, text: String) {
                // Messages that arrive after a local close are dropped.
                if (!isWebSocketConnected) return
                val frame = Frame().apply { parseFrame(text) }
                onStompMessage(frame)
            }

            override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
                Log.d(
                    "stomp",
                    "Socket can no longer receive messages, closing, code:$code reason:$reason"
                )
                // The close is echoed and onDisconnection reported only while the socket is still
                // marked open.
                if (isWebSocketConnected) {
                    setWebSocketConnected(false)
                    ws!!.close(code, reason)
                    onDisconnection(code,reason)
                }
            }

            override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
                Log.d("stomp", "both sides were closed, code:$code reason:$reason")
                // the ws was closed properly
                ws = null
            }

            override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
                t.printStackTrace()
                onStompError(t.toString())
                if (isWebSocketConnected) {
                    setWebSocketConnected(false)
                    onDisconnection(WS_STATUS_ERROR, "error: ${t.javaClass.simpleName}")
                }
            }
        }
    }

    /**
     * Attempt to open the WebSocket/request.
     */
    private fun connectWebSocket() {
        // Each call replaces ws. newWebSocket connects asynchronously, so the flag stays false
        // until onOpen.
        ws = client!!.newWebSocket(request!!, listener!!)
    }

    private fun setWebSocketConnected(connected: Boolean) {
        isWebSocketConnected = connected
    }

    companion object{
        const val TAG = "stompClient"
        /**
         * WebSocket close codes: 1000 is normal closure, 1002 is protocol error.
         */
        const val WS_STATUS_OK = 1000
        const val WS_STATUS_ERROR = 1002
    }

}
