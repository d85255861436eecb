/*
 * Lays out a chat bubble: a text view and a StatusView (timestamp plus status icon) inflated from
 * R.layout.chat_text_view into this FrameLayout, with the timestamp either beside the last text
 * line or on its own row below. Styles come as a default pair, read from the inflated views and
 * replaceable through setDefaultStyle, and an explicit pair from XML attributes or setStyle; each
 * change is pushed at once to the child through setStyleConfig. onMeasure measures both children,
 * compares the width they need with the width allowed, picks ALIGN_OPPOSITE (beside) or
 * ALIGN_NORMAL (below) and sizes the view for that choice. onLayout re-checks the last line's
 * width against the value onMeasure stored and, if the placement must flip, measures and lays out
 * again at exact sizes. Setters that change the text or the time request a new layout so this
 * cycle runs again.
 */
package com.welrolix.convesationui.views

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.text.Layout.Alignment
import android.text.method.MovementMethod
import android.util.AttributeSet
import android.util.Log
import android.view.Gravity
import android.view.View.MeasureSpec.makeMeasureSpec
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatTextView
import com.welrolix.convesationui.R
import com.welrolix.convesationui.structure.ElementContentAdapter
import com.welrolix.convesationui.structure.setStyleConfig
import com.welrolix.nanoengine.model.configuration.StyleConfig
import com.welrolix.nanoengine.model.configuration.TimestampStyle
import com.welrolix.sdkcore.utils.getDp
import com.welrolix.sdkcore.utils.getTypeface
import com.welrolix.sdkcore.utils.toDateFormat
import com.welrolix.sdkcore.utils.toPx
import kotlin.math.max
import kotlin.math.min

class ChatTextView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0): FrameLayout(context, attrs, defStyleAttr), ElementContentAdapter {

    /**
     * Pixel width of the last text line, stored by onMeasure and compared in onLayout to notice
     * that the text reflowed after measuring.
     */
    private var lastLineWidth: Int = 0
    /**
     * Gap left of the timestamp when it shares the last line's row; zeroed when XML disables the
     * status bar, and set back to this starting value by clear().
     */
    private var timestampMarginLeft: Int = toPx(12)
    /**
     * Gap above the timestamp when it sits on its own row below the text.
     */
    private var timestampMarginTop: Int = toPx(2)
    /**
     * Placement picked by the last measure; null until the first measure and again after clear(),
     * so onLayout treats either orientation as a change.
     */
    private var layoutOrientation: Alignment? = null
    /**
     * Fallback timestamp style, built in init from the status view's own size, color and font;
     * always passed to setStyleConfig together with timestampStyle.
     */
    private var defaultTimestampStyle: TimestampStyle = TimestampStyle.empty()
    private var timestampStyle: TimestampStyle = TimestampStyle.empty()

    private var defaultTextStyle: StyleConfig = StyleConfig.empty()
    /**
     * Assigning pushes the style to the text child at once, together with defaultTextStyle.
     */
    var textStyle: StyleConfig = StyleConfig.empty()
        set(value) {
            field = value
            setChatTextStyle()
        }

    /**
     * Backed by the status view's enabled flag rather than a field; when false, onMeasure skips
     * measuring the status view and never picks ALIGN_NORMAL.
     */
    private var statusbarEnabled: Boolean
        get() = findViewById<StatusView>(R.id.timestamp_status).isEnabled
        set(value) {
            findViewById<StatusView>(R.id.timestamp_status).isEnabled = value
        }

    init {
        // Gives a view created without params MarginLayoutParams, which onMeasure casts
        // layoutParams to.
        if (layoutParams == null) layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        // Children must be inflated before the lookups below and before any setter, since every
        // accessor finds them by id on each call.
        inflate(context, R.layout.chat_text_view, this)
        findViewById<StatusView>(R.id.timestamp_status).alignment = (Gravity.END)

        findViewById<StatusView>(R.id.timestamp_status).run {

            val defaultSize = textSize.toInt()
            val defaultColor = currentTextColor
            val defaultFont = typeface

            // Defaults come from the inflated view itself, with its float text size truncated to
            // Int and "HH:mm" as the time pattern.
            defaultTimestampStyle(TimestampStyle("HH:mm", defaultSize, defaultColor, defaultFont))
        }

        findViewById<AppCompatTextView>(R.id.chat_text).run {

            val defaultSize = textSize.toInt()
            val defaultColor = currentTextColor
            val defaultFont = typeface

            setDefaultTextStyle(StyleConfig(defaultSize, defaultColor, defaultFont))
        }

        // Runs after the defaults are set so XML attributes override them.
        attrs?.let { applyAttributes(context, it) }
    }

