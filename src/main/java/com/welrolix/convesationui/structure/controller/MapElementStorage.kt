package com.welrolix.convesationui.structure.controller

import android.util.Log

import com.welrolix.nanoengine.chatelement.StorableChatElement

import java.util.concurrent.ConcurrentSkipListMap

class MapElementStorage : ElementStorage<Long, StorableChatElement> {

    private val map: ConcurrentSkipListMap<Long, StorableChatElement> = ConcurrentSkipListMap()

    override fun store(id: Long, element: StorableChatElement) {
        Log.d("ChatRecorder", "MapElementStorage: store()")
        // Writes and reads lock the map itself, so getRange always copies the values while no
        // store, remove or clear is running.
        synchronized(map) {
            map[id] = element
        }
    }

    override fun update(id: Long, element: StorableChatElement) {
        Log.d("ChatRecorder", "MapElementStorage: update()")
        // An id that was never stored is simply inserted.
        store(id, element)
    }

    override fun get(id: Long): StorableChatElement? {
        Log.d("ChatRecorder", "MapElementStorage: store()")
        return synchronized(map) {
           map[id]
        }
    }

    override fun getRange(start: Int, end: Int): List<StorableChatElement> {
        Log.d("ChatRecorder", "MapElementStorage: getRange(): start=$start, end=$end")
        return synchronized(map) {
            // The copy follows the ids' order, the elements' timestamps, so positions are
            // chronological. With 5 values, start 2 and end -1 give items 2 to 4, while start 3
            // and end 8 return all 5.
            with(map.values.toList()) {
                // a negative end means "up to the last element"; invalid bounds return the whole list
                (end.takeIf { it >= 0 } ?: size).let { ml ->
                    if (start <= ml && size >= ml && start >= 0) {
                        // The sublist is a view of the fresh copy, so later map changes don't
                        // affect it.
                        subList(start, ml)
                    } else this
                }
            }
        }
    }

    override fun remove(id: Long) {
        Log.d("ChatRecorder", "MapElementStorage: remove()")
        synchronized(map) {
            map.remove(id)
        }
    }

    override fun clear() {
        synchronized(map) {
            map.clear()
        }
    }

}
