/*
 * Builds the chat bar component. A factory creates the bar view provider, and the base
 * configuration sets its background, the configs for configAgentCmp and configEndCmp, padding,
 * gravity and elevation. The configured provider is then wrapped in a ChatbarComponent. Assigning
 * overrideFactory changes which provider is created.
 */
package com.welrolix.convesationui.structure.providers

import android.content.Context
import android.view.Gravity
import androidx.core.content.ContextCompat
import com.welrolix.convesationui.R
import com.welrolix.convesationui.views.ChatbarCmpAdapter
import com.welrolix.convesationui.views.ChatbarCmpConfig
import com.welrolix.convesationui.views.ChatbarComponent
import com.welrolix.convesationui.views.ChatbarComponent.ChatbarViewProvider
import com.welrolix.convesationui.views.ChatbarViewImp
import com.welrolix.sdkcore.utils.toPx

class ChatBarCmpUIProvider(context: Context): UIProvider<ChatBarCmpUIProvider.ChatBarFactory, ChatbarCmpAdapter, Unit>(){

    override var overrideFactory: ChatBarFactory = ChatBarFactory.Default()

    init {

        // The background drawable is resolved from the constructor's context, not from the context
        // later passed to create.
        baseConfig = {
            it.apply{
                setBackground(ContextCompat.getDrawable(context, R.drawable.layout_elevated_background))
                configAgentCmp(ChatbarCmpConfig().apply {
                    compoundDrawablesPadding = 10.toPx()
                    gravity = Gravity.START or Gravity.CENTER_VERTICAL
                })
                configEndCmp(ChatbarCmpConfig().apply {
                    gravity = Gravity.END or Gravity.CENTER_VERTICAL
                })
                // Padding is given as plain numbers, while the elevation on the following lines is
                // converted with toPx.
                setPadding(16, 9, 16, 14)
                gravity(Gravity.TOP)
                cmpElevation = 4.toPx().toFloat()
            }
        }
    }

    fun internal_getChatBarComponent(context: Context) = ChatbarComponent(context, create(context))

    /**
     * The provider is created first, then configured in place, and that same instance is returned;
     * whatever the configure function returns is ignored.
     */
    internal fun create(context: Context): ChatbarViewProvider {
        val provider = overrideFactory.create(context)
        getConfigure()(provider)
        return provider
    }

    interface ChatBarFactory {
        /**
         * This default body lets an implementation omit create and still get a ChatbarViewImp.
         */
        fun create(context: Context) : ChatbarViewProvider = Default().create(context)

        class Default : ChatBarFactory {
            override fun create(context: Context): ChatbarViewProvider = ChatbarViewImp(context)
        }
    }
}
