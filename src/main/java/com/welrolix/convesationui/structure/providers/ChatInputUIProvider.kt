/*
 * Supplies the view used for chat input through a replaceable factory whose default builds an
 * autocomplete view.
 */
package com.welrolix.convesationui.structure.providers

import android.content.Context
import com.welrolix.convesationui.views.autocomplete.ChatAutocompleteUIConfig
import com.welrolix.convesationui.views.autocomplete.ChatAutocompleteView
import com.welrolix.convesationui.views.autocomplete.ChatInputViewProvider

class ChatInputUIProvider(context: Context) : UIProvider<ChatInputUIProvider.ChatInputUIProviderFactory, Unit, Unit>(){

    override var overrideFactory: ChatInputUIProviderFactory = object : ChatInputUIProviderFactory{
        override fun create(context: Context): ChatInputViewProvider {
            // uiConfig is read each time create runs, so a config assigned before the view is
            // created is applied. A factory that replaces this one must set uiConfig itself.
            return super.create(context).apply {
                uiConfig = this@ChatInputUIProvider.uiConfig
            }
        }
    }

    var uiConfig: ChatAutocompleteUIConfig = ChatAutocompleteUIConfig(context)

    interface ChatInputUIProviderFactory{
        fun create(context: Context): ChatInputViewProvider  = ChatAutocompleteView(context)

    }
}
