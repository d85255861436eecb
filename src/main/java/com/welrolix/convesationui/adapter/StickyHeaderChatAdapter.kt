/*
 * Keeps DatestampHeader rows (elementType 0) in ChatRecyclerAdapter's chat list so a header
 * precedes each run of same-day elements. Live messages go through addElement, which appends a
 * header when the day changes. History pages go through addOlderItems or addNewerItems into
 * addElements, where the superclass inserts the block, scanForHeaders finds the day changes, and
 * the result is reconciled with headers already on either side. All header lookups rely on
 * getHeaderPositionForItem.
 */
package com.welrolix.convesationui.adapter

import android.util.Log
import android.view.View
import android.view.ViewGroup

import com.welrolix.convesationui.viewholder.DatestampHeaderViewHolder
import com.welrolix.convesationui.viewholder.base.ChatComponentViewHolder
import com.welrolix.convesationui.viewholder.controllers.UIElementController
import com.welrolix.convesationui.views.AdapterAccess
import com.welrolix.nanoengine.chatelement.ChatElement
import com.welrolix.nanoengine.chatelement.DatestampHeader
import com.welrolix.sdkcore.utils.isSameDay
import com.welrolix.sdkcore.utils.toDateFormat

class StickyHeaderChatAdapter (uiElementController: UIElementController) : ChatRecyclerAdapter(uiElementController) , AdapterAccess {

    /**
     * Stays -1 until setDatestampHeaderLayout is called; used to inflate header holders and as the
     * sticky header layout.
     */
    private var datestampHeaderLayout: Int = -1

    fun setDatestampHeaderLayout(datestampHeaderLayout: Int): StickyHeaderChatAdapter {
        this.datestampHeaderLayout = datestampHeaderLayout
        return this
    }

    override fun addElement(chatElement: ChatElement): Int {

        val lastPos = chatElements.size.let { if (it == 0) 0 else it - 1 }
        // With 0 or 1 elements the header slot is 0; otherwise it is the end, e.g. 5 elements give
        // lastPos 4 and slot 5.
        val preInsertPosition = if (lastPos == 0) lastPos else lastPos + 1

        val lastHeader = (if (chatElements.size > 0) getHeaderElement(lastPos) else null)

        var elemValPositions = 1
        var forceAdd = false
        if (lastHeader == null || !isSameDay(lastHeader.timestamp(), chatElement.timestamp())) {
            val header = addHeader(chatElement.timestamp())

            // If the previous header shows the same text as the new one, a full refresh replaces
            // the ranged insert; with no previous header this is false.
            if (lastHeader?.content().equals(header.content())) {
                forceAdd = true
            }

            elemValPositions = 2

            // Uses the same condition as the element insert below, so a header is not added on its
            // own.
            if (!isLoading() && canAddElement(chatElement)) chatElements.add(preInsertPosition, header)
        }


        return if (!isLoading() && canAddElement(chatElement)) {

            chatElements.add(chatElement)
            val curPosition = chatElements.size

            // E.g. 5 elements and a new day: header at 5, element at 6, notifyItemRangeInserted(5,
            // 2), and 6 is returned; -1 means nothing was added.
            if (forceAdd) {
                notifyDataSetChanged()
            } else
                if (elemValPositions == 1)
                    notifyItemInserted(curPosition - 1)
                else
                    notifyItemRangeInserted(curPosition - elemValPositions, elemValPositions)

            curPosition - 1
        } else -1

    }

    override fun addElements(insertPos: Int, elements: MutableList<ChatElement>?): Int {

        elements?.let {
            if (it.isEmpty())
                return 0
        } ?: return 0


        var added = super.addElements(insertPos, elements)
        // Keys are list positions from before any header is inserted.
        val headersMap = scanForHeaders(insertPos, elements.size + insertPos)
        var sum = 0

        // each inserted header shifts the positions of the following ones
        fun addHeaders() {
            // E.g. keys 3 and 7 land at 3 and 8.
            headersMap.toSortedMap().entries.forEach { e ->
                Log.d("history" , "adding header to chat on index ${e.key}")
                chatElements.add(e.key + sum, e.value)
                sum++
            }
        }

        when {
            // The block has no day change and a header was already found for insertPos.
            headersMap.isEmpty() -> {

                Log.d("history" , "got ${elements.size} history items, no different day indicated. adding header at ${insertPos}")

                //indicates nothing different
                val headPos = getHeaderPositionForItem(elements.size + insertPos, 1)
                val firstHeader = if (headPos != -1)  chatElements[headPos] else null

                // The next header after the block is removed when it repeats the day of the
                // block's first element.
                if (firstHeader != null && isSameDay(firstHeader.timestamp(), elements[0].timestamp())) {

                    chatElements.remove(firstHeader)
                    notifyItemRemoved(headPos)
                    added--
                }

                // No header is added when the nearest earlier header is for the same day.
                val pastPos = getHeaderPositionForItem(insertPos - 1, -1)
                val pastHeader = if (pastPos != -1) chatElements[pastPos] else null
                if (pastHeader == null || !isSameDay(pastHeader.timestamp(), elements[0].timestamp())) {
                    chatElements.add(insertPos, addHeader(elements[0].timestamp()))
                    added++
                }
            }

            // The list was empty before the block, so all scanned headers go in without
            // reconciling neighbours.
            chatElements.size == elements.size -> {
                addHeaders()
            }
            else -> {


                // Newest-first: the existing header after the last scanned header is removed if it
                // shows the same day, leaving only the one addHeaders inserts.
                if (newToOldDisplay) {

                    val last = headersMap.toSortedMap().entries.last()
                    val headPos: Int = getHeaderPositionForItem(last.key, 1)
                    val firstHeader  = if (headPos != -1)  chatElements[headPos] else null

                    if (firstHeader != null && isSameDay(firstHeader.timestamp(), last.value.timestamp())) {
                        added--

                        chatElements.remove(firstHeader)
                        notifyItemRemoved(headPos)
                    }

                } else {

                    // Oldest-first: the first entry in the map's insertion order is dropped when
                    // the nearest header before insertPos already shows its day.
                    val last = headersMap.entries.first()

                    val headPos = getHeaderPositionForItem(insertPos - 1, -1)
                    val closestPastHeader = if (headPos != -1) chatElements[headPos] else null


                    if (closestPastHeader != null && isSameDay(closestPastHeader.timestamp(), last.value.timestamp())) {
                        headersMap.remove(last.key)
                    }
                }

                addHeaders()
            }
        }

        // Headers inserted here are not notified one by one; addNewerItems and addOlderItems
        // notify the whole range from this count.
        return added + headersMap.size

    }

