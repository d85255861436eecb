/*
 * A horizontal LinearLayout that inflates the carousel info layout and implements the info
 * container by forwarding each call to a child. Text, time, timestamp and text styles, the icon
 * gap and the text background go to the ChatTextView; the icon and its alignment go to the
 * ImageView. Children are looked up by id on every call, so the inflated layout must contain both
 * ids. No state is kept here beyond what the children hold.
 */
package com.welrolix.convesationui.views.carousel

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.Spanned
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import com.welrolix.convesationui.R
import com.welrolix.convesationui.views.ChatTextView
import com.welrolix.nanoengine.model.configuration.StyleConfig
import com.welrolix.nanoengine.model.configuration.TimestampStyle

open class CarouselInfoView @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr),
    CarouselInfoContainer {

    init {

        // Inflating with this as root adds the layout's views as children of this layout.
        inflate(getContext(), R.layout.carousel_info_view, this)

        // Default params are applied only when none are set yet.
        if (this.layoutParams == null) this.layoutParams =
                CarouselView.ViewsLayoutParams.infoDefaultLayoutParams

        orientation = HORIZONTAL
    }

    override fun clear() {
        super.clear()
    }

    override val view: View
        get() = super.view
    override val viewContext: Context
        get() = super.viewContext

    override fun setMargins(left: Int, top: Int, right: Int, bottom: Int) {
        // Values are applied as padding of this layout, so the background also covers them.
        setPadding(left, top, right, bottom)
    }

    override fun setText(text: Spanned) {
        findViewById<ChatTextView>(R.id.cr_info_text).text = text
    }

    override fun setTime(time: Long) {
        findViewById<ChatTextView>(R.id.cr_info_text).time = time
    }

    override fun enableTimestamp(state: Boolean) {
        findViewById<ChatTextView>(R.id.cr_info_text).enableTimestamp(state)
    }

    override fun setIcon(icon: Drawable?) {
        findViewById<ImageView>(R.id.cr_info_icon).setImageDrawable(icon)
    }

    override fun setTimestampStyle(timestampStyle: TimestampStyle) {
        findViewById<ChatTextView>(R.id.cr_info_text).setTimestampStyle(timestampStyle)
    }

    override fun setTextStyle(styleConfig: StyleConfig) {
        findViewById<ChatTextView>(R.id.cr_info_text).textStyle = styleConfig
    }

    override fun setDefaultStyle(styleConfig: StyleConfig, timestampStyle: TimestampStyle) {
        findViewById<ChatTextView>(R.id.cr_info_text).setDefaultStyle(styleConfig, timestampStyle)
    }

    override fun setIconTextGap(pixelsGap: Int) {
        findViewById<ChatTextView>(R.id.cr_info_text).run {
            // The cast requires LinearLayout params on the text view; only its left margin is
            // replaced, and the other three margins are kept.
            val params = (layoutParams as LayoutParams)
            params.setMargins(pixelsGap, params.topMargin, params.rightMargin, params.bottomMargin)
        }
    }

    override fun setIconAlignment(alignment: Int) {
        findViewById<ImageView>(R.id.cr_info_icon).run {
            val params = (layoutParams as LayoutParams)
            // Values other than TOP or BOTTOM leave the icon's gravity as it was.
            when (alignment){
                Gravity.TOP -> { params.gravity = Gravity.TOP }
                Gravity.BOTTOM -> { params.gravity = Gravity.BOTTOM }
            }
        }
    }

    override fun setTextBackground(background: Drawable?) {
        findViewById<ChatTextView>(R.id.cr_info_text).run {
            // Sets the background on the text view only, not on the whole info layout.
            setBackground(background)
        }
    }
}
