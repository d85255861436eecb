package com.welrolix.convesationui.views

import android.view.View
import com.welrolix.nanoengine.chatelement.ChatElement

/**
 * The chat list's adapter as the list's decorations and loaders see it: adding elements and
 * finding and binding the date headers.
 */
interface AdapterAccess {

    fun addElement(chatElement: ChatElement): Int

    fun addElements(insertPos: Int, elements: MutableList<ChatElement>?): Int

    fun addNewerItems(elements: MutableList<ChatElement>): Int

    fun addOlderItems(elements: MutableList<ChatElement>): Int

    fun isHeader(position: Int): Boolean

    /** The header position of the item; direction is the search step, backwards by default. */
    fun getHeaderPositionForItem(position: Int, direction: Int = -1): Int

    fun getHeaderLayoutId(headerPosition: Int): Int

    fun bindHeader(header: View, headerPosition: Int)
}
