/*
 * Shows a status as text with an icon drawn at the start or end of it. The icon comes from a
 * StatusIconConfig, either built from a style resource or passed in. setStatus hands the status
 * code to that config, and updateIconStatus then sizes the config's icon and attaches it as the
 * left or right compound drawable. onMeasure adds that icon to the measured size when a dimension
 * is wrap or unspecified. A config must be set before setStatus for any icon to appear; without
 * one, only the text changes.
 */
package com.welrolix.convesationui.views

import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.Log
import android.view.Gravity
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.welrolix.convesationui.R
import com.welrolix.convesationui.structure.ElementStatusAdapter
import kotlin.math.ceil
import kotlin.math.max
import kotlin.math.min

/**
 * This is customized view that can show status and icon next to it
 */
class StatusView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : AppCompatTextView(context, attrs, defStyle), ElementStatusAdapter {

    private var statusIconConfig: StatusIconConfig? = null
        /**
         * The JVM name keeps this private setter from clashing with the override
         * setStatusIconConfig(StatusIconConfig?) below. A null config also turns enableIcon off,
         * which removes any shown icon.
         */
        @JvmName("assignStatusIconConfig")
        set(value) {
            field = value
            if(value == null) enableIcon = false
        }
    /**
     * Turning this off removes the icon at once. Turning it back on shows nothing until the next
     * setStatus.
     */
    var enableIcon = true
        set(value) {
            field = value

            if(!value) {
                clearIcon()
            }
        }
    /**
     * While this is false, setStatus ignores any text passed to it. Setting it back to true does
     * not restore the old text.
     */
    var enableText = true
        set(value) {
            field = value

            if(!value) setText("")
        }

    /**
     * Only START puts the icon on the left. Every other value is handled as END.
     */
    var alignment = Gravity.END

    init {
        if (layoutParams == null) layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        // Attributes are read only when the view is inflated with an AttributeSet.
        attrs?.let { applyAttributes(context, it) }
    }

    fun applyAttributes(context: Context, attrs: AttributeSet?) {
        val attributes = context.obtainStyledAttributes(attrs, R.styleable.StatusView, 0,0)
        try {

            // -1 stands for "no style given"; with it, no config is built here.
            val iconStyleRes = attributes.getResourceId(R.styleable.StatusView_chat_status_icon_style, -1)
            if (iconStyleRes != -1) setStatusIconConfig(iconStyleRes)

            attributes.getString(R.styleable.StatusView_android_typeface)?.let {
                try {
                    typeface = Typeface.createFromAsset(this.context.assets, "fonts/$it")
                } catch (e: Exception) {
                    Log.w("StatusView", "Typeface not loaded: $it", e)
                }
            }

            // Any value other than END, including a missing attribute (-1), gives START. So an
            // XML-inflated view without the attribute starts aligned to START, not END.
            alignment = if(attributes.getInt(R.styleable.StatusView_alignment, -1) != Gravity.END) Gravity.START else Gravity.END

            // This runs after the config is built, so enabling the icon here does not draw one
            // yet.
            enableIcon = attributes.getBoolean(R.styleable.StatusView_enable_status_icon, true)
            enableText = attributes.getBoolean(R.styleable.StatusView_enable_status_text, true)

        } catch (e: Exception) {
            /// NA
        }

        finally {
            attributes?.recycle()
        }
    }

    /**
     * Builds a fresh config each time. An icon reference that is missing becomes a null drawable.
     * An exception part way through is swallowed, and the partly filled config is kept.
     */
    override fun setStatusIconConfig(statusIconStyle: Int) {
        context.obtainStyledAttributes(statusIconStyle, R.styleable.StatusView).also { attributes ->
            statusIconConfig = StatusIconConfig().apply {

                try {
                    attributes.getResourceId(R.styleable.StatusView_chat_status_ok,-1)
                        .apply { setIconOk(if(this == -1) null else ContextCompat.getDrawable(context, this)) }

                    attributes.getResourceId(R.styleable.StatusView_chat_status_pending,-1)
                        .apply { setIconPending(if(this == -1) null else ContextCompat.getDrawable(context, this)) }

                    attributes.getResourceId(R.styleable.StatusView_chat_status_broken,-1)
                        .apply { setIconBroken(if(this == -1) null else ContextCompat.getDrawable(context, this)) }

                    // The margin later becomes the compound drawable padding between icon and
                    // text.
                    setMargin(attributes.getDimensionPixelSize(R.styleable.StatusView_android_layout_margin, 0))

                    // A missing height gives WRAP_CONTENT (-2). Because that is <= 0,
                    // updateIconStatus replaces it with the icon's intrinsic height.
                    setHeight(attributes.getLayoutDimension(R.styleable.StatusView_android_layout_height, ViewGroup.LayoutParams.WRAP_CONTENT));

                    setWidth(attributes.getLayoutDimension(R.styleable.StatusView_android_layout_width, ViewGroup.LayoutParams.WRAP_CONTENT));

                } catch (e: Exception) {
                    /// NA
                }
                finally {
                    attributes.recycle()
                }
            }
        }
    }

    override fun setStatusIconConfig(statusIcon: StatusIconConfig?) {
        statusIconConfig = statusIcon
    }

