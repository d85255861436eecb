/*
 * Mutable pair of pump name and type strings for one selectable pump.
 */
package com.obnefen.r10k.gui.assist.multipump

data class MultiPumpDetails(
    var pumpName: String,
    var pumpType: String
)
