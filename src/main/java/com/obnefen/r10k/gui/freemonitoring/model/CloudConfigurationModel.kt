/*
 * Holds the isMixitConfigurationFile flag together with the nested DeviceInfo record.
 */
package com.obnefen.r10k.gui.freemonitoring.model

data class CloudConfigurationModel(

    val isMixitConfigurationFile: Boolean,
    val device_info: DeviceInfo,

)
