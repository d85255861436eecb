/*
 * Pairs a BLE broadcast name with a file path; both start non-null but are nullable vars.
 */
package com.obnefen.r10k.firmware

class EcuBoardDetail(mBLEBroadName: String, mFilePath: String) {
    var mBLEBroadName: String? = null
    var filePath: String? = null

    init {
        this.mBLEBroadName = mBLEBroadName
        this.filePath = mFilePath
    }


}
