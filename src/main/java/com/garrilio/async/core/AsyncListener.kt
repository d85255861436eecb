/*
 * Adds history delivery and an optional chat-ended callback to the live-chat callbacks.
 */
package com.garrilio.async.core

import com.garrilio.bold.boldchat.visitor.api.EndedReason

interface AsyncListener : LiveChatListener {
    fun onHistory(messages: ArrayList<Message>)
    fun chatEnded(endedReason: EndedReason) {}
}
