/*
 * Extends the bubble holder so that options elements show option buttons inside the content
 * adapter's options container, and long text is cut with a read-more action. update runs the base
 * update first and then rebuilds the options. prepareTextContent truncates the text and toggles
 * read-more on the adapter. Option picks and read-more presses go to the element controller as
 * "user_action" events.
 */
package com.welrolix.convesationui.views.chatelement

import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.view.ViewGroup

import com.garrilio.core.IncomingElementEvent
import com.welrolix.convesationui.views.InlineOptionsAdapter
import com.welrolix.convesationui.views.OptionActionListener
import com.welrolix.convesationui.views.OptionsProperties
import com.welrolix.nanoengine.chatelement.ContentChatElement
import com.welrolix.nanoengine.chatelement.OptionsChatElement
import com.welrolix.nanoengine.model.conversation.statement.QuickOption
import com.welrolix.nanoengine.model.conversation.statement.StatementFactory

open class ExtendedBubbleContentHolder(contentView: BubbleContentAdapter? = null) : BubbleContentHolder(contentView) {

    /**
     * Replaced on every options update, and the previous adapter is cleared first.
     */
    private var inlineOptions: InlineOptionsAdapter? = null

    override fun update(information: Any?): ExtendedBubbleContentHolder {
        super.update(information)
        if (information is OptionsChatElement) {
            updateOptions(information)
        }
        return this
    }

    private fun updateOptions(chatElement: OptionsChatElement) {

        val overrideProvider = elementController?.elementUIProvider?.incomingUIProvider?.persistentOptionsUIProvider
        val optionsContainer: ViewGroup? = (contentView as? ExtendedBubbleContentAdapter)?.getOptionsContainer()

        // Old options are cleared even when no new ones can be built, so stale buttons do not stay
        // when the container or provider is missing.
        inlineOptions?.clear()

        // Options are built only if the content adapter supplies a container and a persistent
        // options provider is configured.
        if (optionsContainer != null && overrideProvider != null) {

            val hasPersistentOptions = chatElement.hasPersistentOptions()
            val hasInlineOptions = chatElement.hasInlineOptions()
            // Persistent options take priority over quick options; if the element has neither,
            // null is passed to setOptions.
            val quickOptions =
                when {
                    hasPersistentOptions -> chatElement.persistentOptions
                    hasInlineOptions -> chatElement.quickOptions
                    else -> null
                }

            inlineOptions = InlineOptionsAdapter().apply {
                val properties = OptionsProperties(mutableMapOf()).apply {
                    overrideProvider.optionsStyleConfig.run {
                        optionsTextSize = size?.toFloat()
                        // The text colour is set only when the style config has one, so the
                        // default stays otherwise.
                        color?.toInt()?.apply { optionsTextColor = this }
                        font?.let { optionsFont = it }
                    }
                    optionsListener = object : OptionActionListener {
                        override fun onSelected(option: QuickOption, position: Int) {
                            // Reports the picked option with the element as a statement, then
                            // clears the element's quick options.
                            elementController?.handleEvent("user_action", IncomingElementEvent(StatementFactory.create(chatElement), ACTION_OPTION_SELECTION, option))
                            chatElement.clearQuickOptions()
                        }
                    }
               }

               // Layout resource and active view id for each option come from the provider's
               // override factory.
               val overrideBubble = overrideProvider.overrideFactory.info()
                setOptions(optionsContainer, quickOptions, hasPersistentOptions,
                    overrideBubble.layoutRes, overrideBubble.innerActiveViewId, properties)
            }
        }
    }

    override fun prepareTextContent(data: ContentChatElement): Spanned {
        val spanned = super.prepareTextContent(data)
        // With no controller the index is -1, which, like 0, leaves the text uncut.
        val index = elementController?.getReadmoreThreshold(spanned.length) ?: -1

        // Long non-live text is cut at the threshold and a read-more action is shown
        if (index > 0 && data.scope.isLive.not()) {
            val postfix = SpannableString("...")
            val spannedText = TextUtils.concat(spanned.subSequence(0, index), postfix)

            (contentView as? ExtendedBubbleContentAdapter)?.run {
                val readmoreUIProvider = elementController?.elementUIProvider?.incomingUIProvider?.readmoreUIProvider
                updateReadmore(true, readmoreUIProvider) {
                    elementController?.handleEvent("user_action", IncomingElementEvent(StatementFactory.create(data), ACTION_ARTICLE_OPEN))
                }
            }
            return SpannableString(spannedText)

        } else {
            (contentView as? ExtendedBubbleContentAdapter)?.run {
                // Short or live text hides read-more and passes no UI config or press handler.
                updateReadmore(false, null)
            }
        }
        return spanned
    }

    override fun clear() {
        super.clear()
        inlineOptions?.clear()
        // Clears both the inline options and the content view after the base clear.
        contentView?.clear()
    }

    companion object {
        private const val ACTION_OPTION_SELECTION = "option_selection"
        private const val ACTION_ARTICLE_OPEN = "open_article"
    }

}
