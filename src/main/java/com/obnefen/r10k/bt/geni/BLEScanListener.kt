package com.obnefen.r10k.bt.geni

import com.soldarel.blehandler.GFBGateway

import java.util.ArrayList

/**
 * interface to report new list of available scanned hardware modules
 */

interface BLEScanListener {
    /**
     * Called with the handler's current gateway list each time a scan list update is broadcast.
     */
    fun onDongleListUpdate(dongleList: ArrayList<GFBGateway>)
}
