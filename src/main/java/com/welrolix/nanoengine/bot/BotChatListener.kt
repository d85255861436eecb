package com.welrolix.nanoengine.bot

import com.welrolix.nanoengine.model.conversation.statement.StatementResponse
import com.welrolix.sdkcore.utils.NRError

/**
 * Observes the bot conversation: a new conversation id, the bot's answers and errors.
 */
interface BotChatListener {
    fun conversationIdUpdated(conversationId: String)
    fun onResponse(response: StatementResponse) {}
    fun onError(error: NRError) {}
}
