/*
 * Shows a typing indicator as one TextView, with its text, style, background, margins, gravity and
 * a trailing compound drawable all set through the adapter methods. enable toggles the view's
 * visibility. When the drawable is an AnimatedVectorDrawable, enable also starts or stops it.
 * setDrawable must run before enable(true) for any animation to happen.
 */
package com.welrolix.convesationui.views

import android.annotation.TargetApi
import android.content.Context
import android.content.res.Resources
import android.graphics.drawable.Animatable2
import android.graphics.drawable.AnimatedVectorDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat

import com.welrolix.convesationui.structure.setStyleConfig
import com.welrolix.nanoengine.model.configuration.StyleConfig
import com.welrolix.sdkcore.utils.toPx
import com.welrolix.sdkcore.utils.visibility

class TypingView(context: Context) : TypingUIAdapter  {

    private var typingViewContainer: TextView? = TextView(context)
    private var params: FrameLayout.LayoutParams? = null
    var drawable: Drawable? = null

    override var isFloating: Boolean = true

    /**
     * This runs while drawable is still null, so it only hides the view and the animation branch
     * returns early.
     */
    init {
        enable(false)
        // One params object is shared, so setMargin and layoutGravity each keep what the other
        // last set.
        params = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun enable(enable: Boolean) {
        typingViewContainer?.visibility(enable)

        // animateView is also reached on API 21 and 22, where it starts or stops without the
        // looping callback.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            animateView(enable)
        }
    }

    override val view: View?
        get() = typingViewContainer

    @TargetApi(Build.VERSION_CODES.M)
    private fun animateView(visibility: Boolean) {

        // There is nothing to animate before setDrawable, or after it loaded nothing.
        if (drawable == null) {
            return
        }

        if (visibility) {
            (drawable as? AnimatedVectorDrawable)?.apply {
                start()

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // On API 23 and up, this restarts the animation at each end.
                    registerAnimationCallback(object : Animatable2.AnimationCallback() {
                        override fun onAnimationEnd(drawable: Drawable?) {
                            // keeps the typing animation looping
                            this@apply.start()
                        }
                    })
                }
            }
        } else  {
            (drawable as? AnimatedVectorDrawable)?.apply {
                stop()

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Removes the restart callback so stop() is not undone by the next
                    // onAnimationEnd.
                    clearAnimationCallbacks()
                }
            }
        }
    }

    override fun setTextStyle(styleConfig: StyleConfig) {
        typingViewContainer?.setStyleConfig(styleConfig)
    }

    override fun setText(text: String) {
        typingViewContainer?.text = text
    }

    override fun setDrawable(drawableRes: Int, compoundDrawablePadding: Int) {

        typingViewContainer?.context?.let { context ->

            val tmpDrawable: Drawable? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                // API 21 and up load through Resources with the theme, while older levels try the
                // compat animated vector first.
                context.resources.getDrawable(drawableRes, context.theme) else {
                try {

                    AnimatedVectorDrawableCompat.create(context, drawableRes)
                } catch (e: Resources.NotFoundException) {
                    // A resource that is not an animated vector falls back to a plain drawable,
                    // and any error there leaves the result null.
                    try {
                        ContextCompat.getDrawable(context, drawableRes)
                    } catch (e: Exception) {
                        null
                    }
                }
            }

            tmpDrawable?.also {
                typingViewContainer?.apply {
                    setCompoundDrawablesWithIntrinsicBounds(null, null, tmpDrawable, null)
                    this.compoundDrawablePadding = compoundDrawablePadding
                }
            }
            // This is stored even when null, so a failed load makes later enable calls skip
            // animation.
            drawable = tmpDrawable
        }
    }

    override fun setMargin(left: Int, top: Int, right: Int, bottom: Int) {
        // Each margin goes through toPx before it is stored, and params is then reassigned so the
        // view picks up the values.
        params?.rightMargin = right.toPx()
        params?.bottomMargin = bottom.toPx()
        params?.leftMargin = left.toPx()
        params?.topMargin = top.toPx()

        typingViewContainer?.layoutParams = this.params
    }

    override fun layoutGravity(gravity: Int) {
        params?.gravity = gravity
        typingViewContainer?.layoutParams = this.params
    }

    override fun setBackground(background: Drawable?) {
        typingViewContainer?.background = background
    }
}
