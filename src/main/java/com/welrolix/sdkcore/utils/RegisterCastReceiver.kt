package com.welrolix.sdkcore.utils

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * Forwards broadcasts whose action is one of [notifications] to [onNotify],
 * together with the intent's extras as strings.
 **/

class RegisterCastReceiver(private val notifications: Array<String>, private val onNotify: (context: Context, action: String, data:Map<String, String>) -> Unit) : BroadcastReceiver() {

    /**
     * Non-String extras become their key name, and an intent with no extras gives an empty map.
     */
    override fun onReceive(context: Context?, intent: Intent?) {
        if (context != null && intent != null && notifications.contains(intent.action)) {
            val data = intent.extras?.keySet()?.associateWith {
                intent.extras?.get(it) as? String ?: it
            } ?: emptyMap()

            onNotify(context, intent.action ?: "Intent action", data)
        }
    }
}
