/*
 * Turns a list of stored chat elements into some output type; Default returns the list unchanged.
 */
package com.welrolix.convesationui.structure.controller

import com.welrolix.nanoengine.chatelement.StorableChatElement

interface StorableElementParser<out TYPE> {

    fun parse(elements: List<StorableChatElement>) : TYPE

    class Default : StorableElementParser<List<StorableChatElement>> {
        override fun parse(elements: List<StorableChatElement>)  = elements
    }
}
