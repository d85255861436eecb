package com.garrilio.bold.boldchat.visitor.api;

import com.garrilio.core.UnavailableReason;

import java.util.Map;

/**
 * The answer to creating a chat: created (with the pre-chat form to fill, if any), unavailable
 * (with the form to leave a message, if any), or failed.
 */
public interface CreateChatListener {
    void onChatCreated(PreChat preChat, Chat chat);

    void onChatCreateFailed(int failType, String message);

    void onChatUnavailable(UnavailableReason unavailableReason, UnavailableForm unavailableForm, Chat chat, Map<String, String> brandings);
}
