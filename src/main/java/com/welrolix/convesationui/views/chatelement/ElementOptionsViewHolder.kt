/*
 * Binds an options chat element to an optional options view. The constructor and each later update
 * pass the element's quick options to that view. Clearing and adapter changes are forwarded to the
 * same view.
 */
package com.welrolix.convesationui.views.chatelement

import android.content.Context
import android.view.View

import com.welrolix.convesationui.adapter.QuickOptionsAdapter
import com.welrolix.nanoengine.chatelement.ContentChatElement
import com.welrolix.nanoengine.chatelement.OptionsChatElement
import com.welrolix.sdkcore.utils.ViewHolder

class ElementOptionsViewHolder(private val optionsView: ChatElementOptionsAdapter? = null, dataElement: ContentChatElement? = null)
    : ViewHolder, ElementOptionsHandler {

    init {
        // Data that is not an OptionsChatElement becomes null, so the view is handed null items.
        updateOptions(dataElement as? OptionsChatElement)
    }

    override val viewContext: Context?
        get() = super.viewContext

    override fun update(information: Any?): Any {
        updateOptionsData (information)
        // Always returns Unit, never this holder.
        return Unit
    }

    fun updateOptionsData(information: Any?) {
        updateOptions(information as? OptionsChatElement)
    }

    private fun updateOptions(dataElement: OptionsChatElement?) {
        optionsView?.setItems(dataElement?.quickOptions)
    }

    override val view: View?
        get() = optionsView?.view

    override fun clear() {
        super.clear()
        optionsView?.clear()
    }

    override fun setOptionsAdapter(adapter: QuickOptionsAdapter) {
        optionsView?.setOptionsAdapter(adapter)
    }
}
