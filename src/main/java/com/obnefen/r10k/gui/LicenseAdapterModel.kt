/*
 * Immutable row data for one license shown by LicenseExpandableAdapter, including its LicenseTable
 * record.
 */
package com.obnefen.r10k.gui

import com.obnefen.r10k.gui.mixit.db.LicenseTable

data class LicenseAdapterModel(
    val packageName: String,
    val numberOfUnock: Int,
    val usageLimit: Int,
    val cardNo: String,
    val licenseTable: LicenseTable,
    val isUsedLicense: Boolean,
    val validFrom: String,
    val packageId: String,
)
