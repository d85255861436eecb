/*
 * Extends the bubble content view with a read-more control and an options container. inflateExtras
 * inflates an extra layout from a stub into the bubble background, and the read-more methods then
 * look up views inside it by id on every call. Most of these methods use a nullable lookup, so
 * they do nothing when the view is absent.
 */
package com.welrolix.convesationui.views.chatelement

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import com.welrolix.convesationui.R
import com.welrolix.convesationui.structure.providers.ReadmoreUIProvider
import com.welrolix.convesationui.views.adapters.ReadmoreAdapter
import com.welrolix.convesationui.structure.setStyleConfig
import com.welrolix.nanoengine.model.configuration.StyleConfig
import com.welrolix.sdkcore.utils.inflate
import com.welrolix.sdkcore.utils.toPx
import com.welrolix.sdkcore.utils.visibility

open class ExtendedBubbleContentView @JvmOverloads constructor(context: Context, bottomStatusBar:Boolean = true, attrs:AttributeSet? = null, defStyleAttr:Int = 0):
        BubbleContentView(context, bottomStatusBar, attrs, defStyleAttr), ExtendedBubbleContentAdapter, ReadmoreAdapter {

    /**
     * Forwards with bottomStatusBar set to true; being private, only this class can call it.
     */
    private constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : this(context, true, attrs, defStyleAttr)

    /**
     * Uses the sdkcore inflate extension with the bubble background LinearLayout as parent and
     * true as the attach flag.
     */
    override fun inflateExtras() {
        findViewById<ViewStub>(R.id.ce_bubble_extra_stub).inflate(R.layout.unified_bubble_extra,
                findViewById<LinearLayout>(R.id.ce_bubble_back)
                , true)
    }

    /**
     * Shows or hides the container, then sets the click listener only when onPressed is given, so
     * a null leaves any earlier listener in place. Last, the provider's configure block runs with
     * this view as its argument.
     */
    override fun updateReadmore(visible: Boolean, uiConfigurations: ReadmoreUIProvider?, onPressed: (() -> Unit)?) {
        findViewById<FrameLayout>(R.id.ce_bubble_readmore_container)?.visibility(visible)

        onPressed?.let { findViewById<TextView>(R.id.ce_bubble_readmore_text).setOnClickListener { onPressed() } }

        uiConfigurations?.getConfigure()?.invoke(this)
    }

    override fun setReadmoreStyle(styleConfig: StyleConfig) {
        findViewById<TextView>(R.id.ce_bubble_readmore_text)?.setStyleConfig(styleConfig)
    }

    /**
     * The gravity changes only when the label sits in FrameLayout params; otherwise the call does
     * nothing.
     */
    override fun alignReadmore(alignment: Int) {
        findViewById<TextView>(R.id.ce_bubble_readmore_text)?.let {
            (it.layoutParams as? FrameLayout.LayoutParams)?.gravity = alignment
        }
    }

    override fun setReadmoreDrawable(leftDrawable: Drawable?, topDrawable: Drawable?, rightDrawable: Drawable?, bottomDrawable: Drawable?) {
        findViewById<TextView>(R.id.ce_bubble_readmore_text)?.setCompoundDrawablesWithIntrinsicBounds(leftDrawable,topDrawable,rightDrawable, bottomDrawable)
    }

    /**
     * The padding goes through toPx before it is set.
     */
    override fun setReadmoreDrawablePadding(padding: Int) {
        findViewById<TextView>(R.id.ce_bubble_readmore_text)?.compoundDrawablePadding = padding.toPx()
    }

    /**
     * Clears the text only when at least one of the four compound drawables is set, so a label
     * with no icon keeps its text.
     */
    override fun setReadmoreImageOnly() {
        findViewById<TextView>(R.id.ce_bubble_readmore_text)?.apply {
            compoundDrawables.takeIf { it.any { drawable -> drawable != null } }?.let { text = "" }
        }
    }

    /**
     * Each margin goes through toPx; nothing changes if the layout params are not
     * MarginLayoutParams.
     */
    override fun setReadmoreMargin(left: Int, top: Int, right: Int, bottom: Int) {
        findViewById<TextView>(R.id.ce_bubble_readmore_text)?.let {
            (it.layoutParams as? ViewGroup.MarginLayoutParams?)?.setMargins(left.toPx(),top.toPx(),right.toPx(),bottom.toPx())
        }
    }

    override fun setReadmoreBackground(background: Drawable?) {
        findViewById<FrameLayout>(R.id.ce_bubble_readmore_container)?.background = background
    }

    /**
     * Delegates to chatTextAdapter and does nothing when it is null.
     */
    override fun setTextBackground(background: Drawable?) {
        chatTextAdapter?.textBackground = background
    }

    override fun getOptionsContainer(): ViewGroup? = findViewById<LinearLayout>(R.id.ce_bubble_internal_options)
}
