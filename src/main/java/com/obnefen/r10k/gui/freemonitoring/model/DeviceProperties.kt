/*
 * Holds ten non-null string properties that identify a device, nested inside DeviceInfo.
 */
package com.obnefen.r10k.gui.freemonitoring.model

/**
 * Generated data-class equality compares all ten strings field by field.
 */
data class DeviceProperties(

    val unit_family: String,
    val unit_type: String,
    val unit_version: String,
    val product_sap_no_rev: String,
    val product_serial_no: String,
    val product_type: String,
    val product_model: String,
    val production_year_week: String,
    val physical_address_type: String,
    val physical_address_value: String,
)
