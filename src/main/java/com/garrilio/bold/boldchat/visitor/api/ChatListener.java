package com.garrilio.bold.boldchat.visitor.api;

/**
 * Told when a chat's state changes (answered, ended, timed out) and when it failed fatally.
 */
public interface ChatListener {
    void onChatUpdated(Chat chat);

    void onChatFatalError(int failType, String message);
}
