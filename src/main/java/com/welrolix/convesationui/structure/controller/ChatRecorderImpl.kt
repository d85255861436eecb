/*
 * Records chat elements into an optional ElementStorage keyed by timestamp and reads them back
 * sorted by timestamp. start and stop toggle the active flag, and receive, remove and update
 * events are dropped while inactive, so start must come first. Reads and clear ignore the flag.
 * Every operation does nothing while elementStorage is null.
 */
package com.welrolix.convesationui.structure.controller

import android.util.Log

import com.welrolix.convesationui.structure.history.HistoryCallback
import com.welrolix.nanoengine.chatelement.StorableChatElement
import com.welrolix.sdkcore.model.StatementScope

internal class ChatRecorderImpl: ChatRecorder {

    var elementStorage: ElementStorage<Long, StorableChatElement>? = null
    var active = false

    override fun start(scope: StatementScope) {
        Log.d("ChatRecorder", "ChatRecorderImpl: start()")
        this.active = true
    }

    override fun stop() {
        Log.d("ChatRecorder", "ChatRecorderImpl: stop()")
        this.active = false
    }

    override fun clear() {
        Log.d("ChatRecorder", "ChatRecorderImpl: clear()")
        elementStorage?.clear()
    }

    override fun <PARSER> fetch(parser: StorableElementParser<PARSER>, callback: (parsed: PARSER?) -> Unit) {
        Log.d("ChatRecorder", "ChatRecorderImpl: fetch()")
        elementStorage?.run {
            val fromIndex = 0
            // 0 and -1 match getRange's own default arguments.
            val toIndex = -1

            val sorted = getRange(fromIndex, toIndex).sortedBy { it.timestamp }

            // If elementStorage is null, the callback is never invoked.
            callback(parser.parse(sorted))
        }
    }

    override fun release() {
        super.release()
    }

    /**
     * Sorts stored elements newest first when direction is -1 and oldest first otherwise, then
     * drops the first from entries; for example, five stored with from = 2 yields the last three.
     * The callback gets an empty list when there is no storage.
     */
    override fun onFetch(from: Int, direction: Int, callback: HistoryCallback?) {
        Log.e("ChatRecorder", "ChatRecorderImpl: onFetch() - Why am i getting this")

        val elements = elementStorage?.run {

            getRange().let { elements ->
                if(direction == -1) {
                    elements.sortedByDescending { it.timestamp }
                } else {
                    elements.sortedBy { it.timestamp }
                }
            }.let { sorted  ->
                sorted.subList(from, sorted.size)
            }

        }?: listOf()

        callback?.onReady(from, direction, elements)

    }

    override fun onReceive(item: StorableChatElement) {
        Log.d("ChatRecorder", "ChatRecorderImpl: onReceive: active = $active")
        if (!active) return
        // Elements are keyed by their own timestamp, so two elements with the same timestamp share
        // one key.
        elementStorage?.store(item.timestamp, item)
    }

    override fun onRemove(timestampId: Long) {
        Log.d("ChatRecorder", "ChatRecorderImpl: onRemove: active = $active")
        if (!active) return
        elementStorage?.remove(timestampId)
    }

    override fun onUpdate(timestampId: Long, item: StorableChatElement) {
        Log.d("ChatRecorder", "ChatRecorderImpl: onUpdate: active = $active")
        if (!active) return
        elementStorage?.update(timestampId, item)
    }

}
