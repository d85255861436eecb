/*
 * A base LinearLayout for form fields that keeps the FormField and optional configuration, the
 * required-field message, a validity flag and a label helper that marks required fields for
 * subclasses.
 */
package com.welrolix.convesationui.bold.ui.boldFormComponents

import android.content.Context
import android.widget.LinearLayout
import com.garrilio.bold.boldchat.visitor.api.FormField
import com.welrolix.convesationui.bold.ui.FormComponent
import com.welrolix.convesationui.bold.ui.FormConfiguration

/**
 * Abstract form component class defines the contract of any [FormComponent].
 */
abstract class BaseFormComponent(context: Context, val formField: FormField, val formConfiguration: FormConfiguration?) : LinearLayout(context), FormComponent {

    var requiredText: String = "Field is mandatory"
    var isValid = true

    /**
     * A required field labelled "Name" gives "* Name"; a null label gives "" even when the field
     * is required.
     */
    protected val fieldLabel: String
        get() = formField.label?.let {
            if (formField.isRequired)
                "* $it"
            else it
        } ?: ""
}
