/*
 * A RelativeLayout that inflates a status bar holding a timestamp text and a StatusView, and
 * carries out the StatusbarAdapter calls on them. It keeps two timestamp styles: a default
 * captured from the inflated timestamp view with the pattern "HH:mm", and an override that
 * setStyleConfig applies together with that default. Alignment decides which child sits to the
 * right of the other through RIGHT_OF rules, and the status margin goes on the side that faces the
 * timestamp. Both timestamp style setters ignore empty styles.
 */
package com.welrolix.convesationui.views

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.annotation.DrawableRes
import androidx.annotation.LayoutRes
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.view.MarginLayoutParamsCompat
import com.welrolix.convesationui.R
import com.welrolix.convesationui.structure.StatusbarAdapter
import com.welrolix.convesationui.structure.setStyleConfig
import com.welrolix.nanoengine.model.configuration.StyleConfig
import com.welrolix.nanoengine.model.configuration.TimestampStyle
import com.welrolix.sdkcore.utils.removeRuleCompat
import com.welrolix.sdkcore.utils.toDateFormat

class BottomStatusbarView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : RelativeLayout(context, attrs, defStyleAttr), StatusbarAdapter {

    /**
     * Formats the value with the override pattern, or else the default pattern; if both are null
     * the raw number is shown, so 1500 becomes "1500". A later style change does not reformat text
     * already shown, because only this setter writes it.
     */
    override var time: Long = 0L

        set(value) {
            field = value

            // the timestamp's own pattern wins over the default one
            val timePattern = timestampStyle.timePattern ?: defaultTimestampStyle.timePattern
            val timeStr: String =
                    timePattern?.run { value.toDateFormat(this) } ?: "$value"

            with(findViewById<AppCompatTextView>(R.id.statusbar_timestamp)) {
                text = timeStr
            }
        }

    /**
     * Override style; it starts empty and is replaced only by non-empty styles through
     * setTimestampStyle.
     */
    private var timestampStyle = TimestampStyle.empty()

    /**
     * Fallback style, filled from the inflated timestamp view in inflateDetailsLayout.
     */
    private var defaultTimestampStyle = TimestampStyle.empty()

    private fun timestampStyle(timestampStyle: TimestampStyle) {

        this.timestampStyle = timestampStyle

        setTimestampStyle()
        // The StatusView also receives the new override with the current default, so status text
        // follows the timestamp styling. The default-only setter below does not update it.
        findViewById<StatusView>(R.id.statusbar_status).setStyleConfig(timestampStyle, this.defaultTimestampStyle)
    }

    private fun defaultTimestampStyle(defaultTimestampStyle: TimestampStyle) {

        this.defaultTimestampStyle = defaultTimestampStyle

        setTimestampStyle()
    }

    /**
     * Stays null until setStatusbarAlignment is called. Null, and any value other than
     * Gravity.END, put the timestamp to the right of the status.
     */
    private var alignment: Int? = null

    private fun setAlignment(newGravity: Int) {

        // Layout rules are rewritten only on a real change, so calling with Gravity.END twice
        // updates the layout once.
        val changed = alignment != newGravity

        alignment = newGravity
        if (changed)
            alignment?.run { updateStatusAlignment() }
    }

    /**
     * This runs after the field initializers above because Kotlin initializes in declaration
     * order; otherwise they would reset the default style captured during inflation.
     */
    init {
        // Gives the view a wrap-content size when it is created in code without layout params.
        if (layoutParams == null)
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        inflateDetailsLayout(R.layout.statusbar_view)
    }

    private fun inflateDetailsLayout(@LayoutRes stubResID: Int) {

        LayoutInflater.from(context).inflate(stubResID, this, true)

        // The default style takes the inflated view's own text size in pixels, truncated to Int,
        // along with its color and typeface.
        val timestampView = findViewById<AppCompatTextView>(R.id.statusbar_timestamp)
        defaultTimestampStyle(TimestampStyle("HH:mm",
                timestampView.textSize.toInt(),
                timestampView.currentTextColor,
                timestampView.typeface
        ))

        // alignment is still null here, so the first layout places the timestamp right of the
        // status.
        updateStatusAlignment()
    }

