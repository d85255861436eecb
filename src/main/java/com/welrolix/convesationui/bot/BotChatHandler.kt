/*
 * Adapts a BotChat session to the shared chat-handler contract. Outgoing statements go through
 * post, which cancels pending feedback, records them in a StatementTrace and forwards them to
 * BotChat. BotChat's callbacks arrive at an internal listener, which traces each response, feeds
 * it to FeedbackHandler and relays it to the UI listener as a message or error event. The trace
 * keeps the starting statement and the latest article id, and both can be read back through
 * tracedStatement and tracedArticleId. Feedback responses are posted only while BotChat has a
 * session, and pausing cancels any feedback still pending. Server helper calls wrap their
 * completions in ResponseCompletion, which rewrites errors with a call-specific code.
 */
package com.welrolix.convesationui.bot

import android.util.Log
import com.garrilio.core.AccountEvent
import com.garrilio.core.ErrorEvent
import com.garrilio.core.MessageEvent
import com.garrilio.core.StatusEvent
import com.welrolix.convesationui.structure.UiConfigurations
import com.welrolix.convesationui.structure.handlers.BaseChatHandler
import com.welrolix.nanoengine.AccountInfo
import com.welrolix.nanoengine.bot.BotAccount
import com.welrolix.nanoengine.bot.BotChat
import com.welrolix.nanoengine.bot.BotChatListener
import com.welrolix.nanoengine.model.ArticleResponse
import com.welrolix.nanoengine.model.ChannelsList
import com.welrolix.nanoengine.model.configuration.ChatConfigurationProvider
import com.welrolix.nanoengine.model.configuration.FeedbackFtr
import com.welrolix.nanoengine.model.conversation.statement.ArticleRequest
import com.welrolix.nanoengine.model.conversation.statement.OnStatementResponse
import com.welrolix.nanoengine.model.conversation.statement.StatementFactory
import com.welrolix.nanoengine.model.conversation.statement.StatementRequest
import com.welrolix.nanoengine.model.conversation.statement.StatementResponse
import com.welrolix.nanoengine.nonbot.EntitiesProvider
import com.welrolix.sdkcore.model.ChatStatement
import com.welrolix.sdkcore.model.EventTracker
import com.welrolix.sdkcore.model.setScope
import com.welrolix.sdkcore.model.StatementScope
import com.welrolix.sdkcore.utils.Completion
import com.welrolix.sdkcore.utils.DataStructure
import com.welrolix.sdkcore.utils.Event
import com.welrolix.sdkcore.utils.EventListener
import com.welrolix.sdkcore.utils.NRError
import com.welrolix.sdkcore.utils.network.OnDataResponse
import com.welrolix.sdkcore.utils.network.Response
import java.lang.reflect.Type

class BotChatHandler(account:BotAccount):BaseChatHandler() {

    companion object {
        const val TAG_BotChatHandler = "BotChatHandler"
    }

    /**
     * Falls back to the tracker held by BotChat when none was set here, so setting null restores
     * that fallback.
     */
    override var eventTracker: EventTracker? = null
        get() = field ?: this.botChat.botEventTrackerHandler as EventTracker?
        set(value) {
            field = value
        }

    /**
     * Set by onPause and cleared by onResume; while it is true, isActive reports false.
     */
    private var paused: Boolean = false

    private val feedbackHandler: FeedbackHandler
    private val internalListener: BotChatListener

    /**
     * Created from the constructor account and holds the session and all server traffic; the
     * account property reads back from it.
     */
    internal var botChat:BotChat = BotChat(account)

    /**
     * Shared by post and the response listener, so outgoing and incoming statements land in one
     * trace.
     */
    private var statementTrace : StatementTrace = StatementTrace()

    init {
        feedbackHandler = FeedbackHandler().apply {
            // A feedback response is posted only when BotChat has a session, and otherwise it is
            // dropped; onPost cancels other pending feedback before sending it.
            requestFeedbackResponse = { onResponse ->
                botChat.takeIf { it.hasSession }?.run {
                    onPost { createFeedbackResponse(onResponse) }
                }
            }
            // Events from the feedback handler are routed to this handler's handleEvent.
            setListener(this@BotChatHandler)
        }

        internalListener = object : BotChatListener{
            // A new conversation id marks the chat as started, so the UI receives a started state
            // and then the account event.
            override fun conversationIdUpdated(conversationId: String) {
                passStateEvent("started")
                passEvent(AccountEvent(botChat.account))
            }

            override fun onResponse(response: StatementResponse) {
                // An empty response, or one with an error, stops here and is never traced or given
                // to feedback; an empty response with no error of its own gets a statement_error
                // that carries the original request.
                if (response.isEmpty() || response.error !=null) {
                    val error = response.error?: NRError("statement_error","empty_response_error", response.statementRequest)
                    listener?.handleEvent("error", event = ErrorEvent(error))
                    return
                }

                // An article id of 0 means the response has no article, so the traced id is left
                // unchanged.
                response.articleId.takeIf { it != 0L }?.let{ statementTrace.traceArticleId(it) }

                // A non-blank statement that differs from the current starting statement begins a
                // new trace, seeded with the request that produced this response when that request
                // is present.
                response.statement.takeIf{ !it.isNullOrBlank() && it != statementTrace.getStartingStatement() }?.apply {
                    statementTrace.startTrace()
                    response.statementRequest?.let {  statementTrace.addTrace(it) }
                }

                // Added after any restart, so in a new trace the response follows its request.
                statementTrace.addTrace(response)
                feedbackHandler.onResponse(response)

                // The response is tagged with this handler's scope before it reaches the UI.
                listener?.handleEvent("message", MessageEvent(response.setScope(scope)))
            }

            override fun onError(error: NRError) {
                listener?.handleEvent("error", ErrorEvent(error))
            }
        }

        // Attached once both feedbackHandler and internalListener exist.
        botChat.setBotChatListener(internalListener)
    }