    override var textBackground: Drawable?
        get() = background
        set(value) {
            background = value
        }

    override var text: CharSequence?
        get() = findViewById<AppCompatTextView>(R.id.chat_text).text
        set(value) {
            findViewById<AppCompatTextView>(R.id.chat_text).text = value
            // Text changes can change the last line width, so layout must run again.
            resetLayout()
        }

    override var time: Long = 0
        set(value) {
            field = value

            // The time is formatted only while timestamp text is enabled; otherwise the value is
            // stored but the status text is left unchanged.
            if (findViewById<StatusView>(R.id.timestamp_status).enableText) {

                findViewById<StatusView>(R.id.timestamp_status).run {

                    // Explicit pattern first, then the default one; if both are null, the raw
                    // number is shown as a string.
                    text = (timestampStyle.timePattern ?: defaultTimestampStyle.timePattern)?.let { pattern ->
                        value.toDateFormat(pattern)
                    } ?: value.toString()

                    resetLayout()
                }
            }
        }

    private fun defaultTimestampStyle(value: TimestampStyle) {
        this.defaultTimestampStyle = value
        setTimestampStyle()
    }

    private fun timestampStyle(value: TimestampStyle) {
        this.timestampStyle = value
        setTimestampStyle()
    }

    private fun setDefaultTextStyle(value: StyleConfig) {
        this.defaultTextStyle = value
        setChatTextStyle()
    }

    /**
     * The int is applied as the text child's gravity, not as View text alignment.
     */
    override fun setTextAlignment(alignment: Int) {
        findViewById<AppCompatTextView>(R.id.chat_text).gravity = alignment
    }

    override fun setMargins(left: Int, top: Int, right: Int, bottom: Int) {
        // Applied only when the text child's params are MarginLayoutParams, otherwise ignored; no
        // layout is requested here.
        findViewById<AppCompatTextView>(R.id.chat_text).run {
            (layoutParams as? MarginLayoutParams)?.let { layoutParams ->
                layoutParams.setMargins(left, top, right ,bottom)
            }
        }
    }

    override fun setPadding(left: Int, top: Int, right: Int, bottom: Int) {
        findViewById<AppCompatTextView>(R.id.chat_text).setPadding(left, top, right, bottom)
    }

    override fun setLinkTextColor(color: Int) {
        findViewById<AppCompatTextView>(R.id.chat_text).setLinkTextColor(color)
    }

    override fun setStatusbarAlignment(alignment: Int) {
        findViewById<StatusView>(R.id.timestamp_status).alignment = (alignment)
    }

    /**
     * Toggles only the status icon; enableTimestamp toggles only the timestamp text, and
     * enableStatusbar the whole status view that measuring depends on.
     */
    override fun enableStatus(enable: Boolean) {
        findViewById<StatusView>(R.id.timestamp_status).enableIcon = enable
    }

    override fun enableTimestamp(enable: Boolean) {
        findViewById<StatusView>(R.id.timestamp_status).enableText = enable
    }

    override fun enableStatusbar(enable: Boolean) {
        statusbarEnabled = enable
    }

    override fun setStatusTextStyle(textStyle: StyleConfig) {
        // Pairs the given style with defaultTimestampStyle and does not store it in
        // timestampStyle.
        findViewById<StatusView>(R.id.timestamp_status).setStyleConfig(textStyle, defaultTimestampStyle)
    }

    override fun setStatusIconConfig(statusIconStyle: Int) {
        findViewById<StatusView>(R.id.timestamp_status).setStatusIconConfig(statusIconStyle)
    }

    override fun setStatusIconConfig(statusIcon: StatusIconConfig?) {
        findViewById<StatusView>(R.id.timestamp_status).setStatusIconConfig(statusIcon)
    }

