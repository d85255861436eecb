/*
 * Defines the "state" event, which carries a state name, a scope and optional data and a postEvent
 * callback. The companion lists the known state names that callers pass as state.
 */
package com.garrilio.core

import com.welrolix.sdkcore.model.StatementScope
import com.welrolix.sdkcore.utils.Event

/**
 * The scope is a var, so it can be reassigned after the event is built, and it defaults to
 * UnknownScope.
 */
open class StateEvent @JvmOverloads constructor(val state: String, var scope: StatementScope = StatementScope.UnknownScope, data: Any? = null, postEvent: (()->Unit)? = null)
    : Event(EventType, data, postEvent) {

    /**
     * Shortcut without a scope or postEvent: for example StateEvent(Ended) gets UnknownScope and
     * no callback.
     */
    constructor(state: String, data: Any? = null) : this(state, StatementScope.UnknownScope, data)

    companion object {
        private const val EventType: String = "state"

        const val Created = "created"
        const val Ending = "ending"
        const val Ended = "ended"
        const val InQueue = "in_queue"
        const val Pending = "pending_acceptance"
        const val Accepted = "accepted"
        const val Canceled = "canceled"
        const val ChatWindowLoaded = "chat_window_loaded"
        const val Started = "started"
        const val Paused = "paused"
        const val Resumed = "resumed"
        const val ChatWindowDetached = "chat_window_detached"
        // Unlike the other lowercase values, this one is capitalised, so exact string matches must
        // use it as written.
        const val Unavailable = "Unavailable"
        const val Preparing = "preparing"
        const val NetworkConnection = "network_connection"
    }
}
