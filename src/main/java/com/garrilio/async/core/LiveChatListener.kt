package com.garrilio.async.core

import com.garrilio.core.Chatter

/**
 * Every callback has an empty default, so implementers override only what they need.
 */
interface LiveChatListener {
    /** Message returned from the server
     * @param message content
     * @param timestamp as [Long]
     * @param sender of the message
     */
    fun messageArrived(message: String, timestamp: Long, sender: String) {}

    /**
     * @param message content
     * @param messageId of the incoming message
     * @param timestamp of the incoming message as [Long]
     * @param sender of the message
     */
    fun messageReceived(
        message: String,
        messageId: String,
        timestamp: Long,
        sender: String
    ) {
    }

    fun chatStarted() {}

    fun chatCreated() {}

    fun operatorChanged(chatter: Chatter) {}

    /** generic error, optionally with a code and a message */
    fun error(code : Int = 0, message : String? = null, data : Any? = null) {}
}
