/*
 * Names the stages of a chat session: loading, pre-chat, active, ending, post-chat, unavailable,
 * finished and error.
 */
package com.garrilio.bold.boldchat.core;

public enum BoldChatState {
    Idle,
    InitialLoading,
    Created,
    PreChat,
    PreChatSending,
    ChatActive,
    ChatInactive,
    ChatEnding,
    PostChat,
    PostChatSending,
    UnavailableChat,
    UnavailableChatSending,
    Finished,
    Error
}
