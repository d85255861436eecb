/*
 * Backward searches over chat element lists that return an index (-1 when absent) or an
 * index-element pair (null when absent). Each search scans from the end, so the latest match wins.
 */
package com.welrolix.nanoengine.chatelement

internal fun List<ChatElement>.findElement(timestamp: Long): Int {
    // searches from the end, returns the index of the last match
    for(i in this.indices.reversed()) {
        if (this[i]?.timestamp() == timestamp) {
            return i
        }
    }
    return -1
}

/**
 * Matches only if the last element of the given type has that timestamp. For example, with types
 * [1,2,1] and timestamps [10,20,30], type 1 with timestamp 10 finds index 2 at timestamp 30, so
 * the result is -1.
 */
internal fun List<ChatElement>.findIndexedLastElement(timestamp: Long, type: Int): Int {
    return this.findIndexedElement { it?.elementType() == type }?.let {
        if (it.second?.timestamp() == timestamp) it.first else -1
    } ?: -1
}

fun List<ChatElement>.findIndexedElement(predicate: (element: ChatElement?) -> Boolean): Pair<Int, ChatElement?>? {
    var foundIndex = -1
    for(i in this.indices.reversed()) {
        if (predicate(this[i])) {
            foundIndex = i
            break
        }
    }
    return  if (foundIndex != -1) Pair(foundIndex, this[foundIndex]) else null
}

fun List<ChatElement>.findIndexedElement(timestamp: Long): Pair<Int, ChatElement?>? {
    return findIndexedElement { it?.timestamp() == timestamp }
}

/**
 * Mutates the list in place, removing every element the predicate accepts.
 */
fun ArrayList<ChatElement>.clean(predicate: (element: ChatElement) -> Boolean) {
    removeAll(predicate)
}

internal fun List<ChatElement>.findIndexOfLast(predicate: (element: ChatElement) -> Boolean): Int {
    // searches from the end, returns the index of the last match
    for(i in this.indices.reversed()) {
        if (predicate(this[i])) {
            return i
        }
    }
    return -1
}
