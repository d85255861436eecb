package com.welrolix.sdkcore.utils.data

import android.graphics.Bitmap

/**
 * Turns downloaded bytes into a bitmap; null when they can't be decoded.
 */
interface BitmapDecoder {
    fun decode(bitmapData: ByteArray): Bitmap?
}
