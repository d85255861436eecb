package com.welrolix.convesationui.views;

import android.graphics.drawable.Drawable;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * What the chat bar shows: the agent's name and picture (by url, or the downloaded drawable), and
 * the end-chat text with its action.
 */
public class ChatbarData {

    private String agentText;
    private String agentImageUrl;
    private Drawable agentDrawable;
    private String endChatText;
    private Function0<Unit> onEndChat;

    public String getAgentText() {
        return agentText;
    }

    public void setAgentText(String agentText) {
        this.agentText = agentText;
    }

    public String getAgentImageUrl() {
        return agentImageUrl;
    }

    public void setAgentImageUrl(String agentImageUrl) {
        this.agentImageUrl = agentImageUrl;
    }

    public Drawable getAgentDrawable() {
        return agentDrawable;
    }

    public void setAgentDrawable(Drawable agentDrawable) {
        this.agentDrawable = agentDrawable;
    }

    public String getEndChatText() {
        return endChatText;
    }

    public void setEndChatText(String endChatText) {
        this.endChatText = endChatText;
    }

    public Function0<Unit> getOnEndChat() {
        return onEndChat;
    }

    public void setOnEndChat(Function0<Unit> onEndChat) {
        this.onEndChat = onEndChat;
    }
}
