/*
 * A header row that inflates its own layout, looks up the heading TextView when children are
 * added, and styles that heading from formConfiguration when it is attached to a window.
 * formConfiguration has to be set before attachment to have any effect. isRequired has to be set
 * before setText, because the "* " prefix is added only when the text is set.
 */
package com.welrolix.convesationui.bold.ui.boldFormComponents

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.Editable
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.LinearLayout
import android.widget.TextView
import com.welrolix.convesationui.R
import com.welrolix.convesationui.bold.ui.FormConfiguration

class HeaderView(context: Context) : LinearLayout(context) {

    var formConfiguration: FormConfiguration? = null
    private var header: TextView? = null
    var isRequired = false

    init {
        // Keeps any layout params a caller has already set and falls back to full width with
        // wrapped height.
        if (layoutParams == null)
            layoutParams = LayoutParams(MATCH_PARENT, WRAP_CONTENT)
        // Inflating into this view adds children, which triggers onViewAdded and fills in header.
        inflate(context, R.layout.form_header_cmp, this)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        header?.let {

            formConfiguration?.fieldMainTextStyle?.also { textStyle ->
                textStyle.color?.apply { it.setTextColor(this) }
                textStyle.font?.apply { it.typeface = this }
                textStyle.size?.also {  size -> it.textSize = size.toFloat() }
            }
            it.invalidate()
        }
    }

    override fun onViewAdded(child: View?) {
        super.onViewAdded(child)
        header = findViewById(R.id.bc_form_additional_heading)
    }

    fun setText(titleText: Editable) {
        setText(titleText.toString())
    }

    fun setText(titleText: String) {
        header?.text = if (isRequired) "* $titleText" else titleText
    }

    /**
     * Reports the heading's background instead of this layout's, and null before the heading is
     * found.
     */
    override fun getBackground(): Drawable? {
        return header?.background
    }

    /**
     * The error is shown on the heading TextView; it does nothing if the heading has not been
     * found.
     */
    fun setError(errorText: String) {
        header?.let {
            it.error = errorText
        }
    }
}
