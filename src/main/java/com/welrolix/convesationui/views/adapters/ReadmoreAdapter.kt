/*
 * Declares how a read-more control is styled: background, text style, margin, compound drawables
 * per side, drawable padding, alignment and an image-only mode. Every member is abstract, so an
 * implementer must provide each one.
 */
package com.welrolix.convesationui.views.adapters

import android.graphics.drawable.Drawable

import com.welrolix.nanoengine.model.configuration.StyleConfig

interface ReadmoreAdapter {
    fun setReadmoreBackground(background:Drawable?)
    fun setReadmoreStyle(styleConfig: StyleConfig)
    fun setReadmoreMargin(left:Int, top:Int, right:Int, bottom:Int)
    fun setReadmoreDrawable(leftDrawable: Drawable?,
            topDrawable: Drawable?,
            rightDrawable: Drawable?,
            bottomDrawable: Drawable?)
    fun setReadmoreDrawablePadding(padding: Int)
    fun alignReadmore(alignment:Int)
    fun setReadmoreImageOnly()
}
