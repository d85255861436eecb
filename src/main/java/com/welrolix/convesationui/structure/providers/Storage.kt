/*
 * Caches spannable suggestions per phrase. Only isEmpty must be implemented, since by default
 * store keeps nothing and get returns null.
 */
package com.welrolix.convesationui.structure.providers

import android.text.Spannable

interface Storage {
    fun store(phrase: String, suggestions: List<Spannable>) {}
    fun get(phrase: String): List<Spannable>? = null
    fun clear() {}
    fun isEmpty(): Boolean
}