    override fun setStatus(status: Int, statusText: String?) {
        findViewById<StatusView>(R.id.timestamp_status).setStatus(status, statusText)
    }

    private fun applyAttributes(context: Context, attrs: AttributeSet) {
        val chatTextViewAttrs = context.obtainStyledAttributes(attrs, R.styleable.ChatTextView, 0, 0)
        try {
            // The current enabled state is the fallback when the attribute is absent.
            statusbarEnabled = chatTextViewAttrs.getBoolean(R.styleable.ChatTextView_enable_timestamp, statusbarEnabled)
            if (statusbarEnabled) {
                setTimestampConfigs(chatTextViewAttrs, context)
                val statusIconStyle = chatTextViewAttrs.getResourceId(R.styleable.ChatTextView_chat_status_icon_style, -1)
                // -1 is the fallback from getResourceId, so no icon style attribute was set.
                if (statusIconStyle != -1) {
                    findViewById<StatusView>(R.id.timestamp_status).setStatusIconConfig(statusIconStyle)
                }
            } else {
                // With no status bar there is no gap to reserve in either orientation.
                timestampMarginTop = 0
                timestampMarginLeft = 0
            }

            setAttrsTextStyle(chatTextViewAttrs, context)
        } catch (e: Exception) {} finally {
            // Recycled in finally, so the TypedArray is released even when reading throws and the
            // remaining attributes are skipped.
            chatTextViewAttrs.recycle()
        }
    }

    private fun setAttrsTextStyle(a: TypedArray, context: Context) {
        val font = a.getString(R.styleable.ChatTextView_android_typeface)?.let { context.getTypeface(it) }
        // -1 and -666 act as "attribute absent" markers, checked below.
        val textSize = a.getDimensionPixelSize(R.styleable.ChatTextView_android_textSize, -1)
        val colorStyle = a.getColor(R.styleable.ChatTextView_android_textColor, -666)

        if (font != null || textSize != -1 || colorStyle != -666) {
            // Size goes through getDp only when present; an absent size or color keeps its marker
            // value inside the StyleConfig.
            textStyle = StyleConfig(if (textSize != -1) textSize.getDp() else textSize, colorStyle, font)
        }
    }

    private fun setTimestampConfigs(a: TypedArray, context: Context) {

        // Current margins serve as fallbacks, so absent attributes keep the starting values.
        timestampMarginTop = a.getDimensionPixelSize(R.styleable.ChatTextView_timestamp_margin_top, timestampMarginTop)
        timestampMarginLeft = a.getDimensionPixelSize(R.styleable.ChatTextView_timestamp_margin_left, timestampMarginLeft)

        val font = a.getString(R.styleable.ChatTextView_timestamp_font)?.let { context.getTypeface(it) }
        val textSize = a.getDimensionPixelSize(R.styleable.ChatTextView_timestamp_textSize, -1)
        val colorStyle = a.getColor(R.styleable.ChatTextView_timestamp_textColor, -666)
        val pattern = a.getString(R.styleable.ChatTextView_timestamp_pattern)

        // A timestamp style is built only if at least one attribute is present; size is used as
        // read, without getDp.
        if (pattern != null || font != null || textSize != -1 || colorStyle != -666) {
            timestampStyle(TimestampStyle(pattern, textSize, colorStyle, font))
        }
    }

    override fun setDefaultStyle(defaultTextStyle: StyleConfig, defaultTimestampStyle: TimestampStyle) {
        // Empty styles are skipped so a call with one empty half does not wipe what was set
        // before.
        if (!defaultTextStyle.isEmpty()) this.setDefaultTextStyle(defaultTextStyle)
        if (!defaultTimestampStyle.isEmpty()) this.defaultTimestampStyle(defaultTimestampStyle)
    }

    override fun setStyle(textStyle: StyleConfig, timestampStyle: TimestampStyle) {
        if (!textStyle.isEmpty()) this.textStyle = textStyle
        if (!timestampStyle.isEmpty()) this.timestampStyle(timestampStyle)
    }

    private fun setTimestampStyle() {
        findViewById<StatusView>(R.id.timestamp_status).run {
            setStyleConfig(timestampStyle, defaultTimestampStyle)
        }
    }

