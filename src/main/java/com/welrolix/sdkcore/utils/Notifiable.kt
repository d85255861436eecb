/*
 * Receivers list the notification names they want (empty by default) and handle each one in
 * onNotify.
 */
package com.welrolix.sdkcore.utils

import java.util.ArrayList

interface Notifiable {

    @JvmDefault
    fun notifications() : ArrayList<String> = ArrayList()

    fun onNotify(notification: Notification, dispatcher: DispatchContinuation)
}
