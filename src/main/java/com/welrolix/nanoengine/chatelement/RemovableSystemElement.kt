/*
 * A system element that stays unremovable until it is notified or setRemovable is called, and is
 * never ready for storage. On a notification it marks itself removable, dispatches
 * "removables_update" with its own timestamp, and unregisters itself. Its notifications() returns
 * the list it was built with.
 */
package com.welrolix.nanoengine.chatelement

import android.util.Log
import com.welrolix.sdkcore.model.StatementScope
import com.welrolix.sdkcore.utils.DispatchContinuation
import com.welrolix.sdkcore.utils.Notifiable
import com.welrolix.sdkcore.utils.Notification
import java.util.ArrayList

class RemovableSystemElement(val removalNotifications: ArrayList<String>, timestamp: Long, content: String, scope: StatementScope) :
    SystemChatElement(timestamp, content, scope), Notifiable {

    private var canRemove: Boolean = false

    override fun isRemovable() = canRemove

    override val isStorageReady: Boolean
        get() = false

    fun setRemovable() {
        canRemove = true
    }
    override fun onNotify(notification: Notification, dispatcher: DispatchContinuation) {

        Log.d("removableSystem", "RemovableSystemElement:onNotify notified on [${notification.notification}]")

        canRemove = true

        dispatcher.notify(Notification("removables_update", timestamp()))
        // Unregistering after dispatching keeps the element from reacting to later notifications.
        dispatcher.unregister(this)
    }

    override fun notifications(): ArrayList<String> = removalNotifications
}
