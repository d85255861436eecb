package com.welrolix.sdkcore.utils

/**
 * The dispatcher as a notifiable sees it: it can pass a notification on, or drop the notifiable.
 */
interface DispatchContinuation {
    fun notify(notification: Notification)
    fun unregister(notifiable: Notifiable)
}
