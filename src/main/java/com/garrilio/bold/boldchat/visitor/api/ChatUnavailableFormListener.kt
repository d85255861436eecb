package com.garrilio.bold.boldchat.visitor.api

import com.garrilio.core.UnavailableReason

/**
 * Bold ChatHistory callback listener
 */
interface ChatUnavailableFormListener {
    /**
     * A callback for an unavailable form posted to the Chat instance.
     *
     * @param reason The reason for the form
     * @param unavailableForm The form that is posted
     * @param chat The Chat instance relating to this callback
     */
    fun onChatUnavailable(reason: UnavailableReason, unavailableForm: UnavailableForm?, chat: Chat)

    /**
     * A callback for when the unavailable form is submitted, with or without success.
     * When submission wasn't successful the error values will have a value.
     *
     * @param errorStatus If the submission has failed the status of the error is delivered. otherwise `null`
     * @param errorMessage If the submission wasn't successful or not, and there is a value, it's description is present on this param.
     */
    fun onUnavailableSubmissionResult(errorStatus: Int? = null, errorMessage: String? = null)

    /**
     * A callback for when the chat is unavailable.
     *
     * @param reason The reason for the failure. Will not be `null`.
     * @param errorStatus  The status code of the failure or 0 if no error status was returned by the server.
     * @param errorMessage A description of the failure.
     */
    fun onChatUnavailableFailed(reason: UnavailableReason, errorStatus: Int, errorMessage: String)
}
