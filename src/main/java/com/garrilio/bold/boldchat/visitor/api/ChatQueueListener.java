package com.garrilio.bold.boldchat.visitor.api;

/**
 * Told of the visitor's position in the queue of waiting chats.
 */
public interface ChatQueueListener {
    /**
     * @param unavailableFormEnabled whether the visitor may leave the queue and leave a message
     */
    void onUpdateQueue(int position, boolean unavailableFormEnabled);
}
