/*
 * Fragment that shows a form described by FormData and reports its outcome to a FormListener.
 * create() sets the data, configuration and weakly held listener. Once the view exists, build()
 * gives the fields to a FormFieldsAdapter and wires the submit button. A press that passes
 * validation calls submit(), which reports onComplete and pops the back stack. When the fragment
 * is removed without a submit, onStop() reports onCancel, then resets the soft-input mode and
 * drops references.
 */
package com.welrolix.convesationui.bold.ui

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.fragment.app.Fragment
import com.garrilio.bold.boldchat.core.FormData
import com.welrolix.convesationui.R
import com.welrolix.nanoengine.model.conversation.SessionInfo
import com.welrolix.sdkcore.utils.TextTagHandler
import com.welrolix.sdkcore.utils.hideKeyboard
import com.welrolix.sdkcore.utils.weakRef
import java.lang.ref.WeakReference

class ChatForm: Fragment(), FormPresenter {

    lateinit var data: FormData
    /**
     * get() may return null once the listener is garbage-collected, so every call goes through ?.;
     * clear() empties the reference on removal.
     */
    var listener: WeakReference<FormListener>? = null
    private var formConfiguration: FormConfiguration? = null

    /**
     * Set by submit() so the onStop() that follows the back-stack pop does not also report
     * onCancel.
     */
    private var isSubmitted = false
    private var visitorInfo: SessionInfo? = null

    companion object {

        /**
         * The fields are set directly on the instance, not through fragment arguments. The default
         * configuration is FormDefaults built from the given context, which may be null.
         */
        @JvmStatic
        fun create(formData: FormData,
                      context: Context?,
                      configuration: FormConfiguration = FormConfiguration.FormDefaults(context),
                      callBack: FormListener? = null): Fragment {

            return ChatForm().apply {
                formConfiguration = configuration
                listener = callBack?.weakRef()
                data = formData
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.bold_form, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // build() must run after inflation because initViews and the button lookup use
        // requireView().
        build()
    }

     override fun build() {

         // A recreated fragment that was not made through create() has nothing to show.
         if (formConfiguration == null || !this::data.isInitialized) {
             // commit() only schedules the removal, so the method returns at once without touching
             // the views.
             fragmentManager?.beginTransaction()?.remove(this)?.commit()
             return
         }

         context?.let { context ->

             FormFieldsAdapter(context).apply {
                 formConfiguration = this@ChatForm.formConfiguration
                 // Requires the fragment to be made through create(), which sets
                 // formConfiguration; checked at the start of build().
                 initViews(this, formConfiguration!!)
                 // The adapter's validate() stops at the first invalid field, and it also copies
                 // each valid field's data into its FormField, so submit() runs only after every
                 // field has passed.
                 requireView().findViewById<AppCompatButton>(R.id.form_submit_button).setOnClickListener {
                     if(validate())
                         submit()
                 }
             }
             // Pan mode keeps the focused field visible while the form is shown; clear() switches
             // back to resize on removal.
             activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
         }
    }

    private fun initViews(formFieldsAdapter: FormFieldsAdapter, formFieldViewProvider: FormConfiguration) {

        requireView().findViewById<TextView>(R.id.form_title).apply {
            // The intro message may carry markup tags and is shown as spanned HTML text.
            text = TextTagHandler.getSpannedHtml(data.introMessage)
        }

        requireView().findViewById<AppCompatButton>(R.id.form_submit_button).apply {
            text = data.submitButton
        }

        requireView().findViewById<AppCompatButton>(R.id.form_submit_button).apply {
            // Focus reaches the button from the last field through setNextFocusForward, and the
            // keyboard is hidden then because the button takes no text.
            setOnFocusChangeListener { v, hasFocus ->
                if (hasFocus)
                    this@ChatForm.context?.let { it.hideKeyboard(v) }
            }
        }

        requireView().findViewById<ScrollView>(R.id.form_fields_scrollview).apply {
            isSmoothScrollingEnabled = true
            isFillViewport = true
        }

        formFieldsAdapter.apply {
            // This must be set before addFormFields, which copies errorMessage into each field
            // view's requiredText; setting it later would not reach the views.
            errorMessage = data.getString("api#prechat#required")
            addFormFields(data, requireView().findViewById<LinearLayout>(R.id.form_fields_container), formFieldViewProvider)
            // This is called after the fields are added because it links the container's last
            // child to the submit button.
            setNextFocusForward(requireView().findViewById<AppCompatButton>(R.id.form_submit_button).id)
        }
    }

    override fun submit() {
        // The flag is set before popBackStack so that onStop() already sees it when the removal
        // happens.
        isSubmitted = true
        listener?.get()?.onComplete(data.chatForm)
        fragmentManager?.popBackStack()

    }

    override fun onStop() {
        // isRemoving separates a real removal from the fragment only going to the background. The
        // data check covers the early removal in build().
        if(isRemoving){
            if(!isSubmitted && this::data.isInitialized)
                listener?.get()?.onCancel(data.formType)
            clear()
        }
        super.onStop()
    }

    private fun clear(){
        activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        listener?.clear()
        visitorInfo = null
        formConfiguration = null
    }
}
