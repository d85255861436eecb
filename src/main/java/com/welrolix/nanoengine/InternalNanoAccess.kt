package com.welrolix.nanoengine

import com.welrolix.nanoengine.bot.BotAccount
import com.welrolix.nanoengine.model.conversation.statement.OnStatementResponse
import com.welrolix.nanoengine.model.conversation.statement.QuickOption
import com.welrolix.sdkcore.model.StatementPostStatus

/**
 * Both post methods return a StatementPostStatus at once, telling whether the statement was sent.
 * The response or error arrives later through the nullable OnStatementResponse, so passing null
 * drops the response.
 */
internal interface InternalNanoAccess : NanoAccess {

    /**
     * The account whose parameters these requests are posted with.
     */
    val accountParams: BotAccount

    /** used for article id post
     * @param articleId id query to be sent
     * @param onStatementResponse will be called when response\error received
     * @return [StatementPostStatus] will indicate that statement was sent
     * or the error that cause to send the statement to fail
     * @see StatementPostStatus */

    fun postArticleIdRequest(articleId: String, onStatementResponse: OnStatementResponse
    ?): StatementPostStatus

    /** used for post [QuickOption] model
     * @param quickOption to be posted
     * @param onStatementResponse will be called when response\error received
     * @return [StatementPostStatus] will indicate that statement was sent
     * or the error that cause to send the statement to fail
     * @see StatementPostStatus */
    fun postPostbackRequest(quickOption: QuickOption, onStatementResponse: OnStatementResponse
    ?): StatementPostStatus

}
