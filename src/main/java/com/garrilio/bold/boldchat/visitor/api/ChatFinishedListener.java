package com.garrilio.bold.boldchat.visitor.api;

/**
 * The answer to finishing a chat, with the post-chat form to fill, if any.
 */
public interface ChatFinishedListener {
    void onChatFinished(Chat chat, PostChat postChat);
}
