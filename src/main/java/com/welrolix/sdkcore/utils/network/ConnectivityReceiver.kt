/*
 * Tracks whether the device has an active network that is connected or connecting, and tells one
 * listener when that state flips. register adds the receiver for connectivity and Wi-Fi state
 * broadcasts once per instance, while every call replaces the listener. unregister drops both the
 * registration and the listener. onReceive recomputes isConnected from the active network and
 * calls the listener only on a change. hasNetworkConnection runs the same check on demand without
 * a receiver.
 */
package com.welrolix.sdkcore.utils.network

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.wifi.WifiManager

class ConnectivityReceiver : BroadcastReceiver() {
    private var listener: ConnectivityListener? = null
    var isConnected = false
        private set
    private var isRegistered = false

    fun register(context: Context?, listener: ConnectivityListener) {
        if (context == null){
            return
        }
        val intentFilter = IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION).apply {
            addAction(ConnectivityManager.CONNECTIVITY_ACTION)
            addAction(WifiManager.WIFI_STATE_CHANGED_ACTION)
        }
        // Repeated calls only swap the listener; registering the receiver twice is avoided by this
        // flag.
        if (!isRegistered) {
            context.registerReceiver(this, intentFilter)
            isRegistered = true
        }
        this.listener = listener
    }

    fun unregister(context: Context?) {
        if (context == null || !isRegistered){
            return
        }

        context.unregisterReceiver(this)
        isRegistered = false
        if (listener != null) {
            listener = null
        }
    }

    override fun onReceive(context: Context, intent: Intent) {
        // isConnected starts false, so the first broadcast that finds a live network reports true.
        val oldConnected = isConnected
        val connectivityManager: ConnectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        if (connectivityManager != null) {
            val networkInfo = connectivityManager.activeNetworkInfo
            isConnected = networkInfo != null && networkInfo.isConnectedOrConnecting
        }
        if (oldConnected != isConnected) {
            if (listener != null) {
                listener!!.connectionChanged(isConnected)
            }
        }
    }

    interface ConnectivityListener {
        fun connectionChanged(isConnected: Boolean)
    }
}

/**
 * True when the active network is connected or connecting.
 */
fun hasNetworkConnection(context: Context?): Boolean {
    // A null context or a missing service yields false.
    val connectivityManager = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return false
    val networkInfo = connectivityManager.activeNetworkInfo
    return networkInfo != null && networkInfo.isConnectedOrConnecting
}