    private fun setChatTextStyle() {
        findViewById<AppCompatTextView>(R.id.chat_text).run {
            setStyleConfig(textStyle, defaultTextStyle)
        }
    }

    /**
     * Margins return to the starting values, not to values read from XML, and the orientation is
     * dropped so the next measure chooses afresh.
     */
    override fun clear() {
        findViewById<AppCompatTextView>(R.id.chat_text).text = ""
        findViewById<StatusView>(R.id.timestamp_status).clear()
        timestampMarginTop = toPx(2)
        timestampMarginLeft = toPx(12)
        layoutOrientation = null
        resetLayout()
    }

    private fun resetLayout() {
        // Asking the parent to lay out makes it measure this view again with fresh specs.
        if (parent is ViewGroup) {
            (parent as ViewGroup).requestLayout()
        } else {
            requestLayout()
        }
    }

    override fun setMovementMethod(movement: MovementMethod?) {
        findViewById<AppCompatTextView>(R.id.chat_text).movementMethod = movement
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)
        val heightSize = MeasureSpec.getSize(heightMeasureSpec)
        var widthSize = MeasureSpec.getSize(widthMeasureSpec)

        // AT_MOST and UNSPECIFIED count as wrap content and trigger the custom sizing below.
        var autoWidth = widthMode == MeasureSpec.UNSPECIFIED || widthMode == MeasureSpec.AT_MOST
        val autoHeight = heightMode == MeasureSpec.UNSPECIFIED || heightMode == MeasureSpec.AT_MOST

        // if no auto-sizes to do, just super...
        if (!autoWidth && !autoHeight) {
            // Both sizes fixed; this is also the path taken by the exact re-measure that onLayout
            // issues, so the height it passes is kept.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            return
        }

        // find collapsed size
        val padding = Rect()
        // check backgroundPadding
        background?.getPadding(padding)

        // Background drawable padding is removed first; a result of zero or less falls back to the
        // full spec width.
        val availableWidth = (widthSize - padding.left - padding.right).takeIf { it > 0 } ?: widthSize

        val lp: MarginLayoutParams = layoutParams as MarginLayoutParams
        // View padding is subtracted too, floored at 0.
        val chatWidth = max(availableWidth - (paddingRight + paddingLeft), 0)
        Log.v("chatTextView", "onMeasure - chatWidthForMeasure = $chatWidth")

        // make measure specs
        val chatTextViewWidthMeasureSpec: Int =
                makeMeasureSpec(chatWidth, if (autoWidth) widthMode else MeasureSpec.AT_MOST)

        val chatTextViewHeightMeasureSpec: Int =
                makeMeasureSpec(heightSize, if (autoHeight) heightMode else MeasureSpec.AT_MOST)
        val chatTextView: AppCompatTextView = findViewById<AppCompatTextView>(R.id.chat_text)
        // measure chiled views
        chatTextView.measure(chatTextViewWidthMeasureSpec, chatTextViewHeightMeasureSpec)

        val chatTextViewWidth: Int = chatTextView.measuredWidth
        Log.v(
                "chatTextView", "onMeasure - chat_text measured to [${chatTextViewWidth}, ${chatTextView.layout.ellipsizedWidth}]"
        )

        // The status view gets the same constraints as the text, so its measured width feeds the
        // width sums below.
        if (statusbarEnabled) {
            val chatTimestampStatusView: StatusView = findViewById<StatusView>(R.id.timestamp_status)
            val chatTimestampStatusViewWidthMeasureSpec: Int =
                    makeMeasureSpec(chatWidth, if (autoWidth) widthMode else MeasureSpec.AT_MOST)
            val chatTimestampStatusViewHeightMeasureSpec: Int =
                    makeMeasureSpec(heightSize, if (autoHeight) heightMode else MeasureSpec.AT_MOST)

            chatTimestampStatusView.measure(chatTimestampStatusViewWidthMeasureSpec, chatTimestampStatusViewHeightMeasureSpec)
            val chatTimestampStatusViewWidth: Int = chatTimestampStatusView.measuredWidth
            Log.v(
                    "chatTextView", "onMeasure - timestamp measured to [${chatTimestampStatusViewWidth}, ${chatTimestampStatusView.measuredHeight}]"
            )
        }

