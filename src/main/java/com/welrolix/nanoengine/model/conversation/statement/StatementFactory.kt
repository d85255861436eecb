/*
 * Converts between option taps, chat statements and UI chat elements. Quick options become
 * postback requests, statements become sendable requests, and content elements are rebuilt as
 * system, request or response statements.
 */
package com.welrolix.nanoengine.model.conversation.statement

import com.welrolix.nanoengine.chatelement.ContentChatElement
import com.welrolix.nanoengine.chatelement.LocalChatElement
import com.welrolix.nanoengine.chatelement.OptionsChatElement
import com.welrolix.nanoengine.chatelement.SystemChatElement
import com.welrolix.sdkcore.model.ChatStatement
import com.welrolix.sdkcore.model.StatementScope
import com.welrolix.sdkcore.model.SystemStatement

/**
 * StatementFactory is responsible for creating statements, such as {@link StatementRequest}, outgoing {@link QuickOption}.
 */

object StatementFactory {

    @JvmStatic
    fun create(quickOption: QuickOption): StatementRequest {
        // A null postback is sent as an empty string, and the option's kind and text are copied
        // onto the request.
        return PostbackRequest().postback(quickOption.postback?:"").kind(quickOption.kind).statement(quickOption.text)
    }

    @JvmStatic
    fun create(chatStatement: ChatStatement): StatementRequest {
        // An existing `StatementRequest` is returned as the same instance. Any non-outgoing
        // statement is copied by text and timestamp, with a null scope replaced by
        // `StatementScope.UnknownScope`.
        return when (chatStatement) {
            is StatementRequest -> chatStatement
            is OutgoingStatement -> StatementRequest(chatStatement)
            else -> StatementRequest(
                text = chatStatement.text,
                timestamp = chatStatement.timestamp,
                scope = chatStatement.scope ?: StatementScope.UnknownScope
            )
        }
    }

    @JvmStatic
    fun create(chatElement: ContentChatElement): ChatStatement {
        // Elements other than system and local ones are treated as responses.
        return when (chatElement) {
            is SystemChatElement -> SystemStatement(chatElement.content(), chatElement.scope, chatElement.timestamp())
            is LocalChatElement -> StatementRequest(
                text = chatElement.content(),
                timestamp =  chatElement.timestamp(),
                scope = chatElement.scope
            )
            else -> StatementResponse(
                text = chatElement.content(),
                timestamp = chatElement.timestamp(),
                scope = chatElement.scope
            ).apply {
                articleId = chatElement.articleId
                (chatElement as? OptionsChatElement)?.let{
                    feedbackMeta =  it.feedbackMeta
                    optionsHandler = ResponseOptionsHandler()
                            .withPersistentOptions(it.persistentOptions)
                }
            }
        }
    }
}
