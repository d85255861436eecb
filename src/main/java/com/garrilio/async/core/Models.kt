/*
 * Names the message types exchanged with the server; several request types have a matching "-ack"
 * type, and errorMsg marks errors.
 */
package com.garrilio.async.core

internal val conversationMsg = MessageType("conversation")
internal val conversationAckMsg = MessageType("conversation-ack")

internal val messageMsg = MessageType("agent-answer")

internal val GetHistoryMsg = MessageType("get-history")
/**
 * The reply to get-history uses the type "history", with no "-ack" suffix.
 */
internal val historyAckMsg = MessageType("history")

internal val startChatMsg = MessageType("start-chat")
internal val finishChatMsg = MessageType("finish-chat")

internal val startChatAckMsg = MessageType("start-chat-ack")
internal val finishChatAckMsg = MessageType("finish-chat-ack")

internal val errorMsg = MessageType("error")
