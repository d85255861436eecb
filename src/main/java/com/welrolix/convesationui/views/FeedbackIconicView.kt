/*
 * Icon-only feedback row. The label is hidden, and each known option gets an icon background
 * selector plus its FeedbackOption drawable as a left compound drawable.
 */
package com.welrolix.convesationui.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import com.welrolix.convesationui.R
import com.welrolix.convesationui.structure.feedback.FeedbackOption
import com.welrolix.sdkcore.utils.toPx
import kotlin.Pair

class FeedbackIconicView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : FeedbackBaseView(context, attrs, defStyleAttr) {

    init {
        // INVISIBLE keeps the label's space in the row, unlike GONE; the positive option then gets
        // a toPx(10) right margin.
        findViewById<AppCompatTextView>(R.id.fb_label).visibility = View.INVISIBLE

        (findViewById<AppCompatTextView>(R.id.fb_yes).layoutParams as ViewGroup.MarginLayoutParams).setMargins(0, 0, toPx(10), 0)

    }

    override fun setLabel(label: String) {
    }

    override fun setOptions(feedbackOption: List<Pair<String, FeedbackOption>>) {
        // Resets the state of previous use first, which also drops the listener.
        clear()
        feedbackOption.forEach {

            // Any type that reaches here other than "positive" gets the negative selector.
            getOptionView(it.first)?.let { item ->
                item.setBackgroundResource(if (it.first == "positive") R.drawable.fb_pos_icon_back_selector else R.drawable.fb_neg_icon_back_selector)


                // Tag and click listener are set only when the option has a drawable, so an option
                // without one shows a background but reports no clicks.
                it.second.drawable?.let { drawable ->
                    item.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
                    item.tag = it.second
                    item.setOnClickListener(clickListener)
                }
            }
        }
    }
}
