package com.welrolix.nanoengine.model.conversation

/**
 * The bot server's answer to a new conversation: its id.
 */
class CreateConversationResponse {
    var id: String? = null
}
