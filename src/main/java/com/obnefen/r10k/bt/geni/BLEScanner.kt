/*
 * A singleton that runs a BLE scan and forwards each scan-list update broadcast to one listener.
 * startScan registers a local broadcast receiver before starting the scan through BLEUtils.
 * stopScan unregisters the receiver and then stops the scan. On each broadcast, the receiver reads
 * the current gateway list from the BLE handler and passes it to the listener.
 */
package com.obnefen.r10k.bt.geni

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.soldarel.blehandler.GFBGateway
import com.obnefen.r10k.bt.BLEUtils
import com.obnefen.r10k.gui.GuiContext

import java.lang.ref.WeakReference

/**
 * The Context is held weakly, and every context.get()!! call expects it to still be alive, or a
 * NullPointerException is thrown.
 */
class BLEScanner private constructor(private val context: WeakReference<Context>) {
    private var receiver: BroadcastReceiver? = null
    fun startScan(listener: BLEScanListener, gc: GuiContext) {
        registerReceiver(listener, gc)
        BLEUtils.getInstance().startScanForGFPeripherals(gc)
    }

    fun stopScan(gc: GuiContext) {
        // When no receiver is registered, only the scan is stopped, so stopScan can be called more
        // than once.
        if (receiver != null) {
            val localManager = LocalBroadcastManager.getInstance(context.get()!!)
            localManager.unregisterReceiver(receiver!!)
            receiver = null
        }
        BLEUtils.getInstance().stopScanForGFPeripherals(gc)
    }

    private fun registerReceiver(listener: BLEScanListener, gc: GuiContext) {
        // Calling startScan again replaces the earlier receiver, so the previous listener stops
        // getting updates.
        if (receiver != null) {
            val localManager = LocalBroadcastManager.getInstance(context.get()!!)
            localManager.unregisterReceiver(receiver!!)
            receiver = null
        }
        val filter = IntentFilter("com.soldarel.bnp.blehandler.action.didUpdateGFBGatewayScanList")
        receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                val gfbGatewayList: ArrayList<GFBGateway> = BLEUtils.getInstance().getBleHandler(gc).gfbGatewayList
                listener.onDongleListUpdate(gfbGatewayList)
            }
        }
        val localManager = LocalBroadcastManager.getInstance(context.get()!!)
        localManager.registerReceiver(receiver!!, filter)
    }

    companion object {
        @Volatile
        private var instance: BLEScanner? = null
        fun getInstance(context: Context): BLEScanner {
            return synchronized(this) {
                // The first Context passed creates the instance. Later calls return the same
                // scanner and ignore their argument.
                instance ?: BLEScanner(WeakReference(context)).also { instance = it }
            }
        }
    }
}
