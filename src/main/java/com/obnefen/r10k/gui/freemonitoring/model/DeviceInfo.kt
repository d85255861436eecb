package com.obnefen.r10k.gui.freemonitoring.model

/**
 * Static information about the device.
 */
data class DeviceInfo(
    val device_properties: DeviceProperties,
    val device_commissioning_info: DeviceCommissioningInfo,
    val management_device_info: ManagementDeviceInfo,
)
