/*
 * Optional layout hooks for a chat component, each with a do-nothing default so implementers
 * override only what they support.
 */
package com.welrolix.convesationui.views

import android.graphics.drawable.Drawable
import com.welrolix.convesationui.structure.components.ChatComponent

interface PortableCmpAdapter<DATA>  : ChatComponent<DATA> {

    fun setPadding(left: Int, top: Int, right: Int, bottom: Int) {}

    fun setMargin(left:Int, top:Int, right:Int, bottom:Int) {}

    fun layoutGravity(gravity: Int) {}

    fun gravity (gravity: Int) {}

    fun setBackground(background: Drawable?) {}

    /**
     * Reports false by default and ignores any assignment unless an implementer replaces it.
     */
    var isFloating : Boolean
        get() = false
        set(value) {}
}
