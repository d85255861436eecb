package com.welrolix.convesationui.views.carousel

import android.graphics.Typeface
import android.widget.TextView

fun TextView.setTextProperties(hGravity: Int?, vGravity: Int?, textSize: Float?, textColor: Int?, font: Typeface?) {
    hGravity?.let { gravity = it }
    // This replaces hGravity rather than combining with it, so when both are given only vGravity
    // remains.
    vGravity?.let { gravity = it }
    // The size is in scaled pixels (sp).
    textSize?.let { setTextSize(it) }
    textColor?.let { setTextColor(it) }
    font?.let { typeface = it }
}
