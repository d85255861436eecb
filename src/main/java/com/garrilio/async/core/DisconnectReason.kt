/*
 * Turns a WebSocket close status and reason into a named category, then maps that category to the
 * chat API's EndedReason; create() builds the object and endedReason() reads it back.
 */
package com.garrilio.async.core

import com.garrilio.async.stompclient.okhttpstompclient.implementation.StompClient
import com.garrilio.bold.boldchat.visitor.api.EndedReason

class DisconnectReason(val statusCode: Int, val reason: String, val message: String? = null) {
    internal companion object {
        fun create(statusCode: Int, reason: String?): DisconnectReason {

            // For example, WS_STATUS_OK with reason "user" gives "UserDisconnected", which
            // endedReason() maps to Visitor; any status other than OK or ERROR gives "Unknown".
            val description = when (statusCode) {
                StompClient.WS_STATUS_ERROR -> "Error"
                StompClient.WS_STATUS_OK -> when (reason) {
                    "user" -> "UserDisconnected"
                    else -> "EndpointDisconnected"
                }
                else -> "Unknown"
            }
            // The raw reason string is kept as message.
            return DisconnectReason(statusCode, description, reason)
        }
    }

    fun endedReason(): EndedReason {
        return when(reason) {
            "UserDisconnected" -> EndedReason.Visitor
            "EndpointDisconnected" -> EndedReason.Operator
            "Error" -> EndedReason.Disconnected
            else -> EndedReason.Unknown
        }
    }
}
