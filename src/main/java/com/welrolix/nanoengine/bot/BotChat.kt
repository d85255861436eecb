/*
 * Gives one account a bot conversation by forwarding to the engine of the instance obtained from
 * WelroLix.Instance. Account, session flag, configuration provider and listener are not stored
 * here: they are read from and written to that engine. Statements go through engine.post, while
 * articles, channeling and feedback calls go through engine.api. The constructor sets up the
 * conversation for the account before any of these are used. After that, initConversation either
 * starts a session or reports the existing one.
 */
package com.welrolix.nanoengine.bot

import android.util.Log
import com.welrolix.nanoengine.model.ApprovalResponse
import com.welrolix.nanoengine.model.ArticleResponse
import com.welrolix.nanoengine.model.ChannelsList
import com.welrolix.nanoengine.model.configuration.ChatConfigurationProvider
import com.welrolix.nanoengine.model.conversation.statement.OnStatementResponse
import com.welrolix.nanoengine.model.conversation.statement.PostbackRequest
import com.welrolix.nanoengine.model.conversation.statement.StatementRequest
import com.welrolix.nanoengine.model.conversation.statement.StatementResponse
import com.welrolix.nanoengine.nonbot.EntitiesProvider
import com.welrolix.sdkcore.utils.network.OnDataResponse

open class BotChat(account: BotAccount) {

    /**
     * initializeConversation(account) runs inside apply before instance() is read, so the engine
     * already has this account when the properties below first read it.
     */
    private val welroLix: WelroLix = WelroLix.Instance.apply { initializeConversation(account) }.instance()
    /**
     * Assigning this replaces the account the engine uses for every later request, including
     * getBaseUri in postRequest.
     */
    var account: BotAccount
        get() = welroLix.engine.account
        set(value) { welroLix.engine.account = value }

    /**
     * Decides which branch initConversation takes.
     */
    val hasSession: Boolean
        get() = welroLix.engine.hasSession

    var configurationProvider: ChatConfigurationProvider?
        get() = welroLix.engine.configurationProvider
        set(value) { welroLix.engine.configurationProvider = value }

    /**
     * Handles the event tracking of this chat.
     */
    val botEventTrackerHandler = BotEventTrackerHandler(account.getBaseTrackParams())

    companion object {
        const val TAG_BotChat = "BotChat"
    }

    /**
     * Read from the engine on every access, so a listener set through setBotChatListener takes
     * effect at once; it is null when none is set.
     */
    private val listener: BotChatListener?
        get() = welroLix.engine.botChatListener()

    fun setBotChatListener(listener: BotChatListener?) {
        welroLix.engine.botChatListener(listener)
    }

    fun setEntitiesProvider(provider: EntitiesProvider?) {
        welroLix.engine.entitiesProvider = provider
    }

    /**
     * Without a session, a new conversation is created with the account's entities. With one, no
     * conversation is created and the listener only receives the current conversation id.
     */
    fun initConversation() {
        if (!hasSession)
            welroLix.engine.createConversation(account.accountEntities)
        else
            listener?.conversationIdUpdated(welroLix.engine.conversationId())
    }

    /**
     * Posts a statement to the bot to get an answer for it, it does not need to be a question, main operational function. Results come in the callback given.
     * @param statement The statement request. It can be a question, an article ID or a command.
     * @param callback A callback method to receive the answer from the bot.
     */
    fun postStatement(statement: StatementRequest, callback: OnStatementResponse? = null): Int = (statement as? PostbackRequest)?.run {
        // For a PostbackRequest, the postback value is copied into text before posting. Other
        // requests are posted unchanged; either way the Int from engine.post is returned.
        text = postback
        welroLix.engine.post(statement, callback)
    } ?: welroLix.engine.post(statement, callback)

    fun report(reportType: String, articleId: Long, apiName: String?, statement: String?) {
        welroLix.engine.api.reportChanneling(reportType, articleId, apiName, statement)
    }

    fun getArticle(articleId: Long, completion: OnDataResponse<ArticleResponse>) {
        welroLix.engine.api.getArticle(articleId.toString(), completion)
    }

    fun getArticleChannels(articleId: Long, forPositiveFeedback: Boolean, completion: OnDataResponse<ChannelsList>) {
        welroLix.engine.api.getChanneling(articleId.toString(), forPositiveFeedback, completion)
    }

    fun postFeedback(articleId: String, feedbackAction: String?, feedback: String?, completion: OnDataResponse<Boolean>) {
        welroLix.engine.api.sendArticleFeedback(articleId, feedbackAction, feedback, completion)
    }

    fun postFeedback(completion: OnDataResponse<ApprovalResponse>, articleId: Long, feedbackType: String, requestText: String? = null, feedbackReason: String? = null, userFeedback: String? = null) {
        // A null knowledgeBase is sent as an empty string.
        welroLix.engine.api.postFeedback(account.knowledgeBase
                ?: "", articleId, feedbackType, requestText, feedbackReason, userFeedback, completion)
    }

    fun createFeedbackResponse(completion: OnStatementResponse) {
        welroLix.engine.api.createFeedbackResponse(account.info().id, completion)
    }

    fun <T> postRequest(request: StatementRequest,
                             callback: OnDataResponse<T>? = null) {

        // The request gets the account's base URI and the current conversation id just before
        // sending, so callers need not set them.
        request.baseUri(account.getBaseUri().build())
                .conversationId(welroLix.engine.conversationId())

        welroLix.engine.api.postApi(request, callback)
    }

    fun getFAQs(): StatementResponse? {
        return configurationProvider?.fAQs
    }

    /**
     * The account's welcome message takes precedence over the configuration's welcomeArticleId. If
     * both are null, or the value equals BotAccount.None ("0"), the callback receives an empty
     * StatementResponse and nothing is posted.
     */
    fun getWelcomeArticle(callback: OnStatementResponse) {

        (account.getWelcomeMessage()
                ?: configurationProvider?.welcomeArticleId)
                ?.takeIf { it != BotAccount.None }
                ?.also {
                    // The value is sent as the articleId query parameter, and the answer reaches
                    // the callback through postStatement.
                    postStatement(StatementRequest().apply { appendQuery("articleId", it.toString()) }, callback)
                }
                ?: callback.onResponse(StatementResponse())
    }

    fun destruct() {
        // Only logs; the engine and its listener are left as they are.
        Log.d(TAG_BotChat, ":destruct")
    }

    fun onConfigurationUpdated() {
        // This does nothing while configurationProvider is null, so call it after a provider is
        // set and its configuration changes.
        configurationProvider?.run {
            botEventTrackerHandler.onSamplingLevelChanged(eventTrackingSamplingLevel)
        }
    }
}
