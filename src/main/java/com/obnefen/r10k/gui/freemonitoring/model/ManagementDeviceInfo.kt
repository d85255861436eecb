/*
 * Immutable value holder of six strings, with data-class equality, copy and toString.
 */
package com.obnefen.r10k.gui.freemonitoring.model

data class ManagementDeviceInfo(
    val type: String,
    val os_ver: String,
    val device_id: String,
    val device: String,
    val app_version: String,
    val country: String,

    )
