package com.garrilio.bold.boldchat.visitor.api;

import com.garrilio.core.UnavailableReason;

/**
 * The answer to a chat availability check.
 */
public interface ChatAvailabilityListener {
    void onChatAvailable();

    void onChatUnavailable(UnavailableReason unavailableReason);

    /**
     * @param failType the error code, or -100 when the server was not reached
     */
    void onChatAvailabilityFailed(int failType, String message);
}
