/*
 * Declares a keyed element store whose default members do nothing, return null or return an empty
 * list.
 */
package com.welrolix.convesationui.structure.controller

internal interface ElementStorage<ID, ELEMENT> {

    fun store(id: ID, element: ELEMENT) {}
    fun get(id: ID): ELEMENT? = null
    fun update(id: ID, element: ELEMENT) {}
    fun remove(id: ID) {}
    fun clear() {}
    fun getRange(start: Int = 0, end: Int = -1): List<ELEMENT> = listOf()
}