        // if no text, no width
        if (chatTextView.text.isEmpty() && !statusbarEnabled) {
            // Nothing to show: no text and no status bar gives a 0×0 view.
            setMeasuredDimension(0, 0)
            return
        }

        //Get last line width
        val lastLineInfo = getLastLineInfo()
        lastLineWidth = lastLineInfo.length.toInt()

        // When the last line is ellipsized, the layout's ellipsized width can exceed measuredWidth
        // and is used instead.
        val chatTextEllipsizedWidth: Int = if (chatTextView.layout.getEllipsisCount(lastLineInfo.number) > 0) {
            chatTextView.layout.ellipsizedWidth
        } else {
            0
        }

        // calculate widths and collapsed state after measure
        val chatMeasuredWidth: Int = max(chatTextView.measuredWidth, chatTextEllipsizedWidth)
        Log.v("chatTextView", "onMeasure - chatMeasuredWidth = $chatMeasuredWidth")
        val widthBeforeTimeLayoutUpdate = chatMeasuredWidth +
                paddingLeft + paddingRight + padding.left + padding.right

        var desiredWidth: Int = if (!statusbarEnabled) {
            widthBeforeTimeLayoutUpdate
        } else {
            val chatTimestampStatusView: StatusView = findViewById<StatusView>(R.id.timestamp_status)
            // An empty last line (right edge 0) means the status needs its own row, so the width
            // is the wider of the two; otherwise text and status widths add, e.g. 280 + 60 + 12
            // margin = 352.
            val widthToUse = if (chatMeasuredWidth > 0 && lastLineInfo.isEmpty) {
                max(chatMeasuredWidth, chatTimestampStatusView.measuredWidth + timestampMarginLeft)
            } else {
                chatMeasuredWidth + chatTimestampStatusView.measuredWidth + timestampMarginLeft
            }
            widthToUse + paddingLeft + paddingRight + padding.left + padding.right
        }

        // Determine our own width
        widthSize = when (widthMode) {
            MeasureSpec.UNSPECIFIED -> desiredWidth
            MeasureSpec.EXACTLY -> widthSize
            else -> Math.min(widthSize, desiredWidth)
        }

        // If the side-by-side width does not fit, only the last line must share a row: 352 − 280 +
        // a last line of 100 gives 172.
        if (widthSize < desiredWidth && lastLineWidth > 0)
            desiredWidth.let { desiredWidth = it - chatMeasuredWidth + lastLineWidth }

        // Still too wide means the status cannot follow the last line: with width 300, 172 gives
        // ALIGN_OPPOSITE, while a last line of 250 (352 − 280 + 250 = 322) gives ALIGN_NORMAL.
        layoutOrientation =
                if (statusbarEnabled && widthSize < desiredWidth)
                    Alignment.ALIGN_NORMAL
                else Alignment.ALIGN_OPPOSITE

        Log.v(
                "chatTextView", "onMeasure - desiredWidth = $desiredWidth, layoutOrientation = $layoutOrientation"
        )

        val finalHeight: Int = when (layoutOrientation) {
            Alignment.ALIGN_NORMAL -> applyNormalOrientation()
            else -> applyOppositeOrientation()
        }

