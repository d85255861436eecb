/*
 * Caches suggestion spans by phrase in a ConcurrentHashMap. clear and get share one lock, while
 * store and isEmpty access the map directly. Storing again under the same phrase replaces its
 * list.
 */
package com.welrolix.convesationui.structure.providers

import android.text.Spannable

import java.util.concurrent.ConcurrentHashMap

class MapStorage: Storage {

    private val map = ConcurrentHashMap<String, List<Spannable>>()
    private val syncAid: Any = Any()

    override fun store(phrase: String, suggestions: List<Spannable>) {
        map[phrase] = suggestions
    }

    override fun clear() {
        synchronized(syncAid){
            map.clear()
        }
    }

    override fun get(phrase: String): List<Spannable>? =
            synchronized(syncAid){
                map[phrase]
            }

    override fun isEmpty(): Boolean = map.size == 0

}
