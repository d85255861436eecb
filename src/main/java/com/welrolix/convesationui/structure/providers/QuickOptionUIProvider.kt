/*
 * Supplies the quick-options UI. The view holder wraps a container from overrideFactory. The
 * factory's default methods inflate one option view from info(), build the container and pick a
 * channel image.
 */
package com.welrolix.convesationui.structure.providers

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.welrolix.convesationui.R
import com.welrolix.convesationui.viewholder.QuickOptionsViewHolder
import com.welrolix.convesationui.viewholder.controllers.UIElementController
import com.welrolix.convesationui.views.chatelement.ChatElementOptionsAdapter
import com.welrolix.convesationui.views.chatelement.ChatElementOptionsView
import com.welrolix.nanoengine.model.Channels
import com.welrolix.nanoengine.model.conversation.statement.QuickOption
import com.welrolix.sdkcore.utils.getDrawableResource
import com.welrolix.sdkcore.utils.toPx

class QuickOptionUIProvider : UIProvider<QuickOptionUIProvider.QuickOptionsFactory, ChatElementOptionsAdapter, List<QuickOption>>() {

    override var overrideFactory: QuickOptionsFactory = QuickOptionsFactory.Defaults()

    @Suppress("FunctionName")
    fun internal_getQuickOptionsViewHolder(context: Context,
                                           uiElementController: UIElementController): QuickOptionsViewHolder {

        // The container goes straight from the factory; no configure function is applied here.
        return QuickOptionsViewHolder(overrideFactory.createContainer(context),
                uiElementController)
    }
    /**
     * left gap from the edge of the start side of the chat window.
     */
    var startMargin: Int = toPx(18)

    /**
     * margin between each option button
     */
    var optionsMargin: Int = toPx(5)

    interface QuickOptionsFactory: UIInfoFactory {
        fun create(context: Context, parent: ViewGroup): View {
            // attachToRoot is false, so parent only supplies layout params, and the caller adds
            // the view itself.
            return LayoutInflater.from(context).inflate(info().layoutRes, parent, false)
        }

        fun createContainer(context: Context): ChatElementOptionsAdapter {
            return ChatElementOptionsView(context).apply {
                (layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin = toPx(10)
            }
        }

        // channel types: 1 - mail, 3 - chat, 5 - phone
        fun generateDefaultChannelImage(context: Context, channelType: Int): Drawable? {
            // Any channel type other than the three listed passes null as the name.
            return context.getDrawableResource(when (channelType) {
                Channels.Ticket -> "R.drawable.email_channel"
                Channels.Chat -> "R.drawable.chat_channel"
                Channels.PhoneNumber -> "R.drawable.call_channel"
                else -> null
            })
        }

        // create inflates this layout, and the id names the option button inside it.
        override fun info() = ViewInfo(R.layout.incoming_quick_options, R.id.option_button)

        // Defaults takes every default member and is the factory used unless replaced.
        open class Defaults : QuickOptionsFactory
    }


}
