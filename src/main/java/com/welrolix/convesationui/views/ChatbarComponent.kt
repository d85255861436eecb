/*
 * Puts a chatbar component in front of a ChatbarViewProvider that does the real work. Nearly every
 * member simply forwards to that provider. update is the only member with logic of its own. It
 * passes the given data to the provider at once. If there is a non-empty agent image URL, it also
 * downloads that image through DataManager. The download callback then sends the provider a
 * second, separate ChatbarData holding only the drawable, so providers must handle partial
 * updates.
 */
package com.welrolix.convesationui.views

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.util.Log
import android.view.View
import com.welrolix.convesationui.structure.CmpEvent
import com.welrolix.sdkcore.utils.Notifiable
import com.welrolix.sdkcore.utils.data.DataManager
import com.welrolix.sdkcore.utils.network.HttpRequest

class ChatbarComponent(val context: Context, private val chatBarViewProvider: ChatbarViewProvider)  : ChatbarCmpAdapter {

    /**
     * Every hook has a default body, so a provider only overrides what its view supports.
     */
    interface ChatbarViewProvider: ChatbarCmpAdapter {
        fun updateData(chatBarData: ChatbarData) {}

        class Defaults: ChatbarViewProvider
    }

    override fun update(chatbarData: ChatbarData) {

        chatbarData.agentImageUrl?.let {

            // An empty URL becomes null here and skips the download.
            it.ifEmpty { null }?.let { url ->
                DataManager.getInstance().downloadImage(HttpRequest(url, url, null,true)) { response ->

                    val chatBarData = ChatbarData()

                    val bitmap = response?.data
                    // A drawable is set only when both the response and its bitmap are present. An
                    // error is only logged, and a null response leaves the drawable unset.
                    if (response != null && bitmap != null) {
                        chatBarData.agentDrawable = BitmapDrawable(context.resources, bitmap)

                    } else if (response != null && response.error != null) {
                        Log.e("Chatbar", "image download error")
                    }

                    // The provider is updated even when the download failed, receiving data with
                    // no drawable.
                    chatBarViewProvider.updateData(chatBarData)
                }
            }
        }

        // The caller's full data goes to the provider whether or not a download was started.
        chatBarViewProvider.updateData(chatbarData)
    }

    /**
     * This and the members below hold no state and pass every call and property straight to the
     * provider.
     */
    override fun clear() { chatBarViewProvider.clear() }

    override fun configAgentCmp(config: ChatbarCmpConfig) {
        chatBarViewProvider.configAgentCmp(config)
    }

    override fun configEndCmp(config: ChatbarCmpConfig) = chatBarViewProvider.configEndCmp(config)

    override fun enable(enable: Boolean) =  chatBarViewProvider.enable(enable)

    override var cmpElevation: Float?
        get() = chatBarViewProvider.cmpElevation
        set(value) {
            chatBarViewProvider.cmpElevation = value
        }

    override val notifier: Notifiable?
        get() = chatBarViewProvider.notifier

    override val view: View?
        get() = chatBarViewProvider.view

    override fun gravity(gravity: Int) = chatBarViewProvider.gravity(gravity);

    override var isFloating: Boolean
        get() = chatBarViewProvider.isFloating
        set(floating) { chatBarViewProvider.isFloating = floating }

    override fun layoutGravity(gravity: Int) = chatBarViewProvider.layoutGravity(gravity);

    override fun pause() = chatBarViewProvider.pause();

    override fun setBackground(background: Drawable?) = chatBarViewProvider.setBackground(background);

    override fun setListener(listener: ((CmpEvent) -> Unit)?) = chatBarViewProvider.setListener(listener);

    override fun setMargin(left: Int, top: Int, right: Int, bottom: Int) = chatBarViewProvider.setMargin(left,top,right,bottom);

    override fun setPadding(left: Int, top: Int, right: Int, bottom: Int) = chatBarViewProvider.setPadding(left,top,right,bottom);
}
