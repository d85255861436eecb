/*
 * Connects a chat UI to a bot conversation engine by wrapping a BotChatHandler, registering itself
 * as that handler's listener and forwarding lifecycle calls such as start, end, pause, resume and
 * destruct to it. Statements from the input bar, quick options and links go through post, which
 * echoes them into the chat via chatDelegate and then hands them to either the instant-feedback
 * controller or the engine. Engine events come back through handleEvent and are dispatched by name
 * to state, message, error and user-action handlers. Those handlers inject responses, options and
 * FAQs, open articles or web forms, and raise channel events to the listener. Shared state
 * includes chatStarted, an optional feedback controller, and a one-shot onFirstLoad callback that
 * defers the welcome message until the engine reports "started".
 */
package com.welrolix.convesationui.bot

import android.content.Context
import android.net.Uri
import android.text.Html
import android.util.Log

import androidx.lifecycle.Observer

import com.garrilio.core.ErrorEvent
import com.garrilio.core.IncomingElementEvent
import com.garrilio.core.MessageEvent
import com.garrilio.core.StateEvent
import com.garrilio.core.StatusEvent
import com.garrilio.core.UserEvent
import com.welrolix.convesationui.fragments.ArticleFragment
import com.welrolix.convesationui.fragments.ArticleViewModel
import com.welrolix.convesationui.fragments.WebViewFragment
import com.welrolix.convesationui.structure.handlers.BaseChatUIHandler
import com.welrolix.convesationui.structure.providers.AutocompleteBot
import com.welrolix.convesationui.structure.providers.AutocompleteProvider
import com.welrolix.convesationui.structure.providers.BotUiProvider
import com.welrolix.convesationui.views.autocomplete.ChatInputData
import com.welrolix.nanoengine.AccountInfo
import com.welrolix.nanoengine.bot.BotAccount
import com.welrolix.nanoengine.bot.BotEventParams
import com.welrolix.nanoengine.bot.WelrolixAPI
import com.welrolix.nanoengine.model.Channels
import com.welrolix.nanoengine.model.ChatChannel
import com.welrolix.nanoengine.model.NRChannel
import com.welrolix.nanoengine.model.PhoneChannel
import com.welrolix.nanoengine.model.configuration.ChatConfigurationProvider
import com.welrolix.nanoengine.model.configuration.ConfigurationLoaded
import com.welrolix.nanoengine.model.configuration.ConfigurationProvider
import com.welrolix.nanoengine.model.conversation.statement.ArticleMeta
import com.welrolix.nanoengine.model.conversation.statement.ArticleRequest
import com.welrolix.nanoengine.model.conversation.statement.OnStatementResponse
import com.welrolix.nanoengine.model.conversation.statement.OutgoingStatement
import com.welrolix.nanoengine.model.conversation.statement.QuickOption
import com.welrolix.nanoengine.model.conversation.statement.StatementFactory
import com.welrolix.nanoengine.model.conversation.statement.StatementOption
import com.welrolix.nanoengine.model.conversation.statement.StatementRequest
import com.welrolix.nanoengine.model.conversation.statement.StatementResponse
import com.welrolix.nanoengine.nonbot.EntitiesProvider
import com.welrolix.sdkcore.model.ChatStatement
import com.welrolix.sdkcore.model.EventTracker
import com.welrolix.sdkcore.model.StatementScope
import com.welrolix.sdkcore.model.SystemStatement
import com.welrolix.sdkcore.model.setScope
import com.welrolix.sdkcore.utils.DataStructure
import com.welrolix.sdkcore.utils.Event
import com.welrolix.sdkcore.utils.NRError
import com.welrolix.sdkcore.utils.getStringResource
import com.welrolix.sdkcore.utils.runMain
import com.welrolix.sdkcore.utils.network.OnDataResponse
import com.welrolix.sdkcore.utils.network.Response

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * UI-side handler for the bot scope; the account passed in is used to build the engine handler and
 * to apply the user id.
 */
