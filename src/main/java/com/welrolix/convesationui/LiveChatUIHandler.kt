/*
 * Turns live chat listener events into chat UI updates, with each change posted through
 * chatDelegate on the main thread. Feature flags are read lazily, so each check runs once on first
 * use and later changes to the flags are not seen. Subclasses supply the branding lookup used for
 * the unavailable and end-chat texts.
 */
package com.welrolix.convesationui

import android.content.Context
import com.garrilio.async.core.LiveChatListener
import com.garrilio.core.Chatter
import com.welrolix.convesationui.structure.handlers.BaseChatUIHandler
import com.welrolix.convesationui.views.ChatbarData
import com.welrolix.sdkcore.utils.runMain

abstract class LiveChatUIHandler(context: Context): BaseChatUIHandler(context), LiveChatListener {

    protected val endLiveChatSupportEnabled: Boolean by lazy {
        isEnabled("endLiveChatSupport")
    }

    // chatbar updates are only forwarded when the chatbar feature is enabled
    protected val onChatbarDataChanged: ((ChatbarData) -> Unit)? by lazy {
        // A null value makes operatorChanged drop its updates through the safe call.
        if (isEnabled("chatbar")) this::updateChatbar else null
    }

    protected abstract fun getBranding(brandingKey: String, fallback: String?): String

    protected fun updateChatbar(data: ChatbarData) {
        // With no delegate attached, the update is skipped.
        chatDelegate?.let { delegate ->
            delegate.runMain {
                it.updateCmp("chatBarCmp", data)
            }
        }
    }

    override fun operatorChanged(chatter: Chatter) {
        onChatbarDataChanged?.invoke(ChatbarData().apply {
            agentText = chatter.name
            agentImageUrl = chatter.avatar
        })
    }

    override val isLiveChat: Boolean = true

    protected fun getUnavailable(reason: String?): String {
        // The fallback is the chat_start_error resource formatted with the raw reason, used when
        // no branding is found.
        return getUnavailableMessage(reason, getString(R.string.chat_start_error, reason), ::getBranding)
    }

    protected fun ChatbarData.applyEndChatData(): ChatbarData {
        // When end-chat support is off, the receiver comes back unchanged, so callers can chain
        // this.
        return apply {
            if (endLiveChatSupportEnabled) {
                endChatText = getBranding("api#chat#end", getString(R.string.end_chat))
                // The callback calls endChat only when the user acts on the chatbar, not when this
                // data is built.
                onEndChat = { endChat() }
            }
        }
    }

    /**
     * Open so subclasses can add their own cleanup.
     */
    open protected fun clearChatUI() {
        chatDelegate?.let { delegate ->
            delegate.runMain {
                it.removeCmp("chatBarCmp")
            }
        }
    }

    protected fun waiting(isWaiting: Boolean) {
        chatDelegate?.let { delegate ->
            delegate.runMain {
                it.setWaiting(isWaiting)
            }
        }
    }
}