        val finalWidth = widthSize
        Log.v("chatTextView", "onMeasure - finalWidth = $finalWidth, finalHeight = $finalHeight")
        // Minimum height is pinned to the computed height as well.
        minimumHeight = finalHeight
        setMeasuredDimension(finalWidth, finalHeight)
    }

    /**
     * Timestamp shares the last line's row: the last line's height becomes the taller of line and
     * status, e.g. text 120 with lines of 40 and status 50 gives 50 + 120 − 40 = 130.
     */
    private fun applyOppositeOrientation(): Int {
        layoutOrientation = Alignment.ALIGN_OPPOSITE
        val chatTimestampStatusView: StatusView = findViewById<StatusView>(R.id.timestamp_status)
        (chatTimestampStatusView.layoutParams as MarginLayoutParams).let { layoutParams ->
            layoutParams.leftMargin = timestampMarginLeft
            layoutParams.topMargin = 0
        }
        val chatTextView: AppCompatTextView = findViewById(R.id.chat_text)
        // With the status bar off, the status height counts as 0, so the height is the text height
        // plus padding.
        return max(chatTextView.lineHeight, if (statusbarEnabled) chatTimestampStatusView.measuredHeight else 0) +
                chatTextView.measuredHeight - chatTextView.lineHeight + paddingTop + paddingBottom
    }

    /**
     * Timestamp goes on its own row, so its height and top margin add to the full text height.
     */
    private fun applyNormalOrientation(): Int {
        layoutOrientation = Alignment.ALIGN_NORMAL
        val chatTimestampStatusView: StatusView = findViewById<StatusView>(R.id.timestamp_status)
        (chatTimestampStatusView.layoutParams as MarginLayoutParams).let { layoutParams ->
            layoutParams.leftMargin = 0
            layoutParams.topMargin = timestampMarginTop
        }
        val chatTextView: AppCompatTextView = findViewById(R.id.chat_text)
        return chatTextView.measuredHeight + chatTimestampStatusView.measuredHeight + timestampMarginTop +
                paddingTop + paddingBottom
    }

    /**
     * @return the last line's index, whether it is empty and its width
     */
    private fun getLastLineInfo(): LastLineInfo {
        // Reads the text layout, so it needs a prior measure of the text child.
        val chatTextView: AppCompatTextView = findViewById(R.id.chat_text)

        val numberOfLines: Int = chatTextView.lineCount - 1
        val lineLeft: Float = chatTextView.layout.getLineLeft(numberOfLines)
        val lineRight: Float = chatTextView.layout.getLineRight(numberOfLines)
        // A right edge of exactly 0 marks the line as empty; length is right minus left edge.
        return LastLineInfo(numberOfLines, lineRight == 0f, lineRight - lineLeft)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val lastLineInfo = getLastLineInfo()
        // Re-checks only when the last line's width differs from what onMeasure stored or the
        // bounds changed.
        if (lastLineWidth.toFloat() != lastLineInfo.length || changed) {
            Log.v(
                    "chatTextView", "[${formatTextForLog()}] onLayout: need re-measure! lastLineWidth=$lastLineWidth, lastLineInfo.length = ${lastLineInfo.length}, changed = $changed"
            )
            var widthToUse: Int = r - l
            var heightToUse: Int = b - t
            var didChange = false
            // The last line fits beside the status if it is no wider than the bubble minus status,
            // gap and padding, e.g. 300 − 60 − 12 = 228.
            if (lastLineInfo.isEmpty || lastLineInfo.length <= measuredWidth - findViewById<StatusView>(R.id.timestamp_status).measuredWidth - timestampMarginLeft - paddingLeft - paddingRight) {
                if (layoutOrientation != Alignment.ALIGN_OPPOSITE) {
                    heightToUse = applyOppositeOrientation()
                    didChange = true
                }
            } else if (layoutOrientation != Alignment.ALIGN_NORMAL) {
                heightToUse = applyNormalOrientation()
                didChange = true
            }
            if (didChange) {
                Log.v("chatTextView", "onLayout: measure to [$widthToUse, $heightToUse]")
                // Exact specs send onMeasure down its super path, so the height from the
                // orientation helper is kept.
                measure(makeMeasureSpec(widthToUse, MeasureSpec.EXACTLY), makeMeasureSpec(heightToUse, MeasureSpec.EXACTLY))
                // In this nested layout the orientation already matches, so didChange stays false
                // and super.onLayout runs there.
                layout(l, t, l + widthToUse, t + heightToUse)
                return
            } else {
                Log.v("chatTextView", "onLayout: same measures [$widthToUse, $heightToUse]")
            }
        }
        super.onLayout(changed, l, t, r, b)
    }

    private fun formatTextForLog(): CharSequence {
        val chatTextView: AppCompatTextView = findViewById(R.id.chat_text)
        // At most the first 50 characters, so logs stay short for long messages.
        return chatTextView.text.subSequence(0, min(chatTextView.text.length, 50))
    }

    /**
     * Defaults describe a missing line: index -1, empty, width 0.
     */
    inner class LastLineInfo(val number: Int = -1, val isEmpty: Boolean = true, val length: Float = 0f)

    companion object {
        const val TAG = "ChatTextView"
    }
}
