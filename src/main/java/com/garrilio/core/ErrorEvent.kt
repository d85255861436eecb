/*
 * Error event that carries a code string and a message, built either directly or from an NRError.
 */
package com.garrilio.core

import com.welrolix.sdkcore.utils.Event
import com.welrolix.sdkcore.utils.NRError

class ErrorEvent @JvmOverloads constructor(var code: String, var message: String?, data: Any? = null, postEvent: (( )-> Unit)? = null) : Event("error", data, postEvent) {

    companion object {
        /**
         * These code values are internal, so only this module can use them.
         */
        internal const val ChatCommunicationError = "communication_with_server_error"
        internal const val LiveChatError = "live_chat_error"
        internal const val ChatStartError = "chat_start_error"
        internal const val InvalidChatMessage = "invalid_chat_message"
        internal const val InvalidContext = "context_not_valid"
    }

    /**
     * Takes the code from the error and uses its reason, or its description if the reason is null,
     * as the message. It passes the error itself as the event data.
     */
    @Suppress("unused")
    @JvmOverloads
    constructor(error: NRError, postEvent: (()-> Unit)? = null): this(error.errorCode, error.reason ?: error.description, error, postEvent)
}
