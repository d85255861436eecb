/*
 * Carries a Notification as an event of type "notification".
 */
package com.garrilio.core

import com.welrolix.sdkcore.utils.Event
import com.welrolix.sdkcore.utils.Notification

class NotificationEvent(val notification: Notification) : Event("notification")
