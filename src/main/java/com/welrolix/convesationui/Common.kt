/*
 * Maps unavailability reasons and numeric error codes to text or resource keys, so the chat UI can
 * show a message when a chat cannot start or fails.
 */
package com.welrolix.convesationui

import com.garrilio.bold.boldchat.visitor.api.toUnavailableReason
import com.garrilio.core.UnavailableReason

fun getUnavailableMessage(reason: String?, defaultMsg: String, getBrandings: (brandingKey: String, defaultVal: String?) -> String): String {

    // Operator-shortage reasons and answer timeouts share one branding key, and any reason not
    // listed falls back to the generic unavailable key.
    val key = when (toUnavailableReason(reason)) {
        UnavailableReason.OutsideHours -> "api#unavailable#unavailable_hours_operators"
        UnavailableReason.VisitorBlocked -> "api#unavailable#unavailable_blocked"
        UnavailableReason.QueueFull -> "api#unavailable#unavailable_max_queue"
        UnavailableReason.NoOperators, UnavailableReason.answerTimeout -> "api#unavailable#no_operators"
        UnavailableReason.Unsecure -> "api#unsecure#message"
        else -> "api#unavailable#unavailable"
    }
    // The caller's lookup decides between the branded text and defaultMsg.
    return getBrandings(key, defaultMsg)
}

/**
 * Any code other than 503, -100 or -102 returns defaultVal unchanged.
 */
fun parseErrorCode(code: Int, defaultVal: String = ""): String {
    return when (code) {
        503 -> "chat_start_error"
        -100 -> "communication_with_server_error"
        -102 -> "invalid_chat_message"
        else -> defaultVal
    }
}