class BotChatUIHandler( context: Context,
                        account: BotAccount) : BaseChatUIHandler(context){


    /**
     * The engine behind this handler; feature flags, configuration, traced article and statement,
     * and every server request go through it.
     */
    private var botChatHandler: BotChatHandler = BotChatHandler(account)

    /**
     * Must be set with setUIProvider before an article is opened, because handleOpenArticle reads
     * it and a lateinit read before assignment throws UninitializedPropertyAccessException.
     */
    private lateinit var uiProvider: BotUiProvider
    /**
     * Stays null while the InstantFeedback feature is off and again after destruct; otherwise it
     * is created once by initInstantFeedbackController.
     */
    private var feedbackUIController: InstantFeedbackController? = null
    /**
     * Holds the welcome-message injection when the chat window loads before the engine is active;
     * the "started" state runs it once and then clears it.
     */
    private var onFirstLoad: (()->Unit)? = null

    /**
     * Property initializers and init blocks run in declaration order, so botChatHandler already
     * exists when this handler registers as its listener.
     */
    init {
        botChatHandler.setListener(this)
        account.applyUserID(context)
    }

    /**
     * Built lazily, on the first inputCmpData call, and then reused by every later ChatInputData.
     */
    private val autocompleteProvider : AutocompleteProvider by lazy { AutocompleteProvider(source = AutocompleteBot(botChatHandler.account)) }

    /**
     * Evaluated on each read, so a configuration update shows up the next time the input data is
     * rebuilt.
     */
    private val autocompleteConfigEnabled : Boolean
        get() = isEnabled("Autocomplete")

    override val isLiveChat: Boolean = false

    override val scope: StatementScope
        get() = StatementScope.NanoBotScope

    override var eventTracker: EventTracker?
        get() = botChatHandler.eventTracker
        set(eventTracker) {
            botChatHandler.eventTracker = eventTracker }

    override val isActive: Boolean
        get() = botChatHandler.isActive

    /**
     * The feedback controller is created before the engine starts, so message events that arrive
     * after the start can already be routed to it. chatStarted is also what lets a network
     * reconnect restart the engine.
     */
    override fun startChat(accountInfo: AccountInfo?) {
        super.startChat(accountInfo)
        chatStarted = true
        initInstantFeedbackController()
        botChatHandler.startChat(null)
    }

    /**
     * Clearing chatStarted stops later network_connection events from restarting the engine.
     */
    override fun endChat(forceClose: Boolean) {
        chatStarted = false
        botChatHandler.endChat()
    }

    /**
     * Sends the first-query event. Example: an account with 2 contexts gives contextsNumber "2".
     * The context count and KB language are left unset when the engine has no value for them.
     */
    private fun trackFirstQuery(from: String) {
        BotEventParams("KEY - First Query to Bot Sent").apply {

            botChatHandler.account.contexts?.size?.toString()?.let {
                contextsNumber = it
            }
            botChatHandler.configurationProvider?.kbLanguageCode?.apply {
                kbLanguage = this
            }

            this.from = from

            trackEvent(this)
        }
    }

    /**
     * Sends a channeling event for the target channel; the chat provider is only attached when one
     * is given, which happens for live-agent chat.
     */
    private  fun trackChannel(to: String, chatProvider: String? = null){

        BotEventParams("KEY - Channeled").apply {
            botChatHandler.configurationProvider?.kbLanguageCode?.apply {
                kbLanguage = this
            }

            if (chatProvider != null){
                this@apply.setChatProvider(chatProvider)
            }

            this.to = to


            trackEvent(this)
        }
    }

    /**
     * Flow: force the bot scope, echo locally, reject blank text, then give the message either to
     * a pending feedback controller or to the engine.
     */
    override fun post(message: ChatStatement) {

        // Every posted statement takes the bot scope, whatever scope it was built with.
        message.setScope(StatementScope.NanoBotScope)

        // System statements are only shown locally and never reach the server.
        when (message) {
            is SystemStatement -> {
                chatDelegate?.apply {
                    // clean previous
                    cleanPrevious()
                    // post message
                    injectSystem(message)
                }
                return
            }
            else -> {
                // article requests are neither injected locally nor tracked as first query
                if (message !is ArticleRequest) {
                    // back up local message
                    chatDelegate?.apply {
                        // clean previous
                        cleanPrevious()
                        // post message
                        injectOutgoing(message)
                    }

                    // validate message text that is not system
                    if (message.text.isBlank()) {
                        // A blank text such as "   " is still echoed but marked with status -1,
                        // and no request is made.
                        updateStatus(message, -1)
                        Log.w(TAG_BotChatUIHandler, "posted message text is empty, request will not be passed to server.")
                        return
                    }
                }
            }
        }

        // A pending feedback controller consumes the message instead of the engine and
        // autocomplete is switched back on. The elvis branch runs only when there is no controller
        // or it is not pending, and in that case any existing controller is stopped before the
        // engine post.
        feedbackUIController?.takeIf { it.isPending() }?.apply {
            submit(message)
            enableAutocomplete()
            return

        } ?: feedbackUIController?.apply{
            stopFeedback(this)
        }

        // Reached by article requests and by non-blank outgoing messages once feedback handling
        // has let them through.
        botChatHandler.post(message)
    }


    /**
     * Adapter handed to the article view model's onPostRequest observer; it casts the callback to
     * a StatementResponse callback before passing the request to the engine.
     */
    private val postRequest: (request: StatementRequest, callback: OnDataResponse<*>) -> Unit = { request: StatementRequest, callback: OnDataResponse<*> ->
        botChatHandler.postRequest(request, callback as OnDataResponse<StatementResponse>)
    }


    /**
     * The controller is cleared and dropped before the engine is destroyed, so no feedback
     * callback keeps referring to a destructed handler.
     */
    override fun destruct() {
        super.destruct()
        Log.d(TAG_BotChatUIHandler,":destruct")
        feedbackUIController?.clear()
        feedbackUIController = null
        botChatHandler.destruct()
    }

    /**
     * Builds a fresh ChatInputData on each call. Uploads and typing monitoring are always off, and
     * sending posts an OutgoingStatement and tracks it as a "typed message" first query.
     */
    private fun inputCmpData( enableInput: Boolean = true): ChatInputData {

        return ChatInputData().apply {

            this.autocompleteProvider = this@BotChatUIHandler.autocompleteProvider
            autocompleteEnabled = autocompleteConfigEnabled

            textInputHint = botChatHandler.configurationProvider?.textInputHint

            voiceEnabled = isEnabled("SpeechRecognition")
            uploadEnabled = false
            onSendInput = {
                post(OutgoingStatement(it.text, scope = this@BotChatUIHandler.scope, source = it.inputSource))
                // track firstQuery event
                trackFirstQuery("typed message")
            }
            typingMonitoringEnabled = false
            inputEnabled = enableInput
        }

    }

    /**
     * Autocomplete ends up on only when both the argument and the Autocomplete feature allow it;
     * for example, enable=true with the feature off gives false. Input itself is always enabled.
     */
    private fun enableAutocomplete(enable: Boolean = true) {
        val chatInputData: ChatInputData = inputCmpData()

        chatInputData.autocompleteEnabled = enable && autocompleteConfigEnabled
        super.enableChatInput(true, chatInputData)
    }

    private fun postArticleRequest(articleId: Long){
        post(ArticleRequest(articleId))
    }

    /**
     * Falls back to the id itself when there is no context or the lookup returns null.
     */
    override fun provide(id: String, vararg formatArgs: String): String {
        return context?.getStringResource(id,*formatArgs) ?: id
    }

    /**
     * Returns this so setup calls can be chained.
     */
    fun setEntitiesProvider(provider: EntitiesProvider?) : BotChatUIHandler {
        botChatHandler.setEntitiesProvider(provider)
        return this
    }

    /**
     * Returns this so setup calls can be chained.
     */
    fun setUIProvider(provider: BotUiProvider) : BotChatUIHandler {
        this.uiProvider = provider
        return this
    }

    /**
     * A provider that is not a ChatConfigurationProvider leaves the engine with a null
     * configuration. The returned listener applies the update once loading completes.
     */
    override fun setConfigurationProvider(provider: ConfigurationProvider): ConfigurationLoaded {

        botChatHandler.configurationProvider = provider as? ChatConfigurationProvider
        return ConfigurationUpdateListener()
    }


    /**
     * Creates the controller only when InstantFeedback is enabled and none exists yet, and wires
     * its requests and feedback storage to the engine. A successful feedback post clears previous
     * elements, and a failure is routed through handleErrorEvent.
     */
    private fun initInstantFeedbackController(){
        if (botChatHandler.isEnabled("InstantFeedback")){
            Log.i(TAG_BotChatUIHandler, "Instantiating feedbackUIController!")
            if (feedbackUIController == null){
                feedbackUIController = InstantFeedbackController(botChatHandler.feedbackConfig, botChatHandler.account).apply {
                    postRequest = { request: StatementRequest, callback: OnDataResponse<*> -> botChatHandler.postRequest(request, callback as OnDataResponse<StatementResponse>) }
                    registerFeedback = { l: Long, feedbackType: String ->
                        botChatHandler.registerFeedback(l, feedbackType)
                    }
                    getRegisteredFeedback = { l: Long ->
                        botChatHandler.getRegisteredFeedback(l)
                    }
                    getChatDelegate = { chatDelegate }
                    onFeedbackResult = { e: NRError? ->
                        val msg = "feedback post".run {
                            if (e == null) {
                                "$this success"
                            } else {
                                "$this failed $e"
                            }
                        }
                        Log.i("feedback", ">> $msg")
                        if (e == null) {
                            cleanPrevious()
                        } else {
                            handleErrorEvent(ErrorEvent(e))
                        }
                    }
                }
            }
        } else {
            Log.i(TAG_BotChatUIHandler, "Instant feedback is disabled")
        }
    }

    /**
     * The report pairs the given type with the article id and statement currently traced by the
     * engine.
     */
    private fun reportChanneling(reportType: String, apiName: String?) {
        botChatHandler.report(reportType, botChatHandler.tracedArticleId, apiName, botChatHandler.tracedStatement)
    }
    
    /**
     * Statuses are keyed by the statement timestamp; this does nothing when the statement or
     * delegate is null. Status -1 marks a failure and 1 marks a received response.
     */
    private fun updateStatus(statement: ChatStatement?, status: Int) {
        statement?.let { chatDelegate?.updateStatus(it.timestamp, status) }
    }


    override fun isEnabled(featureName: String): Boolean {
        return botChatHandler.isEnabled(featureName)
    }

    /**
     * Unknown names are ignored, but the event's postEvent callback still runs after dispatch in
     * every case.
     */
    override fun handleEvent(name: String, event: Event) {
        Log.d(TAG_BotChatUIHandler, "handleEvent: $name")
        when (name){
            "state" -> handleStateEvent(event as StateEvent)
            "message" -> handleMessageEvent(event as MessageEvent)
            "error" -> handleErrorEvent(event as ErrorEvent)
            "user_action" -> handleUserActionEvent(event)
            "data" -> listener?.handleEvent("data",event)
            "statement_status" -> (event as? StatusEvent)?.apply { chatDelegate?.updateStatus(timestamp, status) }
        }
        event.postEvent?.invoke()
    }

    /**
     * For "statement_error" the failed statement is taken either straight from the event data or
     * from the data of a wrapped NRError, and is marked -1 inside runMain. Every error is then
     * forwarded to the listener.
     */
    private fun handleErrorEvent(event: ErrorEvent) {

        event.takeIf { it.code == "statement_error" }?.apply {
            this.runMain {
                ((it.data as? ChatStatement) ?: (it.data as? NRError)?.data as? ChatStatement)?.apply{
                    updateStatus(this, -1)
                }
            }
        }
        listener?.handleEvent("error", event)
    }

    /**
     * Only StatementResponse messages are handled. The originating request is marked delivered,
     * the response is injected, and a high-value push-chat article then opens the first chat
     * channel among its options.
     */
    private fun handleMessageEvent(event: MessageEvent) {

        (event.message as? StatementResponse)?.apply {

            // escalation action 4 marks a push chat article
            val isPushChat = articleMeta?.chatEscalationAction == ArticleMeta.ChatEscalationAction.highValuePushChat

            // Status 1 goes on the request this response answers, matched through its timestamp.
            statementRequest?.let { request ->
                updateStatus(request as ChatStatement, 1)
                Log.i("feedback", "got response with id ${articleId}, ${getTextStart(this)}")
            }

            injectResponse(this)

            // When no chat channel is found for a push-chat article, this only logs.
            if (isPushChat){

                // channel type 3 is the chat channel
                val channel = optionsHandler.findFirstChannel(3)
                if (channel != null) {
                    Log.d("PushChat", "pushchat channel was found. activating chat channel ${channel.name}")
                    handleChannel(channel, this)
                } else {
                    Log.d("PushChat", "No chat channel for high Value PushChat article $articleId")
                }
            }
        }
    }

    /**
     * Order inside the delegate: clear earlier transient elements, show the response, let feedback
     * attach to it when feedbackEnabled is set, then add quick options.
     */
    private fun injectResponse(statementResponse: StatementResponse) {
        chatDelegate?.apply {
            // clean previous
            cleanPrevious()

            statementResponse.apply{

                // post message
                injectIncoming(this)

                // instant-feedback
                if (feedbackEnabled) {
                    feedbackUIController?.handleMessage(this, context)
                }
            }

            injectOptions(statementResponse)
        }

    }

    /**
     * Quick options become a separate element only when the response has no inline options; a
     * response with both kinds injects nothing here.
     */
    private fun injectOptions(statementResponse: StatementResponse){
        if (statementResponse.optionsHandler.hasQuickOptions() && !statementResponse.optionsHandler.hasInlineOptions()){
            val optionsTimeStamp = chatDelegate?.injectOptions(statementResponse.optionsHandler.quickOptions.orEmpty(), statementResponse)
            Log.v("feedback", "options were injected in timestamp $optionsTimeStamp")
        }
    }

    /**
     * "started" also fires the deferred welcome message. "network_connection" with data true
     * restarts the engine only if chat was started and the engine is inactive. Unmatched states go
     * to the listener.
     */
    private fun handleStateEvent(event: StateEvent) {
        when (event.state) {
            "started" -> {
                listener?.handleEvent("state", event)
                // Cleared after running, so the welcome message is injected at most once per
                // deferral.
                this.onFirstLoad?.apply {
                    this()
                    onFirstLoad = null
                }

            }
            "chat_window_loaded" -> onChatUILoaded(event)
            "paused" -> onPause()
            "resumed" -> onResume()
            "network_connection" -> {
                // The event data is cast to Boolean here.
                if (event.data as Boolean){
                    if (chatStarted && !botChatHandler.isActive)
                        botChatHandler.startChat(null)
                }
            }
            else -> listener?.handleEvent("state", event)
        }
    }

    /**
     * While the window reports loaded (true), input is built disabled until injectFAQs re-enables
     * it after the welcome flow; a false or missing value enables input right away. The welcome
     * message is injected now if the engine is active, or deferred to "started".
     */
    private fun onChatUILoaded(stateEvent: StateEvent){

        val chatLoaded = (stateEvent.data as? Boolean) == true

        enableChatInput(cmpData = inputCmpData(!chatLoaded))

        if (chatLoaded){
            if (botChatHandler.isActive) injectWelcomeMessage()
            else onFirstLoad = this::injectWelcomeMessage
        }
    }

    /**
     * Input stays visible and enabled, but sending, voice and autocomplete are switched off until
     * onResume rebuilds the data.
     */
    override fun onPause() {
        Log.d(TAG_BotChatUIHandler,"Bot handler is paused")
        botChatHandler.onPause()

        val data = inputCmpData()
        data.autocompleteEnabled = false
        data.onSendInput = null
        data.voiceEnabled = false

        super.enableChatInput(true, data)
    }

    /**
     * Rebuilds the full input data, which restores sending, voice and the configured autocomplete.
     */
    override fun onResume() {
        Log.d(TAG_BotChatUIHandler,"Bot handler resuming")

        botChatHandler.onResume()

        val data = inputCmpData()
        enableChatInput(cmpData = data)
    }

    /**
     * Typing events are only logged. Every other action first stops in-progress feedback unless
     * the action is itself feedback-related.
     */
    private fun handleUserActionEvent(userEvent: Event) {
        when (userEvent) {
            is IncomingElementEvent -> {
                clearInProgressFeedback(userEvent)
                when (userEvent.action) {
                    "open_article" -> handleOpenArticle(userEvent.statement as StatementResponse)
                    "link_clicked" -> handleUserActionLink(userEvent)
                    "quick_option_selection", "option_selection" -> handleUserOptionSelectionAction(userEvent)
                }
            }
            is UserEvent -> {
                if (userEvent.action == "userTyping") {
                    Log.v("userTyping", ">> user typing event : ${userEvent.data}")
                } else {
                    clearInProgressFeedback(userEvent)
                    when (userEvent.action) {
                        "feedback" -> (userEvent.data as? StatementOption)?.apply {
                            handleFeedback(this)
                        }
                        "link_clicked" -> handleUserActionLink(userEvent)
                        "linked_article" -> {
                            // A String id is parsed with toLong, which throws for non-numeric
                            // text. A Long is used as is, and any other type logs an error and
                            // requests article 0.
                            val articleId = when (val linkedArticle = userEvent.data) {
                                is String -> linkedArticle.toLong()
                                is Long -> linkedArticle
                                else -> {
                                    Log.e(TAG_BotChatUIHandler, "article id in userEvent.data has unsupported type")
                                    0L
                                }
                            }
                            postArticleRequest(articleId)
                        }
                        "file_upload" -> listener?.handleEvent(userEvent.type, userEvent)
                    }
                }
            }
        }
    }

    private fun handleUserActionLink(userEvent: Event) {
        Uri.parse(userEvent.data as String)?.apply {
            when {
                scheme == "nanoreplinkid" -> {
                    authority?.let {a ->
                        postArticleRequest(a.toLong())
                    } ?: run { Log.w(TAG_BotChatUIHandler, "got linkedArticle but article id is null") }
                }
                else -> { listener?.handleEvent(userEvent.type, userEvent) }
            }
        }
    }

    /**
     * A "feedback" user action or a quick option of type "feedback_state" keeps the feedback
     * running; any other action stops it.
     */
    private fun clearInProgressFeedback(userEvent: Event) {
        feedbackUIController?.apply {
            val isFeedback: Boolean = (userEvent as? UserEvent)?.action == "feedback"
            val isFeedbackOption: Boolean = (userEvent.data as? QuickOption)?.type == "feedback_state"
            // feedback related actions keep the feedback in progress
            if (!(isFeedbackOption || isFeedback)) {
                stopFeedback(this)
            }
        }
    }

    /**
     * Autocomplete is re-enabled only when stop reports true.
     */
    private fun stopFeedback(feedbackController: InstantFeedbackController) {
        if (feedbackController.stop())
            enableAutocomplete()
    }

    /**
     * Quick options and channels are handled separately; any other data type is ignored.
     */
    private fun handleUserOptionSelectionAction(event: IncomingElementEvent) {
        when (event.data) {
            is QuickOption -> onQuickOptionSelection(event.data as QuickOption, event.statement, event.action)
            is NRChannel -> handleChannel(event.data as NRChannel, event.statement)
        }
    }

    /**
     * Every type except "welcome", including a null type, is tracked as a "quickOption" first
     * query after handling. "welcome" tracks itself as "faq".
     */
    private fun onQuickOptionSelection(quickOption: QuickOption, statement: ChatStatement?, action: String) {

        quickOption.type?.also { type ->
            when (type) {
                "url" -> handleUrlQuickOption(quickOption, action)
                "postback" -> handlePostback(quickOption, statement as StatementResponse)
                "feedback_state" -> (quickOption as? StatementOption)?.apply {
                    handleFeedback(this)
                }
                "welcome" -> {
                    // post quickoption as request message
                    post(OutgoingStatement(quickOption.text))
                    // track first query to bot
                    trackFirstQuery("faq")
                }
                "clickToCall" -> {
                    injectUserAction(quickOption.text)
                    handlePhoneNumber(quickOption.phoneNumber, quickOption.getData("postback"))
                }
            }
        }

        if (quickOption.type != "welcome") {
            trackFirstQuery("quickOption")
        }
    }

    /**
     * Needs a controller, a FeedbackEvent value and a StatementResponse statement, and otherwise
     * does nothing. An "alertPending" event turns autocomplete off until the pending feedback is
     * submitted or stopped.
     */
    private fun handleFeedback(option: StatementOption) {
        feedbackUIController ?: run { return }
        (option.value as? FeedbackEvent)?.let { event ->
            (option.statement as? StatementResponse)?.let { response ->
                Log.d("feedback", "BotChatUIHandler:handleFeedback: passing feedback event for statement ${response.articleId}")
                feedbackUIController!!.handleFeedbackAction(response, event)
                if (event.type == "alertPending") {
                    enableAutocomplete(false)
                }
            }
        }
    }

    /**
     * Previous elements are cleared only for quick-option selections, not inline options. The URL
     * is raised as a link click.
     */
    private fun handleUrlQuickOption(quickOption: QuickOption?, action: String?) {
        if (action == "quick_option_selection") {
            cleanPrevious()
        }
        quickOption?.url?.also {
            // The URL is HTML-decoded (e.g. "&amp;" becomes "&") before it goes out as a link
            // click.
            listener?.handleEvent("user_action", UserEvent("link_clicked",Html.fromHtml(it).toString()))
        }
    }

    /**
     * Tracks and reports the phone channeling, with the postback as the api name, then lets the
     * listener handle the number.
     */
    private fun handlePhoneNumber(phoneNumber: String, postback: String?) {
        trackChannel("Phone")
        reportChanneling("5", postback)
        listener?.handleEvent("user_action", UserEvent("phone_number_clicked", phoneNumber))
    }

    /**
     * A non-blank linkUrl is raised as a link click, and that ends handling only when a listener
     * exists. Otherwise a form API is built for the traced article and statement text and shown in
     * a WebViewFragment, which reports and removes itself on dismiss.
     */
    private fun handleTicketChannel(channel: NRChannel, statement: ChatStatement?) {

        trackChannel("Ticket")

        channel.linkUrl?.takeIf { it.isNotBlank() }?.also{ linkUrl ->
            listener?.apply {
                handleEvent("user_action", UserEvent("link_clicked", linkUrl))
                return
            }
        }
        val apiBuilder = WelrolixAPI.ApiFactory.createFormApi(botChatHandler.account, channel, botChatHandler.tracedArticleId,
                                                             (statement as? StatementResponse)?.statement ?: "")
        WebViewFragment.newInstance(apiBuilder).let {
            it.setListener(object: WebViewFragment.WebFormListener {
                override fun onDismiss(result: String?) {
                    reportChanneling("1", channel.name)
                    chatDelegate?.removeFragment(it)
                }
            })
            chatDelegate?.showFragment(it, true)
        }
    }

    /**
     * The channel text is echoed as a user action only when the channel came from a bot response,
     * then handling is dispatched by channel type. A phone channel without a number does nothing.
     */
    private fun handleChannel(channel: NRChannel, statement: ChatStatement?){

        if (statement is StatementResponse){
            injectUserAction(channel.text)
        }

        // channel types: 1 - ticket, 3 - chat, 5 - phone
        when (channel.getChannelType()){
            Channels.Ticket -> handleTicketChannel(channel, statement)
            Channels.Chat -> handleChatChannel(channel as ChatChannel)
            Channels.PhoneNumber -> (channel as PhoneChannel).phoneNumber?.apply {
                handlePhoneNumber(this, channel.name)
            }
        }
    }

    /**
     * The echo is marked with status 1 at once because it is never sent to the server and so never
     * gets a response.
     */
    private fun injectUserAction(action: String){
        chatDelegate?.apply {
            val statement: ChatStatement = OutgoingStatement(action, scope)
            cleanPrevious()
            injectOutgoing(statement)
            updateStatus(statement.timestamp, 1)
        }
    }

    /**
     * Reports the chat channeling, tracks a live-agent event when a provider is set, and hands the
     * channel to the listener as a "chat" event.
     */
    private fun handleChatChannel(channel: ChatChannel) {
        reportChanneling("3", channel.name)
        channel.chatProvider?.apply {
            trackChannel("LiveAgent", this)
        }
        listener?.handleEvent("chat", Event("chat", channel))
    }

    /**
     * The delegate supplies a pair of a ViewModelProvider and a lifecycle owner. The shared
     * ArticleViewModel gets the response, account, option and feedback providers, and observers
     * are added only when none exist, so reopening articles does not duplicate event or request
     * handling.
     */
    private fun handleOpenArticle(statement: StatementResponse) {
        val viewModelProvider = chatDelegate?.getViewModelProvider()
        val model = viewModelProvider?.first?.get(ArticleViewModel::class.java)
        val lifeCycleOwner = viewModelProvider?.second

        model?.apply {
            articleResponse = statement
            botAccount = botChatHandler.account
            this.optionsUIProvider = uiProvider.optionsUIProvider
            setFeedbackData(feedbackUIController?.getFeedbackElement(statement, context), botChatHandler.feedbackConfig)

            generateFeedbackView = {c, root -> uiProvider.feedbackUIProvider.overrideFactory.create(c, root) }

            lifeCycleOwner?.apply {
                if (!onEvent.hasObservers()){
                    onEvent.observe(this, Observer {
                        it?.apply { handleEvent(type, this) }
                    })
                }

                if (!onPostRequest.hasObservers()){
                    onPostRequest.observe(this, Observer {
                        it?.apply { postRequest(first, second) }
                    })
                }
            }
            chatDelegate?.apply {
                showFragment(ArticleFragment.create(), true,  arrayOf(android.R.anim.fade_in,
                    android.R.anim.fade_out, android.R.anim.fade_in, android.R.anim.fade_out))
            }
        } ?: Log.w("articleFragment", "Data viewmodel is null, article readmore can't be opened!")
    }

    /**
     * Rejected when it has neither a postback nor a channel. When the response has no article id
     * (0) and the option is not an article postback, an option articleId of 0 or more becomes the
     * traced article. A channel takes precedence over posting the option.
     */
    private fun handlePostback(quickOption: QuickOption, statementResponse: StatementResponse) {
        if (quickOption.postback == null && quickOption.nRchannel == null){
            Log.e(TAG_BotChatUIHandler, "handlePostback: postback is invalid and won't be posted.")
            return
        }
        if (quickOption.getData("postback") != "article" && statementResponse.articleId == 0L){
            val articleId = quickOption.articleId
            if (articleId > -1)
                botChatHandler.updateArticleId(articleId)
        }

        quickOption.nRchannel?.apply {
            handleChannel(this, statementResponse)
            return
        }
        post(StatementFactory.create(quickOption))
    }


    /**
     * Fetches the welcome article. A non-empty successful response is injected with its options,
     * and on success or error the FAQs follow, so input is always re-enabled afterwards.
     */
    private fun injectWelcomeMessage() {

        botChatHandler.getWelcomeArticle(object : OnStatementResponse.Defaults(){

            override fun onResponse(response: StatementResponse){
                response.error?.let { onError(it) } ?: run {
                    if (!response.isEmpty()) {
                        chatDelegate?.injectIncoming(response)
                        injectOptions(response)
                    }
                    injectFAQs()
                }
            }

            // Missing data becomes an error, using the response's own error or else a general
            // "Empty response" one.
            override fun onResponse(response: Response<StatementResponse>) {
                response.data?.let { onResponse(it) }
                    ?: onError(response.error?: NRError("general_error", "Empty response") )
            }

            override fun onError(error: NRError){
                Log.e(TAG_BotChatUIHandler, "failed to get welcome article: $error")
                // The description is replaced with the localized failure text before the error
                // goes to the listener.
                error.description = getString("R.string.failed_welcome_article_retrieval")
                listener?.handleEvent("error", ErrorEvent(error))
                injectFAQs()
            }

            fun injectFAQs(){
                // Runs on the main dispatcher after a 1000 ms delay, then injects FAQs if the
                // engine has any and re-enables full input.
                GlobalScope.launch(Dispatchers.Main) {
                    delay(1000)
                    botChatHandler.getFAQs()?.apply faqs@{
                        chatDelegate?.apply {
                            injectIncoming(this@faqs)
                        }
                    }
                    enableChatInput(cmpData = inputCmpData())
                }
            }
        })
    }

    /**
     * On completion the engine refreshes its configuration. The feedback controller is created if
     * missing (when the feature is now enabled), or otherwise given the new feedback
     * configuration.
     */
    inner class ConfigurationUpdateListener: ConfigurationLoaded{

        override fun onComplete(result: DataStructure<Boolean>) {

            botChatHandler.onConfigurationUpdate()

            if (null == feedbackUIController)
                initInstantFeedbackController()
            else feedbackUIController?.apply {
                feedbackConfiguration = botChatHandler.feedbackConfig
            }
        }
    }

    /**
     * Pairs an element timestamp with an optional timestamp for its options element.
     */
    inner class ElementCrumbs(var timestamp: Long){
        var optionsStamp : Long?= null
    }

    companion object {

        /**
         * Log tag used throughout this handler.
         */
        const val TAG_BotChatUIHandler = "BotChatUIHandler"
    }
}
