/*
 * An event named "Component" that carries a component type and its state, such as Activated or
 * Idle.
 */
package com.welrolix.convesationui.structure

import com.welrolix.sdkcore.utils.Event

class CmpEvent(val cmpType : String,val state : String): Event(EventName) {
    companion object {
        const val EventName = "Component"
        const val Activated = "activated"
        const val Idle = "idle"
    }
}
