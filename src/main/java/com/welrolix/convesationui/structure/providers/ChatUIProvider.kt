/*
 * Element and input providers are built eagerly from the context. Typing, queue, uploads bar and
 * chat bar providers are built on first access and then reused. The bot provider is also built on
 * first use and receives this provider.
 */
package com.welrolix.convesationui.structure.providers

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import com.welrolix.convesationui.R

/**
 * In charge of providing UI configurations and view elements to the UI components relevant for the Chat window.
 */

class ChatUIProvider(context: Context) : UIProvider<ChatUIProvider.ChatUIFactory, Unit, Unit>() {

    override var overrideFactory: ChatUIFactory = ChatUIFactory.Defaults()

    private var botUiProviderInternal: BotUiProvider? = null

    internal val botUiProvider: BotUiProvider
        get() {
            // Builds the BotUiProvider on the first read and caches it in botUiProviderInternal,
            // so later reads return the same instance.
            return botUiProviderInternal ?: BotUiProvider(this).also { botUiProviderInternal = it }
        }

    val chatElementsUIProvider: ChatElementsUIProvider = ChatElementsUIProvider(context)

    val chatInputUIProvider: ChatInputUIProvider = ChatInputUIProvider(context)

    val typingUIProvider: TypingUIProvider by lazy { TypingUIProvider(context) }

    val queueCmpUIProvider: QueueCmpUIProvider by lazy { QueueCmpUIProvider(context) }

    val uploadsCmpUIProvider: UploadsbarCmpUIProvider by lazy { UploadsbarCmpUIProvider(context) }

    val chatBarCmpUiProvider: ChatBarCmpUIProvider by lazy { ChatBarCmpUIProvider(context) }

    /**
     * Nullable because ContextCompat.getDrawable returns null when the drawable can't be resolved.
     */
    var chatBackground: Drawable? = ContextCompat.getDrawable(context, R.drawable.bg)

    interface ChatUIFactory {
        // @JvmDefault emits this as a Java default method, so Java classes implementing
        // ChatUIFactory inherit it.
        @JvmDefault
        fun autoScrollerInfo() = ViewInfo(R.layout.scroll_button)

        // Open so a subclass can override only some factory methods.
        open class Defaults : ChatUIFactory
    }
}
