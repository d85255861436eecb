/*
 * Shows a form field as a material text layout around an edit text, with the container passing
 * focus, navigation IDs and errors on to the inner field. Inflating in `init` triggers
 * `onViewAdded`, which fills in any existing value, sets the hint, sets the keyboard type for
 * single-line fields and applies the configured style. `validate()` trims the text, enforces the
 * required rule, then checks email and phone fields against the Android `Patterns` regexes. A
 * failure is shown as the edit text's error through `onError`.
 */
package com.welrolix.convesationui.bold.ui.boldFormComponents

import android.content.Context
import android.text.InputType
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatEditText
import com.google.android.material.textfield.TextInputLayout
import com.garrilio.bold.boldchat.visitor.api.FormField
import com.garrilio.bold.boldchat.visitor.api.FormFieldType
import com.welrolix.convesationui.R
import com.welrolix.convesationui.bold.ui.FormConfiguration
import com.welrolix.sdkcore.utils.getStringResource

class TextInputView(context: Context, formField: FormField,  formConfiguration: FormConfiguration?) : BaseFormComponent(context,formField, formConfiguration) {

    private var data: String? = null

    /**
     * Declared above `init` so that it is already set when inflation calls `onViewAdded`, which
     * installs it; Kotlin runs initializers in declaration order. Focus on the container is passed
     * to the edit text.
     */
    private val myFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
        if(hasFocus) {
            findViewById<AppCompatEditText>(R.id.bc_form_text_field).requestFocus()
        }
    }

    init {
        // Defaults to full width and wrapped height with no margins; `applyConfiguration` later
        // overrides the height when a configuration exists.
        if(layoutParams == null) {
            val layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT)

            this.layoutParams = layoutParams
        }

        LayoutInflater.from(context).inflate(R.layout.form_text_cmp, this)
        id = R.id.text_input_field
        orientation = VERTICAL
        isFocusable = true
        isFocusableInTouchMode = true
    }

    override fun onError(errorType : String){

        // Focus moves to the field first, so the error popup is shown next to the field that
        // failed.
        findViewById<AppCompatEditText>(R.id.bc_form_text_field)?.requestFocus()

        // Only the exact string "requiredField" selects the required message; every other value
        // shows the validation message.
        if(errorType == "requiredField") {
            findViewById<AppCompatEditText>(R.id.bc_form_text_field)?.error = requiredText
        }
        else {
            findViewById<AppCompatEditText>(R.id.bc_form_text_field)?.error = fieldValidationError
        }

    }

    /**
     * A server-supplied `validationError` takes priority; otherwise phone fields get the phone
     * message and all other types get the generic one.
     */
    private val fieldValidationError: String?
        get() = formField.validationError ?: context.getString(if(formField.type == FormFieldType.Phone) R.string.api_phone_error else R.string.api_validation_error)

    override fun getData() : String?{
        return data
    }

    override fun validate(): Boolean {
        data = findViewById<AppCompatEditText>(R.id.bc_form_text_field)?.text.toString().trim()

        // Blank input skips format checks: it fails only when the field is required and passes
        // otherwise.
        if(data.isNullOrBlank()) {
            return when {
                formField.isRequired -> {
                    onError("requiredField")
                    false
                }
                else -> true
            }
        }

        var matches = false

        // When the edit text is absent, `matches` stays false and validation fails.
        if (findViewById<AppCompatEditText>(R.id.bc_form_text_field) != null) {
            // Email and Phone types are pattern-checked; any other type, or a null type, passes.
            matches = formField.type?.let {
                when (it) {
                    FormFieldType.Email -> {
                        Patterns.EMAIL_ADDRESS.matcher(data).matches()
                    }

                    FormFieldType.Phone -> {
                        Patterns.PHONE.matcher(data).matches()
                    }
                    else -> true
                }
            } ?: true
        }

        isValid = matches

        if(!isValid){
            onError("generalError")
        }

        return isValid
    }

    private fun setKeyboardInputType(){
        if(findViewById<AppCompatEditText>(R.id.bc_form_text_field) == null) return
        // Phone fields get the phone keypad, email fields get a text keyboard with the email
        // variation, and everything else gets plain text.
        findViewById<AppCompatEditText>(R.id.bc_form_text_field).inputType = formField.type?.let  {
            when(it){
                FormFieldType.Phone -> InputType.TYPE_CLASS_PHONE

                FormFieldType.Email -> InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                else -> InputType.TYPE_CLASS_TEXT
            }

        } ?: InputType.TYPE_CLASS_TEXT

    }

    /**
     * Lets the caller choose the keyboard action, for example next or done, on the inner edit
     * text.
     */
    fun setImeOptions(options: Int) {
        findViewById<AppCompatEditText>(R.id.bc_form_text_field).imeOptions = options
    }

    private fun applyConfiguration() {
        if (layoutParams == null) {
            val layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT)

            this.layoutParams = layoutParams
        }

        formConfiguration?.run {
            // A configuration fixes the container height to `fieldHeight`, replacing the wrapped
            // height set in `init`.
            layoutParams.height = fieldHeight
            setBackgroundColor(fieldBackground)

            fieldMainTextStyle.size?.let {
                findViewById<AppCompatEditText>(R.id.bc_form_text_field).setTextSize(it.toFloat())
            }

            fieldMainTextStyle.color?.let { findViewById<AppCompatEditText>(R.id.bc_form_text_field).setTextColor(it) }

            fieldMainTextStyle.font?.let {
                findViewById<AppCompatEditText>(R.id.bc_form_text_field).typeface = it

            }
        }
    }

    override fun setNextFocusDownId(nextFocusDownId: Int) {
        super.setNextFocusDownId(nextFocusDownId)
        findViewById<AppCompatEditText>(R.id.bc_form_text_field).nextFocusDownId = nextFocusDownId

    }

    override fun setNextFocusForwardId(nextFocusForwardId: Int) {
        super.setNextFocusForwardId(nextFocusForwardId)
        findViewById<AppCompatEditText>(R.id.bc_form_text_field).nextFocusForwardId = nextFocusForwardId
    }

    /**
     * Both getters report the inner edit text's values, which the matching setters keep in step
     * with the container's.
     */
    override fun getNextFocusForwardId(): Int {
        return findViewById<AppCompatEditText>(R.id.bc_form_text_field).nextFocusForwardId
    }
    override fun getNextFocusDownId(): Int {
        return findViewById<AppCompatEditText>(R.id.bc_form_text_field).nextFocusDownId
    }

    /**
     * Called for each child added, including the one inflated during `init`, so the setup below
     * runs at construction time.
     */
    override fun onViewAdded(fieldLayout: View?) {

        super.setOnFocusChangeListener(myFocusChangeListener)


        // An existing value is restored only when it is non-empty and the layout holds an edit
        // text.
        val text = formField.value?.let {
            if(it.isNotEmpty() && findViewById<TextInputLayout>(R.id.bc_form_text_layout)?.editText != null) it else null
        }

        text?.let {
            findViewById<TextInputLayout>(R.id.bc_form_text_layout).editText?.setText(it)
        }

        findViewById<TextInputLayout>(R.id.bc_form_text_layout)?.run {
            this.hint = fieldLabel
        }


        // Multi-line fields keep the layout's own line and input-type settings.
        if(!formField.isMultiLine) {
            findViewById<AppCompatEditText>(R.id.bc_form_text_field).setSingleLine(true)
            setKeyboardInputType()
        }

        applyConfiguration()

    }


}
