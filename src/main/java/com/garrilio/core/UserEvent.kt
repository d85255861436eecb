/*
 * Defines the "user_action" event, whose action string names what the user did, with optional data
 * and a postEvent callback passed on to Event. The companion lists the action names.
 */
package com.garrilio.core

import com.welrolix.sdkcore.utils.Event

open class UserEvent
@JvmOverloads constructor(val action: String, data: Any? = null, postEvent: (()->Unit)? = null): Event(EventType, data, postEvent) {

    companion object {
        private const val EventType: String = "user_action"

        const val ActionSpeechRequest = "speech_request"
        const val ActionSpeechStart = "speech_start"
        const val ActionSpeechEnd = "speech_end"
        const val ActionLinkedArticle = "linked_article"
        const val ActionArticle = "open_article"
        const val ActionFeedback = "feedback"
        const val ActionLink = "link_clicked"
        const val ActionPhone = "phone_number_clicked"
        const val ActionOptionSelection = "option_selection"
        const val QuickOptionSelection = "quick_option_selection"
        /**
         * These last values mix camelCase into the otherwise snake_case set, so comparisons must
         * use the exact strings shown.
         */
        const val ActionTyping = "userTyping"
        const val ActionInputStart = "inputStart"
        const val ActionInputEnd = "inputEnd"
        const val ActionFileUpload = "file_upload"
        const val ActionEndChat = "endChat"

        /**
         * Source-only marker for parameters and constructors that take one of these action
         * constants; it is dropped at compile time and enforces nothing by itself.
         */
        @Target(AnnotationTarget.VALUE_PARAMETER, AnnotationTarget.CONSTRUCTOR)
        @Retention(AnnotationRetention.SOURCE)
        annotation class Actions
    }

}
