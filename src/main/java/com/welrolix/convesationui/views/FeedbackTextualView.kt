/*
 * Text feedback row with a visible label. XML text attributes style the positive option, and each
 * option shows its FeedbackOption text. On top of the base selection, the selected option's text
 * turns white.
 */
package com.welrolix.convesationui.views

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.welrolix.convesationui.R
import com.welrolix.convesationui.structure.feedback.FeedbackOption
import com.welrolix.convesationui.structure.setStyleConfig
import com.welrolix.nanoengine.model.configuration.StyleConfig
import com.welrolix.sdkcore.utils.getDp
import kotlin.Pair

class FeedbackTextualView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : FeedbackBaseView(context, attrs, defStyleAttr) {

    init {
        findViewById<AppCompatTextView>(R.id.fb_label).visibility = View.VISIBLE

        // Attributes are applied only when the view is inflated with an attribute set.
        attrs?.let {
            applyAttributes(context, it)
        }
    }

    fun applyAttributes(context: Context, attrs: AttributeSet?) {

        context.obtainStyledAttributes(attrs, R.styleable.FeedbackBaseView, 0,0).let { ta ->

            try {
                // Loads the font from assets under fonts/, using the attribute string as the file
                // name.
                val typeface = ta.getString(R.styleable.FeedbackBaseView_android_typeface)?.let { Typeface.createFromAsset(this.context.assets, "fonts/$it") }

                // -1 marks an unset size and is kept as -1; any other size is converted with
                // getDp.
                val textSize = ta.getDimensionPixelSize(R.styleable.FeedbackBaseView_android_textSize, -1).let { if (it != -1) it.getDp() else it }
                val textColor = ta.getInt(R.styleable.FeedbackBaseView_android_textColor, -666)

                // Only the positive option receives this style.
                findViewById<AppCompatTextView>(R.id.fb_yes).setStyleConfig(StyleConfig(textSize, textColor, typeface))

            } catch (e: Exception) {
            } finally {
                // Recycling in finally releases the TypedArray even when loading the font throws.
                ta.recycle()
            }
        }
    }

    override fun setLabel(label: String) {
        findViewById<AppCompatTextView>(R.id.fb_label).text = label
    }

    override fun setOptions(feedbackOption: List<Pair<String, FeedbackOption>>) {
        clear()
        feedbackOption.forEach {

            getOptionView(it.first)?.let { item ->
                item.setBackgroundResource(if (it.first == "positive") R.drawable.fb_pos_text_back_selector else R.drawable.fb_neg_text_back_selector)
                // Each refill resets the text colour, which also undoes the white set by
                // onSelected.
                item.setTextColor(item.context.resources.getColor(R.color.incoming_text))

                item.text = it.second.text

                item.tag = it.second
                item.setOnClickListener(clickListener)
            }
        }
    }

    override fun onSelected(type: String) {
        super.onSelected(type)

        // Only the selected option turns white; an unknown type changes nothing.
        getOptionView(type)?.setTextColor(Color.WHITE)
    }
}
