/*
 * Decodes image bytes into a Bitmap downsampled to about half the screen size. decode first reads
 * only the bounds, setting densities so that BitmapFactory scales from high density to the device
 * density. It converts the reported size with toPx and picks a power-of-two sample size with
 * calculateInSampleSize. It then decodes the pixels with those options.
 */
package com.welrolix.sdkcore.utils.data

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.DisplayMetrics
import com.welrolix.sdkcore.utils.toPx

class SizingBitmapDecoder : BitmapDecoder {


    /**
     * For a 1000x2000 image and a 400x800 request, halves are 500x1000: at 1, 1000 >= 800 so it
     * becomes 2; at 2, 250 and 500 are below 400 and 800, giving 2. Images smaller than the
     * request in both sides stay at 1.
     */
    private fun calculateInSampleSize(options: BitmapFactory.Options, reqWidth: Int, reqHeight: Int): Int {
        // Raw height and width of image
        val (height: Int, width: Int) = options.run { outHeight to outWidth }
        var inSampleSize = 1

        if (height >= reqHeight || width >= reqWidth) {

            val halfHeight: Int = height / 2
            val halfWidth: Int = width / 2

            // Double inSampleSize until both halved dimensions fall below the requested
            // height and width.
            while (halfHeight / inSampleSize >= reqHeight ||
                    halfWidth / inSampleSize >= reqWidth) {
                inSampleSize *= 2
            }
        }

        return inSampleSize
    }

    override fun decode(bitmapData: ByteArray): Bitmap? {
        // First decode with inJustDecodeBounds=true to check dimensions
        return BitmapFactory.Options().let { options ->
            options.inJustDecodeBounds = true

            val displayMetrics = Resources.getSystem().displayMetrics.apply{
                options.inScreenDensity = densityDpi
                options.inTargetDensity = densityDpi
                options.inDensity = DisplayMetrics.DENSITY_HIGH
            }
            BitmapFactory.decodeByteArray(bitmapData, 0, bitmapData.size, options)

            // The target box is half the screen's pixel width and height.
            val (width, height) = displayMetrics.run {
                 (widthPixels*0.5).toInt() to (heightPixels*0.5).toInt()
            }

            // BitmapFactory reports -1 when the bounds could not be read, so those values are left
            // unchanged.
            if (options.outWidth > -1){
                options.outWidth = options.outWidth.toPx()
            }

            if (options.outHeight > -1){
                options.outHeight = options.outHeight.toPx()
            }
            // Calculate inSampleSize
            options.inSampleSize = calculateInSampleSize(options, width, height)

            // Decode bitmap with inSampleSize set
            options.inJustDecodeBounds = false

            BitmapFactory.decodeByteArray(bitmapData, 0, bitmapData.size, options)
        }
    }
}
