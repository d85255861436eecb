package com.garrilio.bold.boldchat.visitor.api;

/**
 * Told of the messages of a chat: added ones, preliminary ones (not confirmed yet) and automatic
 * texts of the server.
 */
public interface ChatMessageListener {
    void onMessageAdded(Message message);

    void onPreliminaryMessageAdded(Message message);

    void onAutoMessage(String text);
}
