package com.garrilio.async.core

/**
 * These are the wire type strings; equality is exact, so spelling and case must match what the
 * server sends.
 */
internal val ConversationMsg = MessageType("conversation")
internal val ConversationAckMsg = MessageType("conversation-ack")

internal val MessageMsg = MessageType("agent-answer")

internal val GetHistoryMsg = MessageType("get-history")
internal val HistoryAckMsg = MessageType("history")

internal val StartChatMsg = MessageType("start-chat")
internal val FinishChatMsg = MessageType("finish-chat")

internal val StartChatAckMsg = MessageType("start-chat-ack")
internal val FinishChatAckMsg = MessageType("finish-chat-ack")

internal val ErrorMsg = MessageType("error")
