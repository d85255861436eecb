/*
 * Wraps feedback data in an Event under the given type name.
 */
package com.welrolix.convesationui.bot

import com.welrolix.sdkcore.utils.Event

class FeedbackEvent(type: String, data: Any?) : Event(type, data)
