package com.welrolix.sdkcore.utils

/**
 * A named event passed between the chat parts through [EventListener.handleEvent]. [postEvent],
 * when set, is run by the handler once the event was dispatched.
 */
open class Event @JvmOverloads constructor(val type: String, var data: Any? = null, var postEvent: (() -> Unit)? = null) {

    override fun toString(): String = "Event(type=$type, data=$data)"
}
