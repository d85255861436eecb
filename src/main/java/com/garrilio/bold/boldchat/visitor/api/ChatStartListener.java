package com.garrilio.bold.boldchat.visitor.api;

/**
 * The answer to starting a chat (directly or by submitting its pre-chat form).
 */
public interface ChatStartListener {
    void onChatStarted();

    void onChatStartFailed(int failType, String message);
}
