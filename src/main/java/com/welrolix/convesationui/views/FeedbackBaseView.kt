/*
 * Shows a horizontal row of positive and negative feedback options, inflated from
 * instant_feedback_layout and shared by the iconic and textual variants. Subclasses fill the
 * options in setOptions, tagging each option view with its FeedbackOption and attaching
 * clickListener. That listener forwards the tag to the weakly held listener while the view is
 * enabled. setFeedback records an answer: it marks the chosen option, disables clicks and hides
 * the other option. clear restores both options for reuse.
 */
package com.welrolix.convesationui.views

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import com.welrolix.convesationui.R
import com.welrolix.convesationui.structure.feedback.FeedbackListener
import com.welrolix.convesationui.structure.feedback.FeedbackOption
import com.welrolix.convesationui.structure.feedback.FeedbackUIAdapter
import com.welrolix.nanoengine.model.configuration.StyleConfig
import com.welrolix.sdkcore.utils.toPx
import com.welrolix.sdkcore.utils.weakRef
import java.lang.ref.WeakReference

open class FeedbackBaseView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
)
    : LinearLayout(context, attrs, defStyleAttr), FeedbackUIAdapter {

    /**
     * Held weakly so this view does not keep the listener alive; clear() empties it, so
     * setListener must follow every clear, including the one inside setOptions.
     */
    var listener: WeakReference<FeedbackListener>? = null

    /**
     * Right margin in pixels that clear() puts after the positive option.
     */
    var optionsSpace: Int = toPx(5)

    init {
        inflate(getContext(), R.layout.instant_feedback_layout, this)

        // Supplies a full-width, wrap-height default when none is set; the gravity cast that
        // follows expects these LinearLayout params.
        if (layoutParams == null)
            layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)

        orientation = HORIZONTAL

        (layoutParams as LayoutParams).gravity = Gravity.END

        // Children's layout weights are resolved as fractions of 1.
        weightSum = 1f

        isFocusable = false
        isFocusableInTouchMode = false
        isClickable = true
    }

    override fun onAttachedToWindow() {
        // Once attached, a parent-supplied MarginLayoutParams gets a toPx(5) top and toPx(20)
        // right margin; other param types are left alone.
        super.onAttachedToWindow()
        (layoutParams as? ViewGroup.MarginLayoutParams)?.setMargins(0, toPx(5), toPx(20), 0)

    }

    open fun onSelected(type: String) {
        // Only "positive" and "negative" select an option; any other string deselects both.
        findViewById<AppCompatTextView>(R.id.fb_yes).isSelected = type == "positive"
        findViewById<AppCompatTextView>(R.id.fb_no).isSelected = type == "negative"
    }

    override fun setFeedback(feedback: String) {
        onSelected(feedback)
        // Disabling makes clickListener ignore taps, so the answer stays fixed until clear().
        isEnabled = false

        // Any other value leaves both options visible.
        when (feedback) {
            "negative" -> {
                findViewById<AppCompatTextView>(R.id.fb_no).visibility = View.VISIBLE
                findViewById<AppCompatTextView>(R.id.fb_yes).visibility = View.GONE
            }
            "positive" -> {
                // With the negative option gone, the positive option loses its trailing margin so
                // no gap remains.
                findViewById<AppCompatTextView>(R.id.fb_yes).visibility = View.VISIBLE
                (findViewById<AppCompatTextView>(R.id.fb_yes).layoutParams as ViewGroup.MarginLayoutParams).setMargins(0, 0, 0, 0)

                findViewById<AppCompatTextView>(R.id.fb_no).visibility = View.GONE
            }
        }
    }

    override fun setListener(listener: FeedbackListener) {
        this.listener = listener.weakRef()
    }

    override fun clear() {
        isEnabled = true
        listener?.clear()
        // Restores the optionsSpace margin that setFeedback("positive") set to 0.
        findViewById<AppCompatTextView>(R.id.fb_yes).visibility = View.VISIBLE
        (findViewById<AppCompatTextView>(R.id.fb_yes).layoutParams as ViewGroup.MarginLayoutParams).setMargins(0, 0, optionsSpace, 0)

        findViewById<AppCompatTextView>(R.id.fb_no).visibility = View.VISIBLE

        findViewById<AppCompatTextView>(R.id.fb_yes).isSelected = false
        findViewById<AppCompatTextView>(R.id.fb_no).isSelected = false
    }

    val clickListener = OnClickListener {
        // Taps are ignored while disabled, and views without a FeedbackOption tag report nothing.
        if (!isEnabled) return@OnClickListener
        (it?.tag as? FeedbackOption)?.let {
            listener?.get()?.onFeedback(it)
        }
    }

    /**
     * Returns null for unknown types, so setOptions skips those entries.
     */
    protected fun getOptionView(type: String): TextView? {
        return when (type) {
            "positive" -> findViewById<AppCompatTextView>(R.id.fb_yes)
            "negative" -> findViewById<AppCompatTextView>(R.id.fb_no)
            else -> null
        }
    }

    override fun setLabel(label: String) {
    }

    override fun setStyleConfig(styleConfig: StyleConfig) {
    }
}