    /**
     * A day change between neighbours maps the later element's position to a header that should
     * precede it.
     */
    private fun scanForHeaders(insertPos: Int, toIndex: Int): MutableMap<Int, DatestampHeader> {
        var prev : ChatElement? = null
        val headerHolder = mutableMapOf<Int, DatestampHeader>()

        chatElements.subList(insertPos, toIndex).forEachIndexed { index, element ->
            prev?.let {
                val curIndex = insertPos + index
                Log.v("history", "prev time = ${prev!!.timestamp().toDateFormat("EEE, d, MMM, hh:mm:ss a")} value time = ${element.timestamp().toDateFormat("EEE, d, MMM, hh:mm:ss a")}")
                Log.v("history", "is same day: ${isSameDay(element.timestamp(), prev!!.timestamp())}")
                if (!isSameDay(element.timestamp(), prev!!.timestamp())) {

                    Log.d("history", "adding header on index $curIndex")
                    headerHolder[curIndex] = addHeader(element.timestamp())
                }
            }

            prev = element
        }

        //adding closest past header to this block
        val first = chatElements[insertPos]
        // The block's first element also gets a header when getHeaderPositionForItem finds none
        // for insertPos.
        if (first != null) {
            if (getHeaderPositionForItem(insertPos) == -1)
                headerHolder[insertPos] = addHeader(first.timestamp())
        }
        return headerHolder
    }

    override fun addNewerItems(elements: MutableList<ChatElement>): Int {
        val preInsert = chatElements.size
        val newItems = addElements(preInsert, elements)
        // E.g. the list grows from 10 to 15 and addElements reports 5: realIndex 10,
        // lastHistoryPosition 15.
        val realIndex = chatElements.size - newItems
        lastHistoryPosition = realIndex + newItems
        notifyItemRangeInserted(realIndex, newItems)
        return lastHistoryPosition
    }

    override fun addOlderItems(elements: MutableList<ChatElement>): Int {
        // The count added is both the length of the range notified from the front and
        // lastHistoryPosition.
        lastHistoryPosition = addElements(0, elements)
        notifyItemRangeInserted(0, lastHistoryPosition)
        return lastHistoryPosition
    }

    private fun getHeaderElement (position: Int, direction: Int = -1): ChatElement? {

        val headerIndex = getHeaderPositionForItem(position, direction)
        return if (headerIndex >= 0) chatElements[headerIndex] else null
    }
    /**
     * Only builds the header with its formatted date; callers choose where it goes.
     */
    private fun addHeader(timestamp: Long): DatestampHeader = DatestampHeader(timestamp,  elementController.datestampFormatFactory.formatDate(timestamp))

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChatComponentViewHolder {

        return when (viewType) {
            // View type 0 matches the elementType 0 that isHeader tests.
            0 -> DatestampHeaderViewHolder(inflate(datestampHeaderLayout, parent), elementController)
            else -> super.onCreateViewHolder(parent, viewType)
        }
    }

    override fun isHeader(position: Int): Boolean {
        return chatElements.size.let {
            position >= 0 && it > position && (chatElements[position])?.elementType() == 0
        }
    }

    override fun getHeaderPositionForItem(position: Int, direction: Int): Int {
        // A position equal to the size is accepted; it is not a header, so only a backward search
        // can find one from there.
        if (position < 0 || chatElements.size < position) {
            return -1
        }

        var headerPosition = position
        var found = false

        val validator : () -> Boolean = if (direction < 0) {
            { headerPosition >= 0 }
        } else { { headerPosition < chatElements.size } }

        // E.g. headers at 0 and 4, position 6: direction -1 checks 6, 5, 4 and returns 4;
        // direction 1 runs past the end and returns -1.
        while (!found && validator()) {

            if (isHeader(headerPosition)) {
                found = true
            } else {
                headerPosition += direction
            }
        }

        return if (found) {
            headerPosition
        } else {
            -1
        }
    }

    override fun bindHeader(header: View, headerPosition: Int) {

    }


    override fun getHeaderLayoutId(headerPosition: Int): Int = datestampHeaderLayout

    override fun onBindViewHolder(holder: ChatComponentViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)

        if (holder is DatestampHeaderViewHolder){
            // The header element's content takes the text the holder shows, or an empty string;
            // addElement compares this content when choosing a full refresh.
            chatElements[position].setContent(holder.getText()?.toString().orEmpty())
        }
    }
}
