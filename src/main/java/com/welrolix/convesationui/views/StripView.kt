/*
 * Base for strip components that wrap one container view group. Layout and appearance calls go to
 * that container: background, padding, margins, gravity and visibility. Padding and margin values
 * are passed through toPx before they are applied. The event listener is only stored here for
 * subclasses to invoke. clear and pause only log in this class.
 */
package com.welrolix.convesationui.views

import android.graphics.drawable.Drawable
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.welrolix.convesationui.structure.CmpEvent
import com.welrolix.sdkcore.utils.toPx
import com.welrolix.sdkcore.utils.visibility

abstract class StripView<Container : ViewGroup, DATA> : PortableCmpAdapter<DATA> {

    /**
     * Subclasses must assign this before any method here runs or view is read; otherwise lateinit
     * access throws.
     */
    protected lateinit var stripContainer: Container
    var eventListener: ((CmpEvent) -> Unit)? = null

    override fun setBackground(background: Drawable?) {
        stripContainer.background = background
    }

    override fun setPadding(left: Int, top: Int, right: Int, bottom: Int) {
        stripContainer.setPadding(toPx(left), toPx(top), toPx(right), toPx(bottom))
    }

    override fun setMargin(left: Int, top: Int, right: Int, bottom: Int) {
        // Margins, and gravity below, are applied only when the container has
        // FrameLayout.LayoutParams. Null or other params are left unchanged without any error.
        stripContainer.layoutParams.let {
            if (it is FrameLayout.LayoutParams) {
                it.rightMargin = toPx(right)
                it.bottomMargin = toPx(bottom)
                it.leftMargin = toPx(left)
                it.topMargin = toPx(top)
            }
        }
    }

    override val view: View?
        get() = stripContainer

    override fun layoutGravity(gravity: Int) {
        stripContainer.layoutParams.let {
            if(it is FrameLayout.LayoutParams) {
                it.gravity = gravity
            }
        }
    }

    override fun enable(enable: Boolean) {
        stripContainer.visibility(enable)
    }

    override fun setListener(listener: ((CmpEvent) -> Unit)?) {
        eventListener = listener
    }

    override fun clear() {
        Log.i(TAG, "activating clear")
    }

    override fun pause() {
        Log.i(TAG, "activating pause")
    }

    companion object {

        private inline fun <reified Container : Any> instance() : Container = Container::class.java.newInstance()
        const val TAG = "StripView"
    }
}
