/*
 * Unavailability form wrapper holding the optional reason chat cannot start. With a form it
 * resolves intro, close, email placeholder, required, emailed and validation strings plus each
 * field's keys; without one every lookup returns its key. Only keys listed in brandingKeys reach
 * strings.
 */
package com.garrilio.bold.boldchat.core

import android.content.Context
import com.garrilio.bold.boldchat.visitor.api.Form
import com.garrilio.core.UnavailableReason
import kotlin.annotation.AnnotationRetention

class   UnavailabilityData(val unavailableReason: UnavailableReason?,
                           chatForm: Form? = null,
                           brandingMap: Map<String, String> = mapOf(),
                           context: Context? = null) :
    FormData(chatForm, brandingMap, context) {

    companion object {
        const val TAG_UnavailabilityData = "UnavailabilityData"

        /**
         * The keys from Unsecure through QueueFull are not added to brandingKeys, so getString on
         * any of them returns the key itself and logs a warning.
         */
        const val Unsecure  = "api#unsecure#message"
        const val Disconnected  = "api#chat#disconnected"
        const val Close  = "api#chat#close"
        const val Unknown  = "api#unavailable#unavailable"
        const val NoOperators  = "api#unavailable#no_operators"
        const val ReachedLimit  = "api#unavailable#unavailable_limit"
        const val OutsideHours  = "api#unavailable#unavailable_hours_operators"
        const val UserBlocked  = "api#unavailable#unavailable_blocked"
        const val QueueFull   = "api#unavailable#unavailable_max_queue"

        const val EmailPlaceholder  = "api#email_unavailable#placeholder"

        /**
         * Same value as PreChatData.Required, so both forms share one branding entry.
         */
        const val Required   = "api#prechat#required"

        const val EmailedTo  = "api#unavailable#emailed"

        const val InvalidInput  ="api#input#error"
        const val InvalidEmail  = "api#email#error"
        const val InvalidPhoneNumber  = "api#phone#error"

        const val IntroMessage  = "api#unavailable#intro"

        @Retention(AnnotationRetention.SOURCE)
        annotation class UnavailabilityString
    }

    override val introMessage: String
        get() = getString(IntroMessage)

    override val submitButton: String
        get() = getString(Close)

    override val formType: String
        get() = "UnavailabilityForm"

    init {
        chatForm?.also {

            // At this point introMessage and submitButton return their keys, IntroMessage and
            // Close, because strings is still empty; the getters being declared above init does
            // not change that.
            brandingKeys = arrayListOf(introMessage, submitButton,
                EmailPlaceholder,Required ,EmailedTo, InvalidEmail, InvalidInput, InvalidPhoneNumber)

            fetchFields()
        }
    }

}
