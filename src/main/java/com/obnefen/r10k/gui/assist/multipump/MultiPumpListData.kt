/*
 * Immutable record pairing an integer icon value with a pump name and type.
 */
package com.obnefen.r10k.gui.assist.multipump

data class MultiPumpListData(
    val pumpWinkIcon: Int,
    val pumpName: String,
    val pumpType: String
)
