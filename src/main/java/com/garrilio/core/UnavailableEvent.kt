package com.garrilio.core

import com.welrolix.sdkcore.model.StatementScope

/**
 * This is a StateEvent that signals about chat unavailability.
 *
 * @param isFollowedByForm describes whether or not this state will be followed-by/contains a form
 * @param unavailableReason reason for chat unavailability according to the server
 * @param scope the event's scope
 * @param reasonMsg optional human readable message to be displayed to the user regarding unavailability
 */
class UnavailableEvent(val isFollowedByForm:Boolean, val unavailableReason:String, scope:StatementScope, reasonMsg: Any? = null):StateEvent(Unavailable,scope,reasonMsg) {
}
