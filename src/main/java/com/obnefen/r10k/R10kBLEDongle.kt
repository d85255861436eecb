/*
 * Wraps a GFBGateway as an R10kBluetoothDevice. It counts as valid only for product family 0x23,
 * unit type 0x04 and version 0x00. Its name comes from the gateway name, then the advertised name,
 * then "Unknown".
 */
package com.obnefen.r10k

import com.soldarel.blehandler.GFBGateway

class R10kBLEDongle(private val dongle: GFBGateway) : R10kBluetoothDevice(dongle.gfbGateway) {
    override fun isValidR10kBluetoothDevice(): Boolean {
        return isBLEDongle(dongle)
    }

    private fun isBLEDongle(gfbGateway: GFBGateway): Boolean {
        return (gfbGateway.productFamily == 0x23.toByte() && gfbGateway.productUnitType == 0x04.toByte() && gfbGateway.productVersion == 0x00.toByte())
    }

    override val name: String
        get() = (if (dongle.gfbGateway.name != null) {
            dongle.gfbGateway.name
        } else {
            if (dongle.advertiseName != null) {
                dongle.advertiseName
            } else "Unknown"
        }) as String

}