    private fun updateIconStatus() {

        // The icon is null when icons are disabled, when there is no config, or when the config
        // returns none.
        val icon = if(enableIcon) statusIconConfig?.let { it.getIcon() } else null

        statusIconConfig?.let { config ->
            icon?.let {
                // A size <= 0 is written back into the config. Example: width -2 and a first icon
                // 24px wide sets width to 24, and every later icon is then drawn 24px wide.
                if (config.getWidth() <= 0) config.setWidth(it.intrinsicWidth)

                if (config.getHeight() <= 0) config.setHeight(it.intrinsicHeight)

                // Bounds must be set by hand because setCompoundDrawables, unlike the
                // WithIntrinsicBounds variant, uses the drawable's current bounds.
                it.setBounds(0, 0, config.getWidth(), config.getHeight())
                setCompoundDrawablePadding(config.getMargin())
                if(alignment == Gravity.START)
                    setCompoundDrawables(it, null, null, null)
                else
                    setCompoundDrawables(null, null, it, null)

                // required for refresh layout
                forceLayout()
                requestLayout()
                Log.d("StatusView", "Request layout called - added icon")
            }
        } ?: Log.d("StatusView", "Icon is null")
    }


    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {

        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)

        // AT_MOST and UNSPECIFIED are both handled as open sizes that this view computes itself;
        // EXACTLY keeps the TextView result.
        val widthUnDefined =  widthMode == MeasureSpec.UNSPECIFIED || widthMode == MeasureSpec.AT_MOST
        val hightUnDefined =  heightMode == MeasureSpec.UNSPECIFIED || heightMode == MeasureSpec.AT_MOST

        // Let TextView do the math it wants to do usually
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        if (widthUnDefined || hightUnDefined) {
            val widthSize = MeasureSpec.getSize(widthMeasureSpec);
            val heightSize = MeasureSpec.getSize(heightMeasureSpec);

            // Calculate if drawableStart is included in the view, otherwise there is no point
            val drawableDimension =
                getStatusCompoundDrawable()?.let {
                    // The width is the larger of the intrinsic width and the config width (or the
                    // minimum width when there is no config), plus the padding between icon and
                    // text.
                    max(it.intrinsicWidth, statusIconConfig?.getWidth() ?: it.minimumWidth) + compoundDrawablePadding to
                    max(it.intrinsicHeight, statusIconConfig?.getHeight() ?: it.minimumHeight)

                } ?: (0 to 0)

            val (dw, dh) = drawableDimension.let { (w, h) ->

                // The desired width is the drawable width plus the larger of the minimum and the text width, and the horizontal padding
                val textW = ceil(paint.measureText(text, 0, text.length)).toInt()
                // Text is measured as one unwrapped line. Example: icon 24, padding 8, text 100,
                // side paddings 16 each gives 24 + 8 + 100 + 32 = 164.
                val desiredW = w + max(suggestedMinimumWidth, textW) + paddingRight + paddingLeft

                val minHeight = max(max(suggestedMinimumHeight, h), lineHeight)

                // The desired height is the larger of the minimum and the drawable height, plus the vertical padding
                val desiredH = minHeight + paddingBottom + paddingTop

                desiredW to desiredH

            }

            // An AT_MOST size is capped at the size in the spec. Example: 164 desired under
            // AT_MOST 120 gives 120.
            setMeasuredDimension(
                if(!widthUnDefined) measuredWidth else if(widthMode == MeasureSpec.AT_MOST) min(dw, widthSize) else dw,
                if(!hightUnDefined) measuredHeight else if(heightMode == MeasureSpec.AT_MOST) min(dh, heightSize) else dh
            )
        }
    }


    /**
     * Null text leaves the current text unchanged. The icon changes only when a config exists.
     */
    override fun setStatus(status: Int, statusText: String?) {
        statusText?.takeIf { enableText }?.let {
            setText(it)
        }

        statusIconConfig?.let {
            it.setStatus(status)
            updateIconStatus()
        }
    }

    /**
     * compoundDrawables is ordered left, top, right, bottom, so index 0 is the start icon and
     * index 2 the end icon.
     */
    private fun getStatusCompoundDrawable() = if(alignment == Gravity.START) compoundDrawables[0] else compoundDrawables[2]


    override fun enableStatus(enable: Boolean) {
        isEnabled = enable
    }

    /**
     * Disabling clears the icon, blanks the text and hides the view with GONE. Enabling shows the
     * view again, but the text and icon stay empty until the next setStatus.
     */
    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)

        enableText = enabled
        enableIcon = enabled
        visibility = if(enabled) VISIBLE else GONE
    }

    /**
     * The result comes from the two flags, not from the base View state, so the view still counts
     * as enabled while either the text or the icon is on.
     */
    override fun isEnabled(): Boolean {
        return enableIcon || enableText
    }

    /**
     * Only the icon is removed; the text stays.
     */
    override fun clear() {
        clearIcon()
    }

    private fun clearIcon(){
        // The padding is reset to 0 so no gap is left where the icon was.
        compoundDrawablePadding = 0
        setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
        Log.v("StatusView", "updateIconStatus called - removed icon")
    }
}
