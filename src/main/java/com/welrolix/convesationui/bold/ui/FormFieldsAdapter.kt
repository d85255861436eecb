/*
 * Builds one view per supported form field into a container, chaining keyboard focus from each
 * view to the next. Later it validates those views and writes their data back into the FormField
 * objects. Each view's tag holds its field's index, which links a view to its FormField. The
 * caller sets errorMessage, then calls addFormFields, then setNextFocusForward, and calls
 * validate() when the user submits.
 */
package com.welrolix.convesationui.bold.ui

import android.content.Context
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import androidx.core.view.ViewCompat
import com.garrilio.bold.boldchat.core.FormData
import com.garrilio.bold.boldchat.visitor.api.FormField
import com.garrilio.bold.boldchat.visitor.api.FormFieldType
import com.welrolix.convesationui.bold.ui.boldFormComponents.BaseFormComponent
import com.welrolix.convesationui.bold.ui.boldFormComponents.RatingView
import com.welrolix.convesationui.bold.ui.boldFormComponents.SelectionView
import com.welrolix.convesationui.bold.ui.boldFormComponents.TextInputView
import com.welrolix.sdkcore.utils.children

class FormFieldsAdapter(val context: Context) {

    /**
     * This is the same list as formData.fields, so the values written in validate() land in the
     * FormData's own FormField objects.
     */
    private var formFields: List<FormField>? = null
    private var formFieldsContainer: ViewGroup? = null
    var formConfiguration: FormConfiguration? = null
    var errorMessage: String? = null

    private fun getTextInputView(formField: FormField, formConfiguration: FormConfiguration): BaseFormComponent {
        return TextInputView(context, formField, formConfiguration)
    }

    private fun getSelectionView(formField: FormField, formConfiguration: FormConfiguration): BaseFormComponent {
        return SelectionView(context, formField, formConfiguration)
    }

    private fun getRatingView(formField: FormField, formConfiguration: FormConfiguration): BaseFormComponent {
        return RatingView(context, formField, formConfiguration)
    }

    fun addFormFields(formData: FormData, formFieldsContainer: ViewGroup, formConfiguration: FormConfiguration) {

        this.formFields = formData.fields
        this.formFieldsContainer = formFieldsContainer

        var prevView: BaseFormComponent? = null

        formFields?.forEachIndexed { index, formField ->

            formData.strings[formField.labelBrandingKey]?.let { formField.label = it }
            formData.strings[formField.errorBrandingKey]?.let { formField.validationError = it }

            // Any other field type yields null and gets no view, but index still advances. For
            // example, if field 1 has another type, the views carry tags 0 and 2, which still
            // match list positions.
            val formFieldUI: BaseFormComponent? = when (formField.type) {
                FormFieldType.Text, FormFieldType.Email, FormFieldType.Phone -> getTextInputView(formField, formConfiguration)
                FormFieldType.Select, FormFieldType.Radio -> getSelectionView(formField, formConfiguration)
                FormFieldType.Rating -> getRatingView(formField, formConfiguration)
                else -> null
            }

            formFieldUI?.let { fieldView ->

                errorMessage?.let {
                    fieldView.requiredText = it
                }

                // A generated id is needed so that the previous view's nextFocus links can point
                // at this view.
                fieldView.id = ViewCompat.generateViewId()
                fieldView.tag = index
                // The previous view's down and forward focus move to this view, and a text input's
                // keyboard action becomes Next. The last view gets its links in
                // setNextFocusForward.
                prevView?.apply { nextFocusDownId = fieldView.id
                    nextFocusForwardId = fieldView.id
                    if(this is TextInputView)
                    setImeOptions(EditorInfo.IME_ACTION_NEXT)
                }
                prevView = fieldView
                formFieldsContainer.addView(fieldView)
            }
        }

        formFieldsContainer.invalidate()
    }

    fun setNextFocusForward(id: Int) {
        getLastView()?.apply {
            nextFocusForwardId = id
            nextFocusDownId = id
        }
    }

    private fun getLastView(): View? {
        // This returns null when addFormFields has not run or the container has no children, and
        // then nothing is linked.
        return formFieldsContainer?.children()?.lastOrNull()
    }

    /**
     * The check stops at the first failing field and returns false, but fields before it have
     * already had their values copied. Children that are not FormComponent are skipped, and an
     * empty or unset container gives true.
     */
    fun validate(): Boolean {
        formFieldsContainer?.let {parent ->
            parent.children()?.forEach { view ->
                (view as? FormComponent)?.let { child  ->
                    if(!child.validate())
                        return false
                    else {
                        // The tag is the list index set in addFormFields, so it selects the
                        // matching FormField.
                        val fieldIndex = (child as? View)?.tag as Int
                        formFields?.get(fieldIndex)?.apply { value = child.getData() }
                        Log.d("formData", "formField ${fieldIndex} ,Name ${formFields?.get(fieldIndex)?.label} Data: ${formFields?.get(fieldIndex)?.value}")
                    }
                }
            }
        }
        return true
    }
}
