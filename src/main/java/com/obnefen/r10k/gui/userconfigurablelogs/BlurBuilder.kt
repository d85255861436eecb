/*
 * Returns a blurred copy of a bitmap using RenderScript's intrinsic blur. The image is first
 * scaled down, so the result is 60% of the input's size, not the input's size.
 */
package com.obnefen.r10k.gui.userconfigurablelogs

import android.content.Context
import android.graphics.Bitmap
import android.renderscript.Allocation
import android.renderscript.Element
import android.renderscript.RenderScript
import android.renderscript.ScriptIntrinsicBlur

internal object BlurBuilder {
    private val BITMAP_SCALE = 0.6f
    private val BLUR_RADIUS = 10f

    fun blur(context: Context, image: Bitmap): Bitmap {
        // Sizes are rounded, for example 1000x501 becomes 600x301 (300.6 rounds up).
        val width = Math.round(image.width * BITMAP_SCALE)
        val height = Math.round(image.height * BITMAP_SCALE)

        val inputBitmap = Bitmap.createScaledBitmap(image, width, height, false)
        // Starts as a copy of the scaled input and is then overwritten with the blurred pixels.
        val outputBitmap = Bitmap.createBitmap(inputBitmap)

        val rs = RenderScript.create(context)
        val theIntrinsic = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs))
        val tmpIn = Allocation.createFromBitmap(rs, inputBitmap)
        val tmpOut = Allocation.createFromBitmap(rs, outputBitmap)
        // The radius is in pixels of the downscaled image, and ScriptIntrinsicBlur accepts values
        // above 0 up to 25.
        theIntrinsic.setRadius(BLUR_RADIUS)
        theIntrinsic.setInput(tmpIn)
        theIntrinsic.forEach(tmpOut)
        tmpOut.copyTo(outputBitmap)
        // Every call creates its own RenderScript context and destroys it, along with all
        // allocations, once the result has been copied out.
        tmpIn.destroy()
        tmpOut.destroy()
        theIntrinsic.destroy()
        rs.destroy()

        return outputBitmap
    }
}
