package com.welrolix.sdkcore.utils

import android.util.Log
import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * to register: dispatcher.register(myNotificator)
 * to unregister: dispatcher.unregister(myNotificator)
 * **/

class NotificationsDispatcher : DispatchContinuation {

    /**
     * Weak references keep a registration from holding a notifiable in memory.
     * CopyOnWriteArrayList lets a callback unregister while notify is iterating over its category.
     */
    private val notificators = ConcurrentHashMap<String, CopyOnWriteArrayList<WeakReference<Notifiable>>>()

    /**
     * register Notifiable to some list of categories
     * notifiable: some instance, that should get callbacks
     * notifications: list of notification categories.
     * **/
    fun register(notifiable: Notifiable, notifications: ArrayList<String>) = notifications.forEach {
        // getOrPut on a ConcurrentMap uses putIfAbsent, so every registration lands in the list kept in the map.
        notificators.getOrPut(it) { CopyOnWriteArrayList() }.add(notifiable.weakRef())
    }

    /**
     * register Notifiable to some list of categories
     * notifiable: some instance, that should get callbacks
     * **/
    fun register(notifiable: Notifiable) {
        register(notifiable, notifiable.notifications())
    }

    /**
     * passes the notification to every registered Notifiable of its category
     * **/
    override fun notify(notification: Notification) {
        Log.d("NotificationsDispatcher", "Dispatcher:notify ${notification.notification}")
        notificators[notification.notification]?.forEach { weakRefNotificator ->
            Log.d("removableSystem", "Dispatcher: notifying ${weakRefNotificator.get()}")
            // References whose notifiable has been collected are skipped, not removed.
            weakRefNotificator.get()?.onNotify(notification, this)
        }
    }

    /**
     * removes Notifiable from all categories
     * notifiable: some instance, to remove from list
     * **/
    override fun unregister(notifiable: Notifiable) {
        Log.d("NotificationsDispatcher", "Dispatcher: unregister $notifiable")
        val toRemove = ArrayList<Map.Entry<String,CopyOnWriteArrayList<WeakReference<Notifiable>>>>()
        notificators.entries.forEach { entry ->
            entry.value.find { it.get() == notifiable }?.also {
                Log.d("removableSystem", "Dispatcher:removing notifiable $it from ${entry.key} notification")
                entry.value.remove(it)
                toRemove.add(entry)
            }
        }
        // Empty categories are dropped after the scan, not while iterating entries. Categories
        // left with other notifiables stay.
        toRemove.forEach { entry ->
            if (entry.value.isEmpty())
            // The entry-set remove succeeds only while the key still maps to this same list.
            notificators.entries.remove(entry)?.also {
                Log.d("removableSystem", "Dispatcher:removing entry ${entry.key} from structure")
            }
        }

    }

    fun clear() {
        Log.d("NotificationsDispatcher", "Dispatcher:clear all ")
        notificators.clear()
    }


}
