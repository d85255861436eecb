/*
 * Callbacks through which a history source supplies pages and hears of received, removed and
 * updated elements; Defaults implements all of them with these defaults.
 */
package com.welrolix.convesationui.structure.history

import com.welrolix.nanoengine.chatelement.StorableChatElement

public interface ChatElementListener {

    public fun onFetch(from:Int, direction: Int = -1, callback: HistoryCallback?) {
        callback?.onReady(0, direction, emptyList())
    }

    public fun onReceive(item: StorableChatElement) {}

    public fun onRemove(timestampId: Long) {}

    public fun onUpdate(timestampId: Long, item: StorableChatElement ){}

    open class Defaults:ChatElementListener
}
