/*
 * Defines bubble content whose UI context is the container's view context. The text and time
 * setters default to no-ops, but setStatus has no default and must be implemented.
 */
package com.welrolix.convesationui.views.chatelement

import android.content.Context
import android.text.Spanned
import com.welrolix.convesationui.structure.ViewContainer
import com.welrolix.convesationui.views.adapters.BubbleContentUIAdapter

interface BubbleContentAdapter : BubbleContentUIAdapter, ViewContainer {

    override val uiContext: Context
        get() = viewContext

    fun setText(text: Spanned, onLinkPress: ((String) -> Unit)? = null) {}

    fun setStatus(status: Int, statusText: String? = null)

    fun setTime(time: Long) {}

}
