/*
 * History source interface with fetch, store, remove and update hooks, deprecated at error level
 * in favour of ChatElementListener, so code using it no longer compiles.
 */
package com.welrolix.convesationui.structure.history

import com.welrolix.nanoengine.chatelement.StorableChatElement

@Deprecated("Was removed from usage.",
    ReplaceWith("ChatElementListener", "com.welrolix.convesationui.structure.history"),
    DeprecationLevel.ERROR)
public interface HistoryProvider {

    public fun fetch(from:Int, direction: Int, listener: HistoryCallback?) {
        // Default fetch replies at once with an empty page.
        listener?.onReady(0, direction, emptyList<StorableChatElement>())
    }

    public fun store(item: StorableChatElement) {}

    public fun remove(timestampId: Long) {}

    public fun update(timestampId: Long, item: StorableChatElement ){}

}
