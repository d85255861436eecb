/*
 * Callbacks for a carousel item view; setMargins is the only member without a default, the others
 * do nothing unless overridden.
 */
package com.welrolix.convesationui.views.carousel

import android.graphics.Bitmap
import com.welrolix.convesationui.R

interface CarouselItemViewContainer {

    fun setDefaultImage(resourceId: Int? = R.drawable.placeholder) {}

    fun setImage(bitmap: Bitmap?) {}

    fun setMargins(left: Int, top: Int, right: Int, bottom: Int)

    fun clear() {}
}
