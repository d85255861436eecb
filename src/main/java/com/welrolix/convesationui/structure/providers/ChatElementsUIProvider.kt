/*
 * Groups the providers for incoming, outgoing, system and upload chat elements under one provider.
 * It also supplies layout info for datestamp headers and the waiting progress item. The default
 * factory only inherits the interface's default methods, so a replacement factory can override one
 * layout and keep the others.
 */
package com.welrolix.convesationui.structure.providers

import android.content.Context
import android.view.View
import com.welrolix.convesationui.R
import com.welrolix.convesationui.viewholder.ProgressViewHolder
import com.welrolix.convesationui.viewholder.base.ChatComponentViewHolder

class ChatElementsUIProvider(context: Context) : UIProvider<ChatElementsUIProvider.ChatElementsFactory, Unit, Unit>() {

    override var overrideFactory: ChatElementsFactory = ChatElementsFactory.Defaults()

    val incomingUIProvider: IncomingElementUIProvider = IncomingElementUIProvider(context)
    val outgoingUIProvider: OutgoingElementUIProvider = OutgoingElementUIProvider()
    val systemUIProvider: SystemElementUIProvider = SystemElementUIProvider(context)
    val uploadUIProvider: UploadElementUIProvider = UploadElementUIProvider()

    /**
     * Wraps an already inflated view in a ProgressViewHolder; nothing is inflated here.
     */
    fun internal_getProgressViewHolder(view: View): ChatComponentViewHolder {
        return ProgressViewHolder(view)
    }

    interface ChatElementsFactory{
        fun datestampInfo() = ViewInfo(R.layout.chat_header_view, R.id.header_text)
        fun waitingProgressInfo() = ViewInfo(R.layout.progress_item_viewholder)

        class Defaults : ChatElementsFactory
    }
}
