/*
 * Presents a StatementResponse as an Article. The title comes from statement, the body from text
 * and the id from articleId, and feedback is enabled as the response says. Channels come only from
 * the optional list passed in.
 */
package com.welrolix.convesationui.fragments

import com.welrolix.nanoengine.model.ChannelsList
import com.welrolix.nanoengine.model.conversation.statement.StatementResponse

class ChanneledResponse(private val articleResponse: StatementResponse,
                             private var channelsList: ChannelsList? = null): Article {
    override val title: String?
        get() = articleResponse.statement
    override val body: String
        get() = articleResponse.text
    override val channels: ChannelsList?
        get() = channelsList
    override val id: Long
        get() = articleResponse.articleId
    override val isFeedbackEnabled: Boolean?
        get() = articleResponse.feedbackEnabled

}