    private fun updateStatusAlignment() {
        val statusView = findViewById<StatusView>(R.id.statusbar_status)
        val statusLayoutParams: LayoutParams = statusView.layoutParams as LayoutParams
        val timestampView = findViewById<AppCompatTextView>(R.id.statusbar_timestamp)
        val timestampLayoutParams: LayoutParams = timestampView.layoutParams as LayoutParams

        // Each branch removes the opposite rule first, because RelativeLayout rejects two views
        // that are each placed right of the other.
        when (alignment) {

            Gravity.END -> {
                timestampLayoutParams.removeRuleCompat(RelativeLayout.RIGHT_OF)
                statusLayoutParams.addRule(RelativeLayout.RIGHT_OF, timestampView.id)
            }
            else -> {
                statusLayoutParams.removeRuleCompat(RelativeLayout.RIGHT_OF)
                timestampLayoutParams.addRule(RelativeLayout.RIGHT_OF, statusView.id)
            }
        }

        statusView.requestLayout()
    }

    override fun setStatusbarAlignment(alignment: Int) = setAlignment(alignment)

    override fun enableStatusbar(enable: Boolean) {
        visibility = if (enable) VISIBLE else GONE
    }

    override fun enableStatus(enable: Boolean) {
        findViewById<StatusView>(R.id.statusbar_status).visibility = if (enable) VISIBLE else GONE
    }

    override fun enableTimestamp(enable: Boolean) {
        findViewById<AppCompatTextView>(R.id.statusbar_timestamp).visibility = if (enable) VISIBLE else GONE
    }

    /**
     * A null config zeroes the status margin and clears the StatusView; a non-null one is passed
     * straight on.
     */
    override fun setStatusIconConfig(statusIcon: StatusIconConfig?) {
        statusIcon?.run { findViewById<StatusView>(R.id.statusbar_status).setStatusIconConfig(statusIcon) }
                ?: run {
                    setStatusMargins(0, 0, 0, 0)
                    findViewById<StatusView>(R.id.statusbar_status).clear()
                }
    }

    /**
     * Uses the default timestamp style as fallback and skips the empty check that the timestamp
     * setters apply.
     */
    override fun setStatusTextStyle(textStyle: StyleConfig) = findViewById<StatusView>(R.id.statusbar_status).setStyleConfig(textStyle, defaultTimestampStyle)

    override fun setStatusIconConfig(@DrawableRes statusIconStyle: Int) = findViewById<StatusView>(R.id.statusbar_status).setStatusIconConfig(statusIconStyle)

    /**
     * Only one of the four values is used. With END alignment the status follows the timestamp, so
     * left becomes its start margin; otherwise right becomes its end margin. Top and bottom are
     * ignored, and params of another type leave the view unchanged.
     */
    override fun setStatusMargins(left: Int, top: Int, right: Int, bottom: Int) {

        val statusLayoutParams: LayoutParams = findViewById<StatusView>(R.id.statusbar_status).layoutParams as? LayoutParams ?: return

        if (alignment == Gravity.END)
            MarginLayoutParamsCompat.setMarginStart(statusLayoutParams, left)
        else
            MarginLayoutParamsCompat.setMarginEnd(statusLayoutParams, right)
    }

    override fun setStatus(status: Int, statusText: String?) {
        findViewById<StatusView>(R.id.statusbar_status).setStatus(status, statusText)
    }

    override fun setDefaultTimestampStyle(defaultTimestampStyle: TimestampStyle) {
        // Dropping empty styles keeps the default captured at inflation from being wiped.
        if (!defaultTimestampStyle.isEmpty()) this.defaultTimestampStyle(defaultTimestampStyle)
    }

    override fun setTimestampStyle(timestampStyle: TimestampStyle) {
        if (!timestampStyle.isEmpty()) this.timestampStyle(timestampStyle)
    }

    private fun setTimestampStyle() = findViewById<AppCompatTextView>(R.id.statusbar_timestamp)
            .setStyleConfig(timestampStyle, defaultTimestampStyle)
}
