/*
 * Presents a message TextView and a StatusbarAdapter as one ElementContentAdapter. Text,
 * background, padding, gravity, link color and text style go to the TextView, while time, status,
 * alignment and timestamp calls are forwarded unchanged to the status bar. A null textView turns
 * the text operations into no-ops and makes the text getters return null. Text styling keeps a
 * default and an override, and both are reapplied together whenever either changes.
 */
package com.welrolix.convesationui.views

import android.graphics.drawable.Drawable
import android.text.method.MovementMethod
import android.view.ViewGroup
import android.widget.TextView
import com.welrolix.convesationui.structure.ElementContentAdapter
import com.welrolix.convesationui.structure.StatusbarAdapter
import com.welrolix.convesationui.structure.setStyleConfig
import com.welrolix.nanoengine.model.configuration.StyleConfig
import com.welrolix.nanoengine.model.configuration.TimestampStyle

class BottomedStatusbarElementAdapter(var textView: TextView?, private val statusbarAdapter: StatusbarAdapter):
        ElementContentAdapter {

    /**
     * Override text style. Assigning it restyles at once with defaultTextStyle as the fallback,
     * even when the value is empty; only setStyle filters out empty styles.
     */
    var textStyle = StyleConfig.empty()
        set(value) {
            field = value
            setChatTextStyle()
        }

    private var defaultTextStyle = StyleConfig.empty()

    /**
     * Fills the default from the TextView's current size in pixels, its color and its typeface,
     * all null when textView is null. Replacing textView later neither refills this default nor
     * restyles the new view.
     */
    init {
        setDefaultTextStyle(StyleConfig(
                textView?.textSize?.toInt(),
                textView?.currentTextColor,
                textView?.typeface))
    }

    override var text: CharSequence?
        get() = textView?.text
        set(value) {
            textView?.text = value
        }

    override var textBackground: Drawable?
        get() = textView?.background
        set(value) {
            textView?.background = value
        }

    override var time: Long
        get() = statusbarAdapter.time
        set(value) {
            statusbarAdapter.time = value
        }

    override fun setTextAlignment(alignment: Int) {
        textView?.gravity = alignment
    }

    /**
     * Applies only when the TextView has margin-capable params; otherwise the return exits with
     * nothing changed.
     */
    override fun setMargins(left: Int, top: Int, right: Int, bottom: Int) {
        textView?.run {
            (layoutParams as? ViewGroup.MarginLayoutParams ?: return).setMargins(left, top, right, bottom)
        }
    }

    override fun setPadding(left: Int, top: Int, right: Int, bottom: Int) {
        textView?.setPadding(left, top, right, bottom)
    }

    override fun setStatusbarAlignment(alignment: Int) {
        statusbarAdapter.setStatusbarAlignment(alignment)
    }

    override fun setStatusMargins(left: Int, top: Int, right: Int, bottom: Int) {
        statusbarAdapter.setStatusMargins(left, top, right, bottom)
    }

    override fun setMovementMethod(movement: MovementMethod?) {
        textView?.movementMethod = movement
    }

    override fun enableStatusbar(enable: Boolean) {
        statusbarAdapter.enableStatusbar(enable)
    }

    override fun enableStatus(enable: Boolean) {
        statusbarAdapter.enableStatus(enable)
    }

    override fun enableTimestamp(enable: Boolean) {
        statusbarAdapter.enableTimestamp(enable)
    }

    override fun setStatusIconConfig(statusIcon: StatusIconConfig?) {
        statusbarAdapter.setStatusIconConfig(statusIcon)
    }

    override fun setStatusTextStyle(textStyle: StyleConfig) {
        statusbarAdapter.setStatusTextStyle(textStyle)
    }

    override fun setStatusIconConfig(statusIconStyle: Int) {
        statusbarAdapter.setStatusIconConfig(statusIconStyle)
    }

    override fun setStatus(status: Int, statusText: String?) {
        statusbarAdapter.setStatus(status, statusText)
    }

    override fun setDefaultTimestampStyle(defaultTimestampStyle: TimestampStyle) {
        statusbarAdapter.setDefaultTimestampStyle(defaultTimestampStyle)
    }

    override fun setTimestampStyle(timestampStyle: TimestampStyle) {
        statusbarAdapter.setTimestampStyle(timestampStyle)
    }

    /**
     * The timestamp default is forwarded unconditionally because the status bar drops empty ones
     * itself. An empty text default keeps the current one.
     */
    override fun setDefaultStyle(defaultTextStyle: StyleConfig, defaultTimestampStyle: TimestampStyle) {

        statusbarAdapter.setDefaultTimestampStyle(defaultTimestampStyle)
        if (!defaultTextStyle.isEmpty()) setDefaultTextStyle(defaultTextStyle)
    }

    /**
     * Follows the same split as setDefaultStyle: the timestamp part always goes to the status bar,
     * and the text override changes only when it is non-empty.
     */
    override fun setStyle(textStyle: StyleConfig, timestampStyle: TimestampStyle) {
        this.statusbarAdapter.setTimestampStyle(timestampStyle)

        if (!textStyle.isEmpty()) this.textStyle = textStyle
    }

    private fun setDefaultTextStyle(defaultTextStyle: StyleConfig) {
        this.defaultTextStyle = defaultTextStyle
        setChatTextStyle()
    }

    private fun setChatTextStyle() {
        textView?.setStyleConfig(textStyle, defaultTextStyle)
    }

    override fun setLinkTextColor(color: Int) {
        textView?.setLinkTextColor(color)
    }

    /**
     * Empties the text only and leaves the style, background and status bar as they are.
     * forceLayout marks the view as needing a fresh measure, and requestLayout schedules that
     * pass.
     */
    override fun clear() {
        textView?.run {
            text = ""
            forceLayout()
            requestLayout()
        }
    }
}
