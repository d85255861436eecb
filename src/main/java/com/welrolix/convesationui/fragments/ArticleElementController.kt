package com.welrolix.convesationui.fragments

import android.content.Context
import com.welrolix.convesationui.viewholder.controllers.UIElementController
import com.welrolix.sdkcore.utils.Event

/**
 * The element controller of the elements an article shows: the defaults of an empty controller,
 * with the elements' events passed to the article's listener.
 */
class ArticleElementController(context: Context, private val article: ArticleFragment) :
        UIElementController by UIElementController.Empty(context) {

    override fun handleEvent(name: String, event: Event) {
        article.listener?.handleEvent(name, event)
    }
}
