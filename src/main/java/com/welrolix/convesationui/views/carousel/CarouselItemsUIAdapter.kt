/*
 * Lists the styling hooks a carousel items view can offer: option alignment, text style,
 * background, line count, padding and layout; info title and subtitle style; item background and
 * card look. Every hook has an empty default body, so an implementer overrides only what it
 * supports, and calls to the rest do nothing. Only uiContext must be provided.
 */
package com.welrolix.convesationui.views.carousel

import android.content.Context
import android.graphics.drawable.Drawable

import com.welrolix.nanoengine.model.configuration.StyleConfig

interface CarouselItemsUIAdapter {

    val uiContext: Context

    fun setOptionsHorizontalAlignment(gravity: Int)  {}

    fun setOptionsVerticalAlignment(gravity: Int) {}

    fun setOptionsTextStyle(styleConfig: StyleConfig) {}

    fun setOptionsBackground(background: Drawable?)  {}

    fun setOptionsLineCount(count: Int) {}

    fun setOptionsPadding(left: Int, top: Int, right: Int, bottom: Int) {}

    fun overrideOptionsLayoutResource(optionLayoutRes: Int?) {}

    fun setInfoTextStyle(styleConfig: StyleConfig) {}

    fun setInfoTextAlignment(alignment: Int) {}

    fun setInfoTitleTextStyle(styleConfig: StyleConfig) {}

    fun setInfoTextBackground(background: Drawable?)  {}

    fun setInfoSubTitleMinLines(lines: Int) {}

    fun setInfoTitleMinLines(lines: Int) {}

    fun setItemBackground(background: Drawable?) {}

    fun setCardStyle(radius: Float = 0f, elevation: Float = 0f) {}
}
