package com.garrilio.bold.boldchat.visitor.api;

/**
 * The answer to submitting a post-chat form.
 */
public interface PostChatSubmitListener {
    void onPostChatSubmitted(Form postChatForm);

    void onPostChatSubmitFailed(Form postChatForm, String message);
}
