package com.welrolix.convesationui.views.carousel

import android.graphics.Typeface
import android.widget.TextView

fun TextView.setTextProperties(hGravity: Int?, vGravity: Int?, textSize: Float?, textColor: Int?, font: Typeface?) {
    hGravity?.let { gravity = it }
    // When both are given, vGravity is combined with hGravity.
    vGravity?.let { gravity = (hGravity ?: 0) or it }
    // The size is in scaled pixels (sp).
    textSize?.let { setTextSize(it) }
    textColor?.let { setTextColor(it) }
    font?.let { typeface = it }
}
