/*
 * Pre-chat form wrapper; with a form it resolves intro, start-chat, required,
 * department-availability and validation strings plus every field's label, option and error keys.
 * Its three error constants are the ones FormData.fetchFields assigns to fields.
 */
package com.garrilio.bold.boldchat.core

import android.content.Context
import com.garrilio.bold.boldchat.visitor.api.Form
import kotlin.annotation.AnnotationRetention

class PreChatData(chatForm: Form?, brandingMap: Map<String, String>, context: Context? = null) : FormData(chatForm, brandingMap, context) {

    companion object{

        const val TAG_PreChatData = "PreChatData"

        const val IntroMessage     = "api#prechat#intro"
        const val StartChat        = "api#prechat#start"
        const val Required         = "api#prechat#required"
        const val InvalidPhoneNumber    = "api#phone#error"
        const val InvalidInput     ="api#input#error"
        const val InvalidEmail     = "api#email#error"


        const val DepartmentUnavailable = "api#department#unavailable"
        const val DepartmentAvailable = "api#department#available"

        @Retention(AnnotationRetention.SOURCE)
        annotation class PreChatString
    }

    init {


        // Without a form nothing is resolved, so introMessage returns "api#prechat#intro"
        // unchanged.
        chatForm?.also {
            // Read before strings is filled, introMessage and submitButton yield the keys
            // IntroMessage and StartChat, which then get resolved with the rest.
            brandingKeys = arrayListOf(introMessage, submitButton,
                PreChatData.Required,
                PreChatData.DepartmentAvailable,
                PreChatData.DepartmentUnavailable,
                PreChatData.InvalidEmail,
                PreChatData.InvalidPhoneNumber,
                PreChatData.InvalidInput
            )
            fetchFields()
        }
    }

    override val introMessage: String
        get() = getString(IntroMessage)

    override val submitButton: String
        get() = getString(StartChat)

    override val formType: String
        get() = "PreChatForm"


}