    val account: BotAccount
        get() = this.botChat.account

    /**
     * Stored on BotChat; every assignment, including null or the same value, reapplies the
     * feedback configuration through onConfigurationUpdate.
     */
    var configurationProvider: ChatConfigurationProvider?
        get() = this.botChat.configurationProvider
        set(configProvider) {
            this.botChat.configurationProvider = configProvider
            onConfigurationUpdate()
        }

    /**
     * True only after startChat, while not paused and while BotChat holds a session; endChat alone
     * makes it false.
     */
    override val isActive: Boolean
        get() = !paused && chatStarted && botChat.hasSession

    val tracedArticleId: Long
        get() = statementTrace.tracedArticleId

    val tracedStatement: String?
        get() = statementTrace.getStartingStatement()

    // region ChatHandler Interfaces
    override fun startChat(accountInfo: AccountInfo?) {

        // Marks the chat as started before BotChat opens a conversation; the started state event
        // comes later, from conversationIdUpdated.
        chatStarted = true
        botChat.initConversation()

    }

    override fun endChat(forceClose: Boolean) {

        // Only flags the chat as ended and notifies listeners; the BotChat session is released by
        // destruct.
        chatStarted = false
        passStateEvent("ended")
    }

    override fun destruct() {
        // Base cleanup runs first, then the feedback handler and BotChat are torn down.
        super.destruct()

        Log.d(TAG_BotChatHandler, ":destruct")
        feedbackHandler.destruct()
        botChat.destruct()
    }

    override fun onPause() {
        super.onPause()

        paused = true
        // Pending feedback requests are dropped on pause and are not restored on resume.
        feedbackHandler.cancel()
    }

    override fun onResume() {
        super.onResume()
        paused = false
    }

    override val scope: StatementScope
        get() = StatementScope.NanoBotScope

    override fun handleEvent(name: String, event: Event) {
        // Message events go straight to the UI listener and skip the base handler; any other name
        // falls through to the base handler.
        when (name){
            "message" -> {
                listener?.handleEvent("message", event)
            }
            else -> super.handleEvent(name, event)
        }
    }

    /**
     * Reports an article event of the given type
     *
     * @param reportType the report type
     * @param articleId the article id
     * @param statement the statement related to the report
     */
    fun report(reportType : String, articleId: Long, apiName: String?, statement: String?){
        botChat.report(reportType, articleId, apiName, statement)
    }

    /**
     * request the article from server by the specified articleId
     *
     * @param articleId the article id to load
     * @param completion completion callback to handle the server response
     */
    fun getArticle(articleId: Long, completion: Completion<DataStructure<ArticleResponse>>){
        // Errors are reported with the code article_error, and the class passed in is what
        // ResponseCompletion returns from getType.
        botChat.getArticle(articleId, ResponseCompletion("article_error", ArticleResponse::class.java, completion))
    }

    /**
     * request articleChannels by articleId
     *
     * @param articleId the article which the callback will return channels for it
     * @param forPositiveFeedback boolean flag to mark if the request is for positive feedback
     * @param completion completion callback to handle the server response
     */
    fun getArticleChannels(articleId: Long, forPositiveFeedback: Boolean, completion: Completion<DataStructure<ChannelsList>>){
        botChat.getArticleChannels(articleId, forPositiveFeedback, ResponseCompletion("article_error", ChannelsList::class.java, completion))
    }

    /**
     * Submit feedback of the user feedback
     *
     * @param articleId the article id of the feedback
     * @param feedbackAction the feedback action
     * @param feedback an additional information about the feedback
     * @param completion completion callback to handle the server response
     */
    fun submitFeedback(articleId: String, feedbackAction: String?, feedback: String?, completion: Completion<DataStructure<Boolean>>?){
        // Feedback errors use the code feedback_error; when completion is null, the result is
        // discarded.
        botChat.postFeedback(articleId, feedbackAction, feedback, ResponseCompletion("feedback_error", Boolean::class.java, completion))
    }

