/*
 * A form field that collects a star rating next to a title. validate treats a rating of 0 as unset
 * and fails only for required fields, marking the title with the required message. getData returns
 * the rating as text, for example 3.5 stars gives "3.5". Touching the row requests focus, and
 * gaining focus hides the soft keyboard. Each child added during inflation installs the focus
 * listener and applies the label and styling again.
 */
package com.welrolix.convesationui.bold.ui.boldFormComponents

import android.content.Context
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.RatingBar
import android.widget.TextView
import com.garrilio.bold.boldchat.visitor.api.FormField
import com.welrolix.convesationui.R
import com.welrolix.convesationui.bold.ui.FormConfiguration
import com.welrolix.sdkcore.utils.hideKeyboard

class RatingView(context: Context, formField: FormField, formConfiguration: FormConfiguration?) :
    BaseFormComponent(context, formField, formConfiguration) {

    // initialized before the layout is inflated, since onViewAdded uses it
    private val myFocusChangeListener = object: OnFocusChangeListener {

        override fun onFocusChange(v: View?, hasFocus: Boolean) {
            if (hasFocus) {
                // Hides any open soft keyboard, because the rating needs no text input.
                context.hideKeyboard(this@RatingView)
            }
        }
    }

    override fun validate(): Boolean {
        if (formField.isRequired) {
            findViewById<RatingBar>(R.id.bc_form_rating)?.apply {
                // A rating of 0 counts as unset; if the RatingBar is missing, validation passes.
                if (this.rating == 0f) {
                    // onError ignores its argument and always shows requiredText.
                    onError("requiredField")
                    return false
                }
            }
        }
        return true
    }

    override fun onError(errorType: String) {
        findViewById<TextView>(R.id.bc_form_rating_title)?.apply {
            error = requiredText
        }
    }

    /**
     * Null when the RatingBar is missing; 4 stars gives "4.0".
     */
    override fun getData(): String? = findViewById<RatingBar>(R.id.bc_form_rating)?.rating?.toString()

    init {
        if (layoutParams == null)
            layoutParams = LayoutParams(MATCH_PARENT, WRAP_CONTENT)
        inflate(context, R.layout.form_rating_cmp, this)
        // Replaces any id the inflated layout may give, so the field is always found under
        // rating_field.
        id = R.id.rating_field

        orientation = HORIZONTAL

        // Focusable in touch mode, so that the requestFocus call made on touch succeeds and the
        // focus listener runs.
        isFocusable = true
        isFocusableInTouchMode = true
        layoutParams
        gravity = Gravity.CENTER_VERTICAL

        setOnTouchListener(object : OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                requestFocus()
                // Returning false lets the touch carry on to normal handling after focus is
                // requested.
                return false
            }
        })

    }

    /**
     * Called once for every child added during inflation, so the listener and configuration are
     * applied again each time.
     */
    override fun onViewAdded(child: View?) {
        super.setOnFocusChangeListener(myFocusChangeListener)
        applyConfiguration()
    }

    private fun applyConfiguration() {
        findViewById<TextView>(R.id.bc_form_rating_title)?.also { titleView ->

            if (titleView.text.isEmpty()){

                formField.label?.takeIf { it.isNotEmpty() }?.let {
                    titleView.text = it
                }

                titleView.layoutParams
                titleView.gravity = Gravity.CENTER_VERTICAL
            }
        }

        // The RatingBar's layout params are replaced with wrap-content width, full height and end
        // gravity.
        findViewById<RatingBar>(R.id.bc_form_rating)?.also { rating ->
            rating.layoutParams = LayoutParams(WRAP_CONTENT, MATCH_PARENT).apply { gravity = Gravity.END }
        }

        formConfiguration?.also { configuration ->
            layoutParams.height = configuration.fieldHeight
            setBackgroundColor(configuration.fieldBackground)
            // The integer size goes through setTextSize(float), which reads it as sp.
            configuration.fieldMainTextStyle.size?.also { size -> findViewById<TextView>(R.id.bc_form_rating_title).textSize = size.toFloat() }
            configuration.fieldMainTextStyle.color?.also { col -> findViewById<TextView>(R.id.bc_form_rating_title).setTextColor(col) }
            configuration.fieldMainTextStyle.font?.also { font -> findViewById<TextView>(R.id.bc_form_rating_title).typeface = font }
        }
    }
}
