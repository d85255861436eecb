/*
 * Carries a timestamp and an integer status as a "statement_status" event, passing only the type
 * name to Event.
 */
package com.garrilio.core

import com.welrolix.sdkcore.utils.Event

class StatusEvent(val timestamp: Long, val status: Int) : Event("statement_status")
