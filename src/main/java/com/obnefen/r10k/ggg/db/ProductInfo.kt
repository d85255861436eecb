/*
 * One stored product record of non-null strings, identified by productId together with prodStatus.
 */
package com.obnefen.r10k.ggg.db

import androidx.room.Entity

@Entity(primaryKeys = ["productId","prodStatus"])
data class ProductInfo(
    val productId: String,
    val productName: String,
    val infoJson: String,
    val status: String,
    val productNumber: String,
    val productionCode: String,
    val serialNumber: String,
    val connectedDate: String,
    val duration: String,
    val pricedescription: String,
    val premiumPossible: String,
    val prodStatus: String
)
