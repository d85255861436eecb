/*
 * Keeps a process-wide registry of local broadcast receivers keyed by string ids, and posts
 * notifications by action name. Each register overload wraps a caller's callback or receiver in a
 * receiver that only reacts to the listed actions. It registers that wrapper with
 * LocalBroadcastManager under an IntentFilter of those actions and stores it in receivers under a
 * fresh id. Callers keep the returned id and pass it to unregister or unregisterAll to remove the
 * receiver again.
 */
package com.welrolix.sdkcore.utils

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.util.Log
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import java.util.concurrent.ConcurrentHashMap

object NotificationBus {

    /**
     * Maps each id returned by a register overload to the wrapping receiver, which is the object
     * that must later be unregistered.
     */
    val receivers = ConcurrentHashMap<String, BroadcastReceiver>()

    @Synchronized
    fun register(context: Context, vararg notifications: String, onNotify: (context: Context, action: String, data:Map<String, String>) -> Unit) : String {
        // The id is a millisecond timestamp that SystemUtil makes strictly larger on every call,
        // so two registrations in the same millisecond still get distinct keys, e.g. 1000 then
        // 1001.
        val id = SystemUtil.syncedCurrentTimeMillis().toString()

        val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {

                if (context != null && intent != null && notifications.contains(intent.action)) {
                    // An extra whose value is not a String maps to its own key, e.g. an Int extra
                    // "count" gives data["count"] = "count"; an intent without extras gives an
                    // empty map.
                    val data = intent.extras?.keySet()?.associateWith {
                        intent.extras?.get(it) as? String ?: it
                    } ?: emptyMap()

                    onNotify(context, intent.action ?: "Intent action", data)
                }
            }
        }

        val filter = IntentFilter().apply {
            notifications.forEach {
                addAction(it)
            }
        }

        val manager = LocalBroadcastManager.getInstance(context)
        manager.registerReceiver(receiver, filter)
        receivers[id] = receiver

        Log.d("removableSystem", "registered receiver $id")
        return id
    }

    fun unregister(context: Context, id:String) {
        receivers[id]?.let {
            Log.d("removableSystem", "unregister receiver $id")
            context.unregisterCast(it)
        }
        receivers.remove(id)
    }

    fun notify(context: Context, notification: String, data: Map<String, String>? = null) {
        Log.d("removableSystem", "post $notification")
        context.broadcast(notification, data)
    }

    fun notifySync(context: Context, notification: String) {
        Log.d("removableSystem", "notifySync $notification")
        context.broadcastSync(notification)
    }

    fun unregisterAll(context: Context, ids: Array<String>? =  null) {

        // filterKeys builds a separate map, so unregister can remove entries from receivers while
        // this loop runs; a null ids selects every receiver.
        receivers.filterKeys {
            ids == null || ids.contains(it)
        }.apply {
            forEach {
                Log.v("removableSystem", "removing receiver for id: ${it.key}")
                unregister(context,it.key)
            }
        }
    }

    fun register(notifications: Array<String>, context: Context, receiver: BroadcastReceiver) : String {
        val id = SystemUtil.syncedCurrentTimeMillis().toString()

        val filterReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {

                if (context != null && intent != null && notifications.contains(intent.action)) {
                    val data = intent.extras?.keySet()?.associateWith {
                        intent.extras?.get(it) as? String ?: it
                    } ?: emptyMap()
                    // The forwarded intent is new and carries only the string map built above, so
                    // the wrapped receiver sees the action and those values, not the original
                    // extras.
                    val filterIntent = Intent(intent.action ?: "Intent action").apply {
                        data.forEach { entry ->
                            putExtra(entry.key, entry.value)
                        }
                    }
                    receiver.onReceive(context, filterIntent)
                }
            }
        }

        val filter = IntentFilter().apply {
            notifications.forEach {
                addAction(it)
            }
        }

        val manager = LocalBroadcastManager.getInstance(context)
        manager.registerReceiver(filterReceiver, filter)
        receivers[id] = filterReceiver

        Log.d("removableSystem", "registered receiver $id")
        return id
    }

    @Synchronized
    fun register(context: Context, vararg notifications: String, onNotify: (context: Context, action: String) -> Unit) : String {
        val id = SystemUtil.syncedCurrentTimeMillis().toString()

        val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {

                if (context != null && intent != null && notifications.contains(intent.action)) {
                    onNotify(context, intent.action ?: "Intent action")
                }
            }
        }

        val filter = IntentFilter().apply {
            notifications.forEach {
                addAction(it)
            }
        }

        val manager = LocalBroadcastManager.getInstance(context)
        manager.registerReceiver(receiver, filter)
        receivers[id] = receiver

        Log.d("removableSystem", "registered receiver $id")
        return id
    }

}
