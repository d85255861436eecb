/*
 * Wraps a ChatElementListener, passing on received, removed and updated elements and turning
 * fetched storable elements into ChatElements with ChatElementFactory. loadChatHistory stores a
 * HandlerHistoryCallback in the shared callback field and then asks the listener to fetch; that
 * callback converts the page and hands it to a completion. A load from 0 keeps fetching until
 * firstLoadAmount is reached or a page comes back empty. After clear(), loads complete at once
 * with an empty list and events are dropped.
 */
package com.welrolix.convesationui.structure.history

import android.util.Log
import com.welrolix.convesationui.structure.factory.ChatElementFactory
import com.welrolix.nanoengine.chatelement.ChatElement
import com.welrolix.nanoengine.chatelement.StorableChatElement
import java.util.ConcurrentModificationException

class ChatElementTracker(listener: ChatElementListener) : ChatElementListener {

    private var elementsListener:ChatElementListener? = listener

    var firstLoadAmount: Int? = null

    private var callback: HistoryCallback? = null

    fun loadChatHistory(from: Int, direction:Int, callback: HistoryCompletion) {

        // With no listener nothing can supply history, so the caller gets an empty list at once.
        if (elementsListener == null ) callback.onComplete(arrayListOf())
        else {
            val fetchId = getFetchId(from)

            val hList = ArrayList<ChatElement>()

            // Kept in the field so the follow-up fetches below reuse this handler; a later load
            // call replaces it.
            this.callback = HandlerHistoryCallback(fetchId,

                if (from == 0) object : HistoryCompletion {
                    override fun onComplete(result: List<ChatElement>) {
                        if (result.isNotEmpty()) {
                            // Each new page goes in at the front, ahead of the elements already
                            // gathered.
                            hList.addAll(0,result)
                            // keep fetching until the requested first load amount is reached
                            if ((firstLoadAmount ?: 0) > hList.size) {
                                // Example: firstLoadAmount 50 and a first page of 20 gives a fetch
                                // from 20; a second page of 30 brings the size to 50 and
                                // completes.
                                fetchFromProvider(
                                    hList.size, direction, this@ChatElementTracker.callback
                                )
                                return
                            }
                        }

                        // Also reached when a page is empty, which ends the loop with what was
                        // gathered.
                        callback.onComplete(hList)
                    }
                } else callback
            )

            fetchFromProvider(from, direction, this.callback)
        }
    }

    private fun fetchFromProvider(fromTimestamp: Int, direction: Int, callback: HistoryCallback?) {
        elementsListener?.onFetch(fromTimestamp, direction, callback)
    }

    private fun getFetchId(from: Int) = "$from : ${System.currentTimeMillis()} : ${from / 2}"

    override fun onReceive(item: StorableChatElement) {
        Log.v("History", "adding ${String(item.storageKey, Charsets.UTF_8).take(70)} [${item.timestamp}] to history")
        elementsListener?.onReceive(item)
    }

    override fun onRemove(timestampId: Long) {
        Log.v("ChatElementTracker", "removing [$timestampId] from history")
        elementsListener?.onRemove(timestampId)
    }

    override fun onUpdate(timestampId: Long, item: StorableChatElement) {
        elementsListener?.onUpdate(timestampId, item)
    }

    private inner class HandlerHistoryCallback(val id: String, val completion: HistoryCompletion?) : HistoryCallback {

        override fun onReady(from: Int, direction: Int, history: List<StorableChatElement>) {

            Log.d("History", "on history read, from = $from, size = ${history.size}")

            val list = ArrayList<ChatElement>()

            // A ConcurrentModificationException stops the conversion, and the elements converted
            // before it are still delivered.
            try {
                for (counter in history) {
                    list.add(ChatElementFactory.create(counter))
                }
            }
            catch (e: ConcurrentModificationException ) {
                e.printStackTrace()
            }

            // With a null completion the converted page goes nowhere.
            completion?.onComplete(list)
        }
    }

    fun clear() {
        elementsListener = null
    }

}
