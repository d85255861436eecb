/*
 * Shows a horizontal row with a label and two text buttons for positive and negative feedback.
 * setOptions fills in and wires the buttons. A tap passes the option stored in that button's tag
 * to a weakly held listener. setFeedback locks the row and leaves only the chosen button visible,
 * and clear brings both buttons back and drops the listener. The view's enabled flag is the shared
 * state: taps are ignored while it is false.
 */
package com.welrolix.convesationui.structure.feedback

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import com.welrolix.convesationui.R
import com.welrolix.nanoengine.model.configuration.StyleConfig
import com.welrolix.sdkcore.utils.toPx
import com.welrolix.sdkcore.utils.weakRef
import java.lang.ref.WeakReference

class FeedbackViewDummy @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0):
        LinearLayout(context,attrs,defStyleAttr), FeedbackUIAdapter {

    /**
     * Held weakly, so this view does not keep the listener alive; taps that arrive after it has
     * been collected are dropped.
     */
    var listener: WeakReference<FeedbackListener>? = null

    init {
        View.inflate(context, R.layout.dummy_feedback_layout,this)
        // Layout params can be missing right after construction; they are created here so the
        // margin and gravity below have something to apply to.
        if (layoutParams==null){
            layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        }
        orientation = HORIZONTAL
        (layoutParams as LayoutParams).apply {
            setMargins(0,10.toPx(),0,0)
            gravity = Gravity.END
        }
        weightSum = 1f
        isFocusable = false
        isFocusableInTouchMode = false
        isClickable = true
    }

    private val clickListener = View.OnClickListener{
        // The row is disabled once setFeedback runs, so a second answer cannot be sent until
        // setOptions or clear enables it again.
        if (isEnabled)(it?.tag as? FeedbackOption)?.let { feedbackOption ->
            listener?.get()?.onFeedback(feedbackOption)
        }
    }

    override fun setOptions(feedbackOption: List<Pair<String, FeedbackOption>>) {
        isEnabled = true

        feedbackOption.forEach {
            // Only the keys "positive" and "negative" map to a button; an option with any other
            // key is skipped.
            val actionView = when(it.first){
                "positive" -> findViewById<AppCompatTextView>(R.id.fb_yes)
                "negative" -> findViewById<AppCompatTextView>(R.id.fb_no)
                else -> null
            }

            actionView?.apply {
                (this as? TextView)?.text = it.second.text
                // The tag carries the option to clickListener, which reads it back when the button
                // is tapped.
                tag = it.second
                visibility = View.VISIBLE
                setOnClickListener(clickListener)
            }
        }
    }


    override fun setLabel(label: String) {
        findViewById<AppCompatTextView>(R.id.fb_label).text = label
    }

    override fun setFeedback(feedback: String) {
        // Taps are disabled for any value, but an unknown feedback string leaves both buttons'
        // visibility unchanged.
        isEnabled = false
        when (feedback) {
            "positive" -> {
                findViewById<AppCompatTextView>(R.id.fb_no).visibility = View.GONE
                findViewById<AppCompatTextView>(R.id.fb_yes).visibility = View.VISIBLE
            }

            "negative" ->{
                findViewById<AppCompatTextView>(R.id.fb_yes).visibility = View.GONE
                findViewById<AppCompatTextView>(R.id.fb_no).visibility = View.VISIBLE}
            else -> {}
        }
    }

    override fun setListener(listener: FeedbackListener) {
        this.listener = listener.weakRef()
    }

    override fun clear() {
        isEnabled = true
        findViewById<AppCompatTextView>(R.id.fb_no).visibility = View.VISIBLE
        findViewById<AppCompatTextView>(R.id.fb_yes).visibility = View.VISIBLE
        // Drops the listener so a recycled row cannot report to an earlier element; setListener
        // must be called again before taps are reported.
        listener?.clear()
    }

    override fun setStyleConfig(styleConfig: StyleConfig) {

    }

}
