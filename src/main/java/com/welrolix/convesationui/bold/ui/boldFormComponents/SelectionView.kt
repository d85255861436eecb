/*
 * Shows a form field as a spinner of options whose first row is a placeholder, so spinner
 * positions are one higher than option indices. Attaching to a window installs the focus listener
 * and builds the spinner, and any default option is preselected at that point. Each selection
 * records `selectedPosition`, writes the option's value into `formField.value` and hides the
 * error. `validate()` maps `selectedPosition` back to an option and stores its value, which
 * `getData()` then returns.
 */
package com.welrolix.convesationui.bold.ui.boldFormComponents

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.AdapterView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import com.garrilio.bold.boldchat.visitor.api.FormField
import com.garrilio.bold.boldchat.visitor.api.FormFieldOption
import com.welrolix.convesationui.R
import com.welrolix.convesationui.bold.ui.FormConfiguration
import com.welrolix.sdkcore.utils.hideKeyboard

class SelectionView(context: Context, formField: FormField, formConfiguration: FormConfiguration?) : BaseFormComponent(context,formField, formConfiguration){

    companion object{
        /**
         * Offset between option index and spinner position: the option at index 2 is shown at
         * position 3.
         */
        const val OptionsDeltaPosition = 1
    }
    /**
     * Zero means the placeholder row is selected and no option has been chosen.
     */
    private var selectedPosition: Int = 0
    /**
     * Set only by `validate()`, so `getData()` returns the result of the last validation and is
     * null before the first one.
     */
    private var data : String? = null
    /**
     * Stays null until `initSpinner()` runs on attach; while it is null, `validate()` yields null
     * data.
     */
    var options : List<FormFieldOption>? = null

    /**
     * Gaining focus opens the spinner's dropdown, so moving focus onto the field shows the
     * choices.
     */
    private val myFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
        if(hasFocus) {
            findViewById<Spinner>(R.id.bc_form_select_spinner).performClick()
        }
    }

    init {

        // Default parameters are built only when none were supplied: full width, wrapped height,
        // and right and bottom margins taken from an integer resource.
        if(layoutParams == null) {
            val layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            )

            val padding = context.resources.getInteger(R.integer.form_selection_cmp_padding)
            layoutParams.setMargins(0,0,padding, padding)
            this.layoutParams = layoutParams
        }

        LayoutInflater.from(context).inflate(R.layout.form_select_cmp, this)
        id = R.id.selection_field
        orientation = VERTICAL
        // The container must be focusable so focus navigation can land on it and the listener can
        // open the dropdown.
        isFocusable = true
        isFocusableInTouchMode = true

    }

    override fun onError(errorType: String) {
        // `errorType` is ignored, so the required-field text is always shown.
        findViewById<TextView>(R.id.selectionErrorTextView)?.text = requiredText
        findViewById<TextView>(R.id.selectionErrorTextView)?.visibility = VISIBLE

    }

    override fun getData(): String? = data

    override fun validate(): Boolean {
        // Turns the spinner position back into an option: position 2 gives `options[1].value`,
        // while position 0 or null options give null.
        data = options?.let {
            if(selectedPosition > 0) it[selectedPosition-1] else null
        }?.let {
            it.value
        }

        // An optional field is always valid; a required field needs a non-empty value.
        isValid = when {
            formField.isRequired -> !data.isNullOrEmpty()
            else -> true
        }

        if (isValid) {
            findViewById<TextView>(R.id.selectionErrorTextView)?.visibility = GONE
        } else {
            onError("requiredField")
        }

        return isValid
    }

    /**
     * The spinner gets the same target, so keyboard navigation that starts inside it moves on to
     * the next field.
     */
    override fun setNextFocusDownId(nextFocusDownId: Int) {
        super.setNextFocusDownId(nextFocusDownId)
        findViewById<Spinner>(R.id.bc_form_select_spinner).nextFocusDownId = nextFocusDownId

    }

    override fun setNextFocusForwardId(nextFocusForwardId: Int) {
        super.setNextFocusForwardId(nextFocusForwardId)
        findViewById<Spinner>(R.id.bc_form_select_spinner).nextFocusForwardId = nextFocusForwardId
    }

    override fun onWindowFocusChanged(hasWindowFocus: Boolean) {
        super.onWindowFocusChanged(hasWindowFocus)

        // Hiding the keyboard and dropping focus lets the focus listener fire again the next time
        // this field gains focus.
        if(hasWindowFocus) {
            context.hideKeyboard(this)
            clearFocus()
        }
    }
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // The listener goes on the container here and on the spinner in `initSpinner()`, so
        // focusing either one opens the dropdown.
        super.setOnFocusChangeListener(myFocusChangeListener)

        // Runs on every attach, so reattaching rebuilds the adapter and listener and reapplies the
        // default selection.
        initSpinner()
    }

    private fun initSpinner(){
        val label = fieldLabel
        initSelectionLabelView(label)

        val spinner = findViewById<Spinner>(R.id.bc_form_select_spinner)

        spinner.onFocusChangeListener = myFocusChangeListener

        options = formField.options

        // With no options the spinner gets no adapter and no selection listener, so
        // `selectedPosition` stays 0.
        if(options == null) return

        spinner.adapter = SelectAdapter(formField, label, formConfiguration, spinner.context)

        val defaultOption = formField.defaultOption
        // A default found at index 0 selects position 1; a default that `indexOf` cannot find (-1)
        // leaves the placeholder selected.
        if(defaultOption != null){
            val defaultIndex = formField.options.indexOf(defaultOption)
            if(defaultIndex > -1){
                spinner.setSelection(defaultIndex + OptionsDeltaPosition)
            }
        }

        spinner.onItemSelectedListener = object: AdapterView.OnItemSelectedListener{
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Set the value to position

                // Set value as view field.

                selectedPosition = position
                // Selecting the placeholder hides the label and leaves `formField.value`
                // unchanged.
                if(position > 0){
                    formField.value = formField.options[position-1].value // minus 1 because of empty option as default text.
                    findViewById<TextView>(R.id.bc_form_selection_label)?.visibility = VISIBLE
                }else{
                    findViewById<TextView>(R.id.bc_form_selection_label)?.visibility = GONE
                }

                findViewById<TextView>(R.id.selectionErrorTextView)?.visibility = GONE

                // Clearing focus means the next focus event reopens the dropdown.
                clearFocus()
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }
    }

    private fun initSelectionLabelView(label: String) {
        findViewById<TextView>(R.id.bc_form_selection_label)?.run {
            // An empty label leaves the text view untouched; each style attribute is applied only
            // when it is non-null.
            if(label.isNotEmpty()){
                text = label
                formConfiguration?.fieldMainTextStyle?.run {
                    size?.let {
                        setTextSize(it.toFloat())
                    }
                    font?.let {
                        typeface = it
                    }
                    color?.let {
                        setTextColor(it)
                    }
                }

            }else{
                null
            }
        }
    }
}
