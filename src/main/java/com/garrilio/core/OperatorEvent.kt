/*
 * Builds an "operator" event whose action string says what the operator did, with an optional
 * scope and a payload read back as a Typer.
 */
package com.garrilio.core

import com.garrilio.Typer
import com.welrolix.sdkcore.model.StatementScope
import com.welrolix.sdkcore.utils.Event

class OperatorEvent(val action: String, val scope: StatementScope? = null, data: Any? = null) : Event(EventType, data) {

    /**
     * action - the operator event type, e.g. [OperatorEvent.OperatorChanged] or [OperatorEvent.OperatorTyping].
     */

    val operator: Typer?
        get() = data as Typer?

    companion object {

        // Every instance shares this Event type, so listeners must check action to tell a change
        // from typing.
        private const val EventType: String = "operator"

        const val OperatorChanged = "operator_changed"

        const val OperatorTyping = "operator_typing"
    }
}
