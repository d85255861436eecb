/*
 * Wraps a Statement as a "message" event and passes an optional postEvent callback on to Event;
 * the String constructor builds the Statement from plain text.
 */
package com.garrilio.core

import com.welrolix.sdkcore.model.Statement
import com.welrolix.sdkcore.utils.Event

class MessageEvent @JvmOverloads constructor(message: Statement, postEvent: (() -> Unit)? = null)
    : Event(EventType, message, postEvent) {

    constructor(content:String) : this(Statement(content))

    /**
     * Casts Event's data back to Statement, so the cast throws if data is null or of any other
     * type.
     */
    val message: Statement
        get() = data as Statement

    companion object {
        private const val EventType: String = "message"
    }
}