    /**
     * Cancel pending feedback requests before executing the post function
     *
     * @param postFun post function to execute - statement post / article data post.
     */
    internal fun onPost(postFun: () -> Unit){
        // The cancel runs before postFun, so any feedback request still pending is dropped before
        // the new post goes out.
        feedbackHandler.cancel()
        postFun()
    }

    /**
     * posts the specified request to the server, the specified callback handles the response
     *
     * @param request the request to send to the server
     * @param callback to handle server response
     */
    fun <T> postRequest(request: StatementRequest, callback: OnDataResponse<T>? = null){
        // Callbacks that implement OnStatementResponse go through postStatement; any other
        // callback, or a null one, uses the generic postRequest.
        if (callback is OnStatementResponse) {
            botChat.postStatement(request, callback)

        } else botChat.postRequest(request, callback)
    }

    override fun post(message: ChatStatement) {
        // Feedback still pending for the previous answer is cancelled as soon as the user posts.
        feedbackHandler.cancel()

        // An article request moves the traced article id to the requested article before the
        // message itself is traced.
        if (message is ArticleRequest)
            statementTrace.traceArticleId(message.articleId)

        statementTrace.addTrace(message)

        val requestId = botChat.postStatement(StatementFactory.create(message).setScope(scope))
        // StatusEvent pairs the message timestamp with the request id returned by BotChat.
        listener?.handleEvent("statement_status",  StatusEvent(message.timestamp, requestId))
    }

    override fun setListener(listener: EventListener?) {
        this.listener(listener)
    }

    // endregion

    override fun isEnabled(featureName: String): Boolean {

        // The default comes from UiConfigurations; when a provider is present, it decides and uses
        // that default as its fallback.
        val defaultEnabled = UiConfigurations.FeaturesDefaults.isEnabled(featureName)

        val provider = configurationProvider
        return if (provider != null){
            provider.isEnabled(featureName, defaultEnabled)
        } else defaultEnabled
    }

    fun setEntitiesProvider(provider: EntitiesProvider?){
        botChat.setEntitiesProvider(provider)
    }

    fun updateArticleId(articleId: Long){
        // Overrides the traced article id directly, without starting a new trace.
        statementTrace.tracedArticleId = articleId
    }

    fun registerFeedback(articleId: Long, feedbackType: String){
        // FeedbackHandler stores the registration, and getRegisteredFeedback looks it up by the
        // same article id.
        feedbackHandler.registerFeedback(articleId, feedbackType)
    }

    fun getRegisteredFeedback(articleId: Long): String?{
        return  feedbackHandler.getRegisteredFeedback(articleId)
    }

    fun getFAQs() = botChat.getFAQs()

    fun getWelcomeArticle(callback: OnStatementResponse){
        botChat.getWelcomeArticle(callback)
    }

    /**
     * Without a provider, or when the provider has no feedback configuration, a default
     * FeedbackFtr supplies the config.
     */
    val feedbackConfig get() = (configurationProvider?.feedbackConfig ?: FeedbackFtr()).feedbackConfig

    /**
     * Applies the current feedback configuration and notifies the bot chat of the configuration update
     */
    fun onConfigurationUpdate() {

        // The handler receives the provider's FeedbackFtr as it is, or null when there is no
        // provider; unlike the feedbackConfig property, no default is substituted.
        feedbackHandler.feedbackConfig = configurationProvider?.feedbackConfig

        botChat.onConfigurationUpdated()
    }

    /**
     * Marks this handler as the bot channel rather than a live agent chat.
     */
    override val isLiveChat = false

    /**
     * Adapts OnDataResponse to a Completion of DataStructure: on success the data is passed
     * through, and each failure becomes a DataStructure with null data and an error coded with
     * erCode.
     */
    inner class ResponseCompletion<T>(val erCode : String, private val clazz: Class<*>, private val completion: Completion<DataStructure<T>>?):
        OnDataResponse<T> {

        /**
         * Mutates the incoming error: its original code moves into reason and erCode replaces it,
         * so a timeout error under getArticle becomes article_error with reason timeout; with no
         * error at all, a new empty_response_error is built.
         */
        private fun getError(error: NRError?) : NRError {
            return error?.let {
                it.reason = it.errorCode
                it.errorCode = erCode
                it

            } ?: NRError(erCode, "empty_response_error", "data is missing from response")
        }

        override fun onError(error: NRError) {
            completion?.onComplete(DataStructure(null, getError(error)))
        }

        override fun onResponse(response: Response<T>) {
            // Success needs data to be present and no error; data that comes with an error counts
            // as a failure, and missing data without an error yields empty_response_error.
            if (response.data != null && response.error == null)
                completion?.onComplete(DataStructure(response.data))

            // the error is already converted here, so it is passed on directly
            else completion?.onComplete(DataStructure(null, getError(response.error)))
        }
        /**
         * Returns the class given at construction and ignores the method's own type parameter.
         */
        override fun <T : Any?> getType(): Type = clazz
    }
}
