package com.obnefen.r10k

import android.annotation.SuppressLint
import android.bluetooth.BluetoothDevice

/**
 * A Bluetooth device found while looking for a dongle. Two wrappers are equal when they wrap the
 * same address, so a device reported again maps to the same list entry.
 */
@SuppressLint("MissingPermission")
open class R10kBluetoothDevice(private val device: BluetoothDevice) {

    /**
     * Any classic device found by discovery is offered; subclasses narrow this down.
     */
    open fun isValidR10kBluetoothDevice(): Boolean {
        return !isLE()
    }

    fun isLE(): Boolean {
        return device.type == BluetoothDevice.DEVICE_TYPE_LE
    }

    val address: String
        get() = device.address

    val bondState: Int
        get() = device.bondState

    /**
     * The advertised name, or "Unknown" when the device has none.
     */
    open val name: String
        get() = device.name ?: "Unknown"

    override fun equals(other: Any?): Boolean {
        return other is R10kBluetoothDevice && other.address == address
    }

    override fun hashCode(): Int {
        return address.hashCode()
    }
}
