package com.welrolix.sdkcore.utils

import android.os.Build
import android.widget.RelativeLayout

/** Density independent pixels to pixels, e.g. 10.toPx() is 20 at density 2.0. */
@JvmName("toPxOf")
fun Int.toPx(): Int = px

/** Density independent pixels to pixels. */
fun toPx(dp: Int): Int = dp.px

/** Pixels to density independent pixels. */
fun Int.getDp(): Int = dp

/** The platform's line separator; null when the system property is not set. */
val systemLineSeparator: String? = System.getProperty("line.separator")

/** Drops a rule; before API 17 (no removeRule) the rule is cleared instead. */
fun RelativeLayout.LayoutParams.removeRuleCompat(verb: Int) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
        removeRule(verb)
    } else {
        addRule(verb, 0)
    }
}

/** Pixels to density independent pixels. */
@JvmName("dpOf")
fun getDp(px: Int): Int = px.dp
