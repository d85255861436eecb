/*
 * Builds the view holder for outgoing chat bubbles. internal_getOutgoingViewHolder asks
 * injectCustomOutgoingBubble for a component. That method gets its bubble content from
 * internal_getBubbleContentHolder, which makes an adapter with overrideFactory and passes it
 * through getConfigure(). The builder's holders are then placed into a ChatElementView, which
 * customizeDisplay finishes.
 */
package com.welrolix.convesationui.structure.providers

import android.content.Context
import com.welrolix.convesationui.viewholder.ChatBubbleComponentViewHolder
import com.welrolix.convesationui.viewholder.base.ChatElementViewHolder
import com.welrolix.convesationui.viewholder.controllers.UIElementController
import com.welrolix.convesationui.views.adapters.BubbleContentUIAdapter
import com.welrolix.convesationui.views.chatelement.BubbleContentAdapter
import com.welrolix.convesationui.views.chatelement.BubbleContentHolder
import com.welrolix.convesationui.views.chatelement.BubbleFactory
import com.welrolix.convesationui.views.chatelement.ChatElementComponentHolder
import com.welrolix.convesationui.views.chatelement.ChatElementView
import com.welrolix.nanoengine.chatelement.ContentChatElement
import com.welrolix.nanoengine.chatelement.OutgoingElementModel

open class OutgoingElementUIProvider : UIProvider<OutgoingElementUIProvider.OutgoingFactory, BubbleContentUIAdapter, OutgoingElementModel>() {

    init {
        // The init block sets baseConfig to a lambda that hands the adapter to
        // BubbleFactory.applySDKOutgoingCustomization.
        baseConfig = { adapter -> BubbleFactory.applySDKOutgoingCustomization(adapter) }
    }

    /**
     * Replacing this factory changes which adapter internal_getBubbleContentHolder wraps.
     */
    override var overrideFactory: OutgoingFactory = BubbleFactory

    @Suppress("FunctionName")
    fun internal_getOutgoingViewHolder(context: Context, controller: UIElementController): ChatElementViewHolder {
        // No data element is passed here, so each holder is applied with a null dataElement.
        return ChatBubbleComponentViewHolder(injectCustomOutgoingBubble(context), controller)
    }

    private fun injectCustomOutgoingBubble(context: Context, dataElement: ContentChatElement? = null)
            : ChatElementComponentHolder {

        val builder : ChatElementView.OutgoingBuilder = ChatElementView.OutgoingBuilder().bubbleView(internal_getBubbleContentHolder(context))
                .apply { prepareHolders(context) }

        // If the builder supplied no view, one is made by reflection through the constructor that
        // takes only a Context.
        val chatElementView = builder.chatElementView ?: ChatElementView::class.java.getConstructor(Context::class.java).newInstance(context)

        // Holders whose holder is null are skipped. Each remaining one is applied with its id,
        // inside the builder's scope where applyHolder is defined.
        builder.holders.forEach {
            if (it.holder != null) {
                with(builder) { chatElementView.applyHolder(it.holder!!, it.id, dataElement) }
            }
        }

        chatElementView.requestLayout()
        // The cast throws if customizeDisplay returns something that is not a
        // ChatElementComponentHolder.
        return builder.customizeDisplay(chatElementView) as ChatElementComponentHolder
    }

    @Suppress("FunctionName")
    internal open fun internal_getBubbleContentHolder(context: Context): BubbleContentHolder {
        return BubbleContentHolder(overrideFactory.createOutgoing(context).let { getConfigure()(it) as BubbleContentAdapter })
    }

    interface OutgoingFactory {
        fun createOutgoing(context: Context): BubbleContentAdapter
    }
}
