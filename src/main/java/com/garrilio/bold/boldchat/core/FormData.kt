/*
 * Base for the pre-chat, post-chat and unavailability form wrappers: holds a Form's fields,
 * gathers branding keys and resolves them to display strings in one pass. The base init runs first
 * and sets fields; each subclass init then fills brandingKeys and calls fetchFields only when a
 * form exists. Without a form strings stays empty, so every getString returns its own key.
 */
package com.garrilio.bold.boldchat.core

import android.content.Context
import android.util.Log
import com.garrilio.bold.boldchat.visitor.api.Form
import com.garrilio.bold.boldchat.visitor.api.FormField
import com.garrilio.bold.boldchat.visitor.api.FormFieldType

abstract class FormData (val chatForm: Form?, private val brandingMap: Map<String, String>, val context: Context? = null) {

    /**
     * Replaced in init by chatForm?.formFields, so null when there is no form or it has no fields.
     */
    var fields: List<FormField>? = mutableListOf()
    var strings:Map<String, String> = mapOf()

    protected var brandingKeys = arrayListOf<String>()

    open val introMessage: String
        get() = ""

    open val submitButton: String
        get() = ""

    abstract val formType: String

    init {
        fields = chatForm?.formFields
    }
    
    protected fun fetchFields() {
        fields?.also { formFields ->
            formFields.forEach { field ->

                field.labelBrandingKey?.also { brandingKeys.add(it) }

                field.options?.forEach { option ->
                    option.nameBrandingKey?.also { brandingKeys.add(it) }
                }

                // Overwrites any error key already on the shared FormField: Email gets the email
                // error key, Phone the phone key, every other type the generic input key.
                field.errorBrandingKey = when (field.type) {
                    FormFieldType.Email -> PreChatData.InvalidEmail
                    FormFieldType.Phone -> PreChatData.InvalidPhoneNumber
                    else -> PreChatData.InvalidInput
                }

                field.errorBrandingKey?.also { brandingKeys.add(it) }
            }
        }
        // Must run after the subclass assigned brandingKeys; keys repeated between the subclass
        // list and the fields end up as single map entries.
        strings = BrandingHandler.fetchBrandedValues(brandingKeys, brandingMap, context)
    }

    fun logFormBrandings() : String {
        // The same text is logged with formType as the tag and returned.
        StringBuilder().append("\n############################################\n")
            .append("\n>>> Form strings: <<<\n\n")
            .append(strings.entries.map { "[key:${it.key}, string:${it.value}]" }.joinToString("\n"))
            .append("\n\n############################################\n").also {

                Log.i(formType, it.toString())
                return it.toString()
            }
    }

    fun getString(id:String) : String {
        // A missing "api#prechat#start" returns "api#prechat#start" itself and logs a warning.
        return strings[id] ?: let {
            Log.w("Branding", "BR>BR>BR> branding string is not available for $id")
            id
        }
    }


}
