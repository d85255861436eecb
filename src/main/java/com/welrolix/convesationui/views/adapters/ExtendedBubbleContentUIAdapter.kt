/*
 * Adds an optional text-background setter, a no-op by default.
 */
package com.welrolix.convesationui.views.adapters

import android.graphics.drawable.Drawable

interface ExtendedBubbleContentUIAdapter : BubbleContentUIAdapter {
    fun setTextBackground(background: Drawable?){}

}
