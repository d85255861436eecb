/*
 * Extends the portable component adapter with optional drawable, text-style and top-placement
 * hooks whose default bodies do nothing.
 */
package com.welrolix.convesationui.views

import android.graphics.drawable.Drawable

import com.welrolix.nanoengine.model.configuration.StyleConfig
import com.welrolix.sdkcore.utils.getDp

interface FloatingTextCmpAdapter<DATA> : PortableCmpAdapter<DATA> {

    fun setDrawable(drawable: Drawable?, compoundDrawablePadding: Int = getDp(5)) {}

    fun setTextStyle(styleConfig: StyleConfig) {}

    fun locateOnTop() {}


    /**
     * Instantiable as is, so each hook keeps its empty default.
     */
    open class Defaults<DATA>:FloatingTextCmpAdapter<DATA>
}
