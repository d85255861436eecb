package com.welrolix.sdkcore.utils

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager

/** Sends [action] inside this process, with [data] as string extras. */
fun Context.broadcast(action: String, data: Map<String, String>? = null) {
    LocalBroadcastManager.getInstance(this).sendBroadcast(Intent(action).apply {
        data?.forEach { putExtra(it.key, it.value) }
    })
}

/** Sends [action] inside this process and delivers it before returning. */
fun Context.broadcastSync(action: String) {
    LocalBroadcastManager.getInstance(this).sendBroadcastSync(Intent(action))
}

fun Context.unregisterCast(receiver: BroadcastReceiver) {
    LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver)
}
