/*
 * Coordinates a chat session around a stack of chat handlers, where the top of the stack receives
 * every forwarded call and event. The nested Builder creates the controller and its conversation
 * fragment, wires the fragment to the controller, fetches configurations and then activates a
 * handler for the given account. Events from handlers and the fragment enter through handleEvent
 * and are routed by name to the event listener, the notification dispatcher or the current
 * handler. State events drive the stack: activation pushes a handler, ended, unavailable or
 * canceled chats pop it, and an emptied stack leads to destruct, which runs at most once.
 * ChatListenersHandler fans recorded chat elements out to registered listeners and keeps the
 * recorder tied to the current handler's scope.
 */
package com.welrolix.convesationui.structure.controller

import android.content.Context
import android.util.Log

import androidx.fragment.app.Fragment

import com.garrilio.core.AccountEvent
import com.garrilio.core.ActionRequestEvent
import com.garrilio.core.ErrorEvent
import com.garrilio.core.FileUploadInfo
import com.garrilio.core.MessageEvent
import com.garrilio.core.NotificationEvent
import com.garrilio.core.OperatorEvent
import com.garrilio.core.StateEvent
import com.garrilio.core.SubmissionResultsEvent
import com.garrilio.core.UnavailableEvent
import com.garrilio.core.UploadEvent
import com.garrilio.core.UploadResult
import com.garrilio.core.UploaderFactory
import com.garrilio.core.UserEvent
import com.welrolix.convesationui.async.AsyncAccount
import com.welrolix.convesationui.async.AsyncChatUIHandler
import com.welrolix.convesationui.bold.BoldChatUIHandler
import com.welrolix.convesationui.bold.model.BoldAccount
import com.welrolix.convesationui.bot.BotChatUIHandler
import com.welrolix.convesationui.fragments.NRConversationFragment
import com.welrolix.convesationui.structure.FormEvent
import com.welrolix.convesationui.structure.NetworkConnectivityHandler
import com.welrolix.convesationui.structure.UiConfigurations
import com.welrolix.convesationui.structure.handlers.AccountInfoProvider
import com.welrolix.convesationui.structure.handlers.ChatHandler
import com.welrolix.convesationui.structure.handlers.ChatUIHandler
import com.welrolix.convesationui.structure.history.ChatElementListener
import com.welrolix.convesationui.structure.history.HistoryCallback
import com.welrolix.convesationui.structure.providers.ChatUIProvider
import com.welrolix.convesationui.structure.providers.ConfigurationsHandler
import com.welrolix.nanoengine.Account
import com.welrolix.nanoengine.AccountInfo
import com.welrolix.nanoengine.NanoAccess
import com.welrolix.nanoengine.bot.BotAccount
import com.welrolix.nanoengine.bot.WelroLix
import com.welrolix.nanoengine.chatelement.StorableChatElement
import com.welrolix.nanoengine.model.ChatChannel
import com.welrolix.nanoengine.model.configuration.ConfigurationLoaded
import com.welrolix.nanoengine.model.configuration.ConversationSettings
import com.welrolix.nanoengine.model.conversation.providerConfig
import com.welrolix.nanoengine.model.conversation.statement.OnStatementResponse
import com.welrolix.nanoengine.model.conversation.statement.StatementRequest
import com.welrolix.nanoengine.nonbot.EntitiesProvider
import com.welrolix.sdkcore.model.ChatStatement
import com.welrolix.sdkcore.model.StatementPostStatus
import com.welrolix.sdkcore.model.StatementScope
import com.welrolix.sdkcore.utils.Completion
import com.welrolix.sdkcore.utils.DataStructure
import com.welrolix.sdkcore.utils.Event
import com.welrolix.sdkcore.utils.EventListener
import com.welrolix.sdkcore.utils.NRError
import com.welrolix.sdkcore.utils.Notifiable
import com.welrolix.sdkcore.utils.Notification
import com.welrolix.sdkcore.utils.NotificationsDispatcher
import com.welrolix.sdkcore.utils.runMain
import com.welrolix.sdkcore.utils.softRef
import com.welrolix.sdkcore.utils.data.DataManager

import java.lang.ref.SoftReference
import java.util.concurrent.atomic.AtomicBoolean

import kotlin.properties.Delegates
import kotlin.properties.ReadWriteProperty

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * ChatController is the management entry point for coordinating the entire chat lifecycle.
 */
class ChatController private constructor(context: Context): ChatHandler, NanoAccess, EventListener, NetworkConnectivityHandler.ConnectivityController {

    /**
     * Replaceable through Builder.chatUIProvider; the fragment gets it in build and bot handlers
     * get its botUiProvider when they are created.
     */
    private var chatUIProvider = ChatUIProvider(context)
    private val configurationsHandler = ConfigurationsHandler()
    /**
     * Filled with whatever setConfigurationProvider returns for the fragment and for activated UI
     * handlers; prepare notifies every entry when the configuration fetch completes.
     */
    internal val configurationUpdateListeners = ArrayList<ConfigurationLoaded>()

    private var chatLoadedListener: ChatLoadedListener? = null
    /**
     * Set when a bot handler is created; getBotNanoAccess exposes it only while that bot handler
     * is on top of the stack.
     */
    private var nanoAccess: NanoAccess? = null
    private val eventsDispatcher = NotificationsDispatcher()
    /**
     * Cache of created handlers keyed by their class name, plus the "ChatHandover" key filled by
     * the Builder; the produce methods return a cached instance instead of building a new one.
     */
    private var handlers = mutableMapOf<String, ChatHandler>()
    private val networkConnectivityHandler = NetworkConnectivityHandler(this)
    /**
     * The last element is the active handler; earlier ones are paused and resume when the handlers
     * above them are popped.
     */
    private var stack = arrayListOf<ChatHandler>()
    /**
     * Holds at most one pending start: a second activation before the window is ready overwrites
     * the first, and the pending start runs once on "chat_window_loaded".
     */
    private var startChatOnReady: (()-> Unit)? = null
    /**
     * An anonymous implementation that relies only on the interface's own members; it supplies the
     * uploader for Bold handlers.
     */
    private var uploaderFactory: UploaderFactory = object : UploaderFactory {}
    /**
     * These soft references keep providers and the context without holding them strongly; the
     * getters below return null once a reference is unset or reclaimed, and each use is null-safe,
     * so the step is skipped instead.
     */
    private var wFormProvider: SoftReference<FormProvider>? = null
    private var wAccountInfoProvider: SoftReference<AccountInfoProvider>? = null
    private var wEntitiesProvider: SoftReference<EntitiesProvider>? = null
    private var wContext: SoftReference<Context>? = context.softRef()
    private var wChatEventListener: SoftReference<ChatEventListener>? = null
    /**
     * Guards destruct so its body runs only once, even when destruct is reached again through a
     * "chat_window_detached" event or popStack.
     */
    private var destructionStarted = AtomicBoolean(false)
    var chatFragment: NRConversationFragment? = null
    /**
     * The recorder keeps elements in a MapElementStorage; assigning it through the observable
     * delegate also registers it as one of the handler's element listeners.
     */
    private val chatListenersHandler = ChatListenersHandler().apply {
        chatRecorder = ChatRecorderImpl().apply {
            Log.v("ChatRecorder", "creating ChatListenersHandler and applying ChatRecorder")
            elementStorage = MapElementStorage()
        }
    }

    private val chatEventListener: ChatEventListener?
        get() = wChatEventListener?.get()

    private val formProvider: FormProvider?
        get() = wFormProvider?.get()

    internal val accountInfoProvider: AccountInfoProvider?
        get() = wAccountInfoProvider?.get()

    private val entitiesProvider: EntitiesProvider?
        get() = wEntitiesProvider?.get()

    /**
     * Null while the stack is empty, which makes the delegating properties below fall back to
     * false or UnknownScope.
     */
    private val currentHandler: ChatHandler?
        get() = stack.lastOrNull()

    private fun context(): Context? = wContext?.get()

    override val isLiveChat: Boolean
        get() = currentHandler?.isLiveChat ?: false

    override val isActive: Boolean
        get() = currentHandler?.isActive ?: false

    override fun getContext(): Context? = context()


    init {
        // Configuration sources for every fetch made by configurationsHandler come from
        // ConfigurationFactory.
        configurationsHandler.configurationSourceFactory = ConfigurationFactory
    }

    /**
     * Terminate all open chats
     */
    fun terminateChat() {
        destruct()
    }

    /**
     * Terminate all open chat windows
     */
    private fun terminateAll() {
        // Ends handlers from the top down with force; this runs only inside destruct after
        // destructionStarted is set, so any "ended" event reaching popStack returns early and the
        // stack is emptied by the clear below.
        stack.reversed().forEach { handler ->
            handler.endChat(true)
        }
        stack.clear()
    }

    /**
     * @return true if there were chat windows that were not terminated
     */
    fun hasOpenChats() : Boolean{
        return stack.isNotEmpty()
    }

    override fun connectionChanged(isConnected: Boolean) {
        // The network handler was built with this controller, so connectivity changes arrive here
        // and only the current handler hears about them, as a state event in the current scope.
        currentHandler?.handleEvent("state", StateEvent("network_connection", scope, isConnected))
    }
    /**
     * Clean all data and resources loaded to app (or the lifespan of the ChatController)
     */
    override fun destruct() {
        // getAndSet sets the flag and returns its old value in one step, so of several calls only
        // the first goes on.
        if (destructionStarted.getAndSet(true))
            return

        Log.e("ChatController", ":destruct")

        // Chats are ended before their handlers are destructed, and the cache is cleared
        // afterwards so no destructed handler is reused.
        terminateAll()

        // failures while destructing the handlers are ignored
        try {
            handlers.values.forEach {
                it.destruct()
            }
        } catch (e: Throwable) {
        }
        handlers.clear()

        wEntitiesProvider?.clear()
        wAccountInfoProvider?.clear()
        networkConnectivityHandler.clear()
        wFormProvider?.clear()

        chatFragment = null

        // The listener hears about the detach before its reference is cleared just below.
        chatEventListener?.onChatStateChanged(StateEvent("chat_window_detached"))
        wChatEventListener?.clear()
        eventsDispatcher.clear()


       // Clears the shared DataManager instance, not only data owned by this controller.
       DataManager.getInstance().clear()
       // Releases the recorder and drops all element listeners; see ChatListenersHandler.release.
       chatListenersHandler.release()

    }

    /**
     * These three overrides only call the inherited default implementations.
     */
    override fun fetchConfiguration(loaded: ConfigurationLoaded?) {
        super.fetchConfiguration(loaded)
    }

    override fun postStatement(statement: StatementRequest, response: OnStatementResponse?): StatementPostStatus {
        return super.postStatement(statement, response)
    }


    override fun setListener(listener: EventListener?) {
        super.setListener(listener)
    }

    /**
     * Routes by event name; the casts assume each name comes with its matching event type, and
     * names not listed are ignored.
     */
    override fun handleEvent(name: String, event: Event) {
        when(name) {
            "message" -> Log.w("ChatController", "got message event, why??")
            "state" -> handleStateEvent(event as StateEvent)
            "actionRequest" -> handleActionRequests(event as ActionRequestEvent<*, *>)
            "error" -> handleErrorEvent(event as ErrorEvent)
            "upload" -> handleUploadingEvent(event as UploadEvent)
            "user_action" -> handleUserActionEvent(event as UserEvent)
            "operator" -> handleTrackingEvent(event as OperatorEvent)
            "chat" -> handleChatEvent(event)
            "data" -> handleDataEvent(event)
            "notification" -> handleNotificationEvent(event as NotificationEvent)
            "Component" -> currentHandler?.handleEvent(name, event)
            else -> Unit
        }
    }

    private fun handleActionRequests(actionRequest: ActionRequestEvent<*, *>) {

        when(actionRequest.action){

            ActionRequestEvent.FetchRecordingsRequest -> {

                currentHandler?.let {handler ->
                    val scope = handler.scope

                    // Chat log requests depend on the current handler's scope; prepare merges the
                    // feature defaults into these settings after configurations load.
                    if (configurationsHandler.conversationSettings().isChatLogRequestEnabled(scope)){
                        // Details and callback are cast without checks, so the requester must send
                        // a StorableElementParser and a matching single-argument callback.
                        chatListenersHandler.fetch(actionRequest.details as StorableElementParser<Any>, actionRequest.callback as (Any?) -> Unit)
                    } else {
                        Log.w("ChatController", "ChatLogRequest is not enabled for scope $scope")
                    }
                }
            }
        }
    }

    private fun handleTrackingEvent(event: OperatorEvent) {

        Log.d("ChatController", "tracking notice: ${event.data}")
        // The operator action becomes the notification name, so subscribers registered for that
        // action name receive the event data.
        eventsDispatcher.notify(Notification(event.action, event.data))
    }

    private fun handleUploadingEvent(event: UploadEvent) {

        Log.d("ChatController", "tracking notice: ${event.data}")
        currentHandler?.handleEvent("upload", event)
    }

    override fun createConversation(account: BotAccount) {
        // Does nothing unless the bot handler is on top, because getBotNanoAccess returns null
        // otherwise.
        getBotNanoAccess()?.createConversation(account)
    }

    private fun handleUserActionEvent(event: UserEvent) {
        // Link and phone actions expect their data to be a String; other action names are ignored.
        when(event.action) {
            "link_clicked" -> chatEventListener?.onUrlLinkSelected(event.data as String)
            "file_upload" -> chatEventListener?.onUploadFileRequest()
            "phone_number_clicked" -> chatEventListener?.onPhoneNumberSelected(event.data as String)
        }
    }

    private fun handleNotificationEvent(event: NotificationEvent) {

        eventsDispatcher.notify(event.notification)
    }

    override fun uploadFile(uploadInfo: FileUploadInfo, uploadCompletion: ((UploadResult) -> Unit)?) {
        currentHandler?.uploadFile(uploadInfo, uploadCompletion)
    }

    override fun isEnabled(feature: String): Boolean {
        return currentHandler?.isEnabled(feature) ?: false
    }

    internal fun handleErrorEvent(errorEvent: ErrorEvent) {

        // Configuration failures are reported to the load listener through onChatLoaded; any other
        // error goes to the event listener, preferring an NRError carried in the event data.
        when (errorEvent.code) {

            "configuration_error" -> {
                Log.e("ChatController", "Failed to load configurations: ${errorEvent.message}")
                onChatLoaded(NRError(errorEvent.code, errorEvent.message))
            }
            else -> {
                chatEventListener?.onError(errorEvent.data as? NRError ?: NRError(errorEvent.code, errorEvent.message))
            }

        }
    }

    override fun startChat(accountInfo: AccountInfo?) {
        //ignore
    }


    override fun endChat(forceClose: Boolean) {
        // Only the top handler is asked to end; handlers below it stay on the stack.
        currentHandler?.endChat(forceClose)
    }


    override fun post(message: ChatStatement) {
        // The post is run on the main thread through the context; if the context has been
        // reclaimed nothing is posted.
        context()?.runMain { currentHandler?.post(message) }
    }


    private fun handleDataEvent(event: Event) {
        when (event) {
            is AccountEvent -> accountInfoProvider?.update(event.account)
            is FormEvent -> formProvider?.presentForm(event.formData, event.callback)?: event.callback.onComplete(null)
            is SubmissionResultsEvent -> {

                // Only these two submission types produce a notification; any other type is
                // dropped.
                val notificationName: String? = when(event.submissionType) {
                    "prechatSubmission" ->  "postchat_submission_results"
                    "unavailabilitySubmission" ->  "unavailability_submission_results"
                    else -> null
                }

                notificationName?.also {
                    eventsDispatcher.notify(Notification(notificationName, event.data))
                }
            }
        }
    }


    private fun handleStateEvent(event: StateEvent) {

        when(event.state) {
            "chat_window_loaded" -> {
                // Runs a start deferred by activateChatHandler and clears it so it cannot run
                // twice.
                startChatOnReady?.invoke()
                startChatOnReady = null

                // The listener hears about load and start only while a handler is active.
                if (currentHandler != null) {
                    chatEventListener?.onChatStateChanged(event)
                }
            }
            "chat_window_detached" -> {
                Log.e("ChatController", "got ChatWindowDetached, starting destruct")
                // Destruct ignores repeated calls through destructionStarted.
                destruct()
            }
            "started" -> {
                onChatStarted()

                if (currentHandler != null) {
                    chatEventListener?.onChatStateChanged(event)
                }
            }
            "Unavailable",
            "ended" -> {
                chatEventListener?.onChatStateChanged(event)
                // An unavailable state followed by a form keeps the handler on the stack; every
                // other end pops it.
                if (event !is UnavailableEvent || !event.isFollowedByForm) {
                    popStack()
                }
            }
            "canceled" -> popStack()
            "resumed" -> {
                // Restarts recording for the handler now on top, which popStack made current
                // before sending this event.
                onChatStarted()
                currentHandler?.handleEvent(event.type, event)
            }
            else -> {
                chatEventListener?.onChatStateChanged(event)
            }
        }
    }

    private fun onChatStarted() {
        Log.v("ChatRecorder", "onChatStarted: starting chatRecorder with scope ${currentHandler?.scope}")
        // Recording restarts in the current handler's scope; with no handler, UnknownScope is used
        // and a warning is logged.
        chatListenersHandler.start(currentHandler?.scope ?: StatementScope.UnknownScope.also {
            Log.w("ChatRecord", "!!!! starting record without a handler")
        })
    }


    override val scope: StatementScope
        get() = currentHandler?.scope ?: StatementScope.UnknownScope


    private fun handleChatEvent(event: Event) {
        (event.data as? ChatChannel)?.takeIf { context() != null }?.run {
            // Only runs when the event data is a ChatChannel and the context is still reachable.
            chatProvider?.run {
                // A "BoldChat" channel without an apiKey returns from handleChatEvent because run
                // is inlined; other provider names are ignored.
                when (this) {
                    "BoldChat" -> activateWithInfo(createLiveAccount(apiKey ?: return))
                    "CUSTOM" -> activateChatHandover(providerConfig)
                }
            }
        }
    }

    private fun activateChatHandover(providerConfig: String?) {
        // Needs a handler registered through Builder.chatHandoverHandler; without one the handover
        // is ignored. Its account carries only the provider configuration, empty when none is
        // given.
        handlers["ChatHandover"]?.let {
            val account = Account("")
            account.info().providerConfig = providerConfig ?: ""
            activateChatHandler(it, account)
        }
    }

    private fun activateWithInfo(account: AccountInfo) {

        // A non-null validation result is an error: it is reported as an error event and no
        // handler is created.
        account.validate()?.let {
            Log.e("ChatController", "Can't activate chat, apiKey is missing")
            handleErrorEvent(ErrorEvent(it))
            return
        }

        // The provider lookup and handler creation run in a GlobalScope coroutine, which uses the
        // default background dispatcher; activateChatHandler later moves startChat to the main
        // thread.
        GlobalScope.launch {

            // An account type without a matching producer, or a missing context, ends in a
            // "conversation_creation_error" instead of an activation.
            val activateHandler : (AccountInfo) -> Unit = { selectedAccount ->

                produceChatHandler(selectedAccount)?.let { createdHandler ->
                    activateChatHandler(createdHandler, selectedAccount)

                } ?: run {
                    Log.e("ChatController", "Failed to create ChatHandler to this account")
                    handleErrorEvent(ErrorEvent(
                            "conversation_creation_error", "illegal_state_error",
                            "account type ${selectedAccount::class.simpleName} is not recognized"))
                }
            }

            // Without a reachable provider the original account is activated directly.
            accountInfoProvider?.provide(account, object: Completion<AccountInfo> {
                override fun onComplete(result: AccountInfo) {
                    // The provided account is used only when the result's class equals or
                    // extends the original account's class. Otherwise the chat starts with the account
                    // given to activateWithInfo.
                    if (account.javaClass.isAssignableFrom(result.javaClass)) {
                        activateHandler(result)
                    } else {
                        Log.e("ChatController", "!!! provided account is not of expected type. Expected type should be: ${account.javaClass}.\nChat will start with default account.")
                        activateHandler(account)
                    }
                }
            }) ?: activateHandler(account)
        }
    }


    /**
     * Because entries are keyed by class name, each handler class has at most one cached instance.
     */
    private fun <T: ChatHandler> getHandler(clazz: Class<T>): T?{
        // the lookup key is the class name
        return handlers[clazz.name] as? T
    }

    internal fun produceChatHandler(account: AccountInfo):ChatHandler? {

        // The runtime type of the account picks the handler; for example a BoldAccount gets the
        // cached or new BoldChatUIHandler, and an unknown type gets null.
        return when (account) {
            is BotAccount -> produceBotHandler(account)
            is BoldAccount -> produceBoldHandler(account)
            is AsyncAccount -> produceAsyncHandler(account)
            else -> null
        }
    }

    private fun produceBotHandler(account: BotAccount): ChatHandler? {

        // A new bot handler needs a reachable context; it receives the bot UI provider and the
        // entities provider held at creation time.
        return getHandler(BotChatUIHandler::class.java) ?: context()?.let {
            BotChatUIHandler(it, account).apply {
                setUIProvider(this@ChatController.chatUIProvider.botUiProvider)
                setEntitiesProvider(this@ChatController.entitiesProvider)
            }.also {
                handlers[BotChatUIHandler::class.java.name] = it
                // The handler's bot chat has just made its engine the current one.
                nanoAccess = WelroLix.internalAccess
            }
        }
    }

    private fun produceBoldHandler(account: BoldAccount): BoldChatUIHandler? {

        return getHandler(BoldChatUIHandler::class.java) ?: context()?.run {

            BoldChatUIHandler(this, account).apply {
                // The uploader is created for the new handler's own scope, and the event tracker
                // is shared from a cached bot handler when one exists.
                uploader = uploaderFactory.create(this.scope)
                eventTracker = (handlers[BotChatUIHandler::class.java.name] as? BotChatUIHandler)?.eventTracker
            }.also {
                handlers[BoldChatUIHandler::class.java.name] = it
            }
        }
    }

    private fun produceAsyncHandler(account: AsyncAccount): AsyncChatUIHandler? {

        return getHandler(AsyncChatUIHandler::class.java) ?: context()?.run {
            AsyncChatUIHandler(this, account).also {
                handlers[AsyncChatUIHandler::class.java.name] = it
            }
        }

    }

    internal fun activateChatHandler(handler: ChatHandler, accountInfo: AccountInfo? = null) {

        // Activation needs the fragment; with chatFragment null nothing is pushed or started.
        chatFragment?.run {

            // The previous top handler is paused, not ended, so it can resume when this one is
            // popped.
            currentHandler?.handleEvent("state", StateEvent("paused"))

            Log.d("ChatRecorder", "activating handler ${handler.javaClass.name} stopping chat recordings")
            // Recording stops here and starts again through onChatStarted when the new handler
            // reports "started" or "resumed".
            chatListenersHandler.stop()
            stack.add(handler)
            handler.setListener(this@ChatController)

            (handler as? ChatUIHandler)?.let {
                it.setChatDelegate(getChatDelegate())
            }

            (handler as? ChatUIHandler)?.setConfigurationProvider(configurationsHandler)?.let {
                // The listener returned here joins the list that prepare notifies when
                // configurations finish loading.
                configurationUpdateListeners.add(it)
            }

            setChatHandler(handler)

                val function = {
                    runMain { handler.startChat(accountInfo) }
                }

                // When the fragment is not ready the start waits for "chat_window_loaded";
                // otherwise it runs now on the main thread.
                if (isReady())
                    function()
                else
                    startChatOnReady = function

        }
    }

    /**
     * Fans each received, removed or updated element out to every registered listener, while
     * starting, stopping, clearing and fetching go only to chatRecorder and history fetches only
     * to historyProvider.
     */
    class ChatListenersHandler : ChatRecorder {

        /**
         * Remembers the last started scope so start clears old recordings only when the scope
         * changes.
         */
        private var recordingScope: StatementScope = StatementScope.UnknownScope

        private val listeners = mutableListOf<ChatElementListener>()

        /**
         * Like chatRecorder, a newly set value is also registered as an element listener.
         */
        var historyProvider : ChatElementListener by registerDelegate(emptyElementListener)

        internal var chatRecorder : ChatRecorder by registerDelegate(emptyChatRecorder)

        /**
         * The observable callback runs only on later assignments, not for the initial value, so
         * the empty placeholders start out unregistered; for example, setting a listener
         * unregisters the placeholder, which is a no-op, and registers the new one.
         */
        private fun <T : ChatElementListener> registerDelegate(listener: T): ReadWriteProperty<Any?, T> {
            return Delegates.observable(listener){property, oldValue, newValue ->
                if (oldValue != newValue) {
                    Log.v("ChatRecorder", "ChatListenersHandler: got ${property.name}, adding to listeners")
                    unregister(oldValue)
                    register(newValue)
                }
            }
        }

        /**
         * For example, starting in the same scope twice keeps recorded elements, while moving to
         * another scope clears them before recording starts.
         */
        override fun start(scope: StatementScope) {

            if (recordingScope != scope)
                chatRecorder.clear()

            recordingScope = scope
            chatRecorder.start(scope)
        }

        override fun stop() = chatRecorder.stop()

        override fun clear() = chatRecorder.clear()

        fun register(listener: ChatElementListener) {
            // Registration and every dispatch lock the same list, so a listener cannot be added or
            // removed while elements are being delivered.
            synchronized(listeners) {
                Log.d("ChatRecorder", "ChatListenersHandler: register: listener, $listener")
                listeners.add(listener)
            }
        }

        fun unregister(listener: ChatElementListener) {
            synchronized(listeners) {
                Log.d("ChatRecorder", "ChatListenersHandler: unregister: listener, $listener")
                listeners.remove(listener)
            }
        }

        override fun onReceive(item: StorableChatElement) {
            synchronized(listeners) {
                Log.d("ChatRecorder", "ChatListenersHandler: onReceive:")
                listeners.forEach {
                    it.onReceive(item)
                }
            }
        }

        override fun onRemove(timestampId: Long) {
            synchronized(listeners) {
                Log.d("ChatRecorder", "ChatListenersHandler: onRemove:")
                listeners.forEach {
                    it.onRemove(timestampId)
                }
            }
        }

        override fun onUpdate(timestampId: Long, item: StorableChatElement) {
            synchronized(listeners) {
                Log.d("ChatRecorder", "ChatListenersHandler: onUpdate:")
                listeners.forEach {
                    it.onUpdate(timestampId, item)
                }
            }
        }

        override fun onFetch(from: Int, direction: Int, callback: HistoryCallback?) {
            Log.d("ChatRecorder", "ChatListenersHandler:onFetch: [from:$from], [direction:$direction]")
            // Fetch requests bypass the listener list and go only to historyProvider, which is
            // empty unless set through setChatElementListener.
            historyProvider.onFetch(from, direction, callback)
        }

        override fun <T> fetch(parser: StorableElementParser<T>, callback: (T?) -> Unit) {
            Log.d("ChatRecorder", "ChatListenersHandler: fetchRecordings:")
            // The callback gets whatever the recorder produced for the given parser.
            chatRecorder.fetch(parser) { result -> callback(result) }
        }

        /**
         * After the list is cleared, resetting the delegates registers the empty placeholders
         * again, so the list then holds only those placeholders.
         */
        override fun release() {
            Log.d("ChatRecorder", "ChatListenersHandler: release:")
            chatRecorder.release()
            synchronized(listeners) {
                listeners.clear()
            }
            historyProvider = emptyElementListener
            chatRecorder = emptyChatRecorder
        }

        companion object {

            /**
             * Shared placeholders used when no recorder or history listener is set; their behavior
             * comes from the interfaces alone.
             */
            val emptyChatRecorder: ChatRecorder = object : ChatRecorder {}

            val emptyElementListener: ChatElementListener = object : ChatElementListener {}
        }
    }


    fun subscribeNotifications(subscriber: Notifiable, vararg notifications: String) {
        // The notification names are copied into a new list before registration.
        eventsDispatcher.register(subscriber, ArrayList(notifications.asList()))
    }

    fun unsubscribeNotifications(subscriber: Notifiable) {
        eventsDispatcher.unregister(subscriber)
    }

    /**
     * A restored NRConversationFragment gets the same wiring as in Builder.build and then
     * activates the account; any other fragment type is ignored.
     */
    fun onChatFragmentRestored(fragment: Fragment, account: AccountInfo) {
        (fragment as? NRConversationFragment)?.run {
            chatFragment = this

            setConfigurationProvider(configurationsHandler)?.let {
                configurationUpdateListeners.add(it)
            }

            setChatUIProvider(this@ChatController.chatUIProvider)
            setEventListener(this@ChatController)
            setChatElementListener(chatListenersHandler)

            activateWithInfo(account)
        }
    }

    private fun popStack(){

        // Recording stops before the destruction check, so it is stopped even while destruct runs.
        chatListenersHandler.stop()

        if (destructionStarted.get())
            return

        if (stack.size > 0){
            // The finished handler is destructed and removed from the cache only if the cache
            // still maps its class name to this instance.
            val finishedHandler = stack.removeAt(stack.size - 1)
            finishedHandler.destruct()
            // A destructed handler is not looked up again; the next activation builds a new one.
            handlers.remove(finishedHandler.javaClass.name, finishedHandler)
        }

        // The handler below becomes current; the "resumed" event restarts recording before the
        // fragment shows it.
        if (stack.size > 0){
            val handler = stack[stack.size - 1]
            handleEvent("state", StateEvent("resumed"))
            chatFragment?.setChatHandler(handler)
        } else {
            // Popping the last handler tears down the whole controller.
            destruct()
        }
    }

    private fun getBotNanoAccess(): NanoAccess? {

        // Null whenever the top of the stack is not the bot handler, even if the bot handler is
        // cached.
        return nanoAccess?.let {
            if (currentHandler is BotChatUIHandler) it else null
        }
    }

    override fun setEntitiesProvider(provider: EntitiesProvider?) {
        // Only the fragment receives this provider; wEntitiesProvider, which new bot handlers use,
        // is left unchanged.
        chatFragment?.setEntitiesProvider(provider)
    }

    fun setChatElementListener(listener: ChatElementListener?) {
        // A null listener resets the history provider to the empty placeholder.
        chatListenersHandler.historyProvider = listener ?: ChatListenersHandler.emptyElementListener
    }

    private fun handleMessageEvent(messageEvent: MessageEvent) {}


    /**
     * Reports only while the fragment exists and is not yet added; once isAdded is true the load
     * listener is not called.
     */
    private fun onChatLoaded(error: NRError?) {

        val fragment = chatFragment?.run {
            if (isAdded) null else this
        } ?: return

        chatLoadedListener?.onComplete(ChatLoadResponse(fragment, error))
    }

    private fun prepare(account: AccountInfo, settings: ConversationSettings?) {

        // Settings given to the Builder are applied before the fetch so the fetch works with them.
        settings?.let {
            configurationsHandler.setConversationSettings(it)
        }

        configurationsHandler.fetchConfigurations(account, object : ConfigurationLoaded {
            override fun onComplete(result: DataStructure<Boolean>) {

                // When the server connection is unavailable, neither the configuration listeners
                // nor the load listener are notified.
                if (result.error?.isServerConnectionNotAvailable() != true) {
                    UiConfigurations.FeaturesDefaults.getDefault<Map<StatementScope, Boolean>>("FetchChatLogRequest")?.let {
                        configurationsHandler.conversationSettings().mergeChatLogRequestEnalability(it)
                    }
                    configurationUpdateListeners.forEach { listener -> listener.onComplete(result) }

                    // The reported error code is replaced by the error's reason when one is
                    // present.
                    onChatLoaded(result.error?.apply {
                        errorCode = reason ?: errorCode
                    })
                }
            }
        })
    }


    /**
     * Configures a controller through setters that return the builder; build must be called last
     * because it wires the fragment, fetches configurations and activates the account.
     */
    class Builder(context: Context) {
        private val chatController = ChatController(context)
        private var conversationSettings: ConversationSettings? = null

        init {
            // The conversation fragment exists from the moment the builder is created, so
            // activateChatHandler can use it later.
            chatController.chatFragment = NRConversationFragment.newInstance()
        }

        fun entitiesProvider(provider: EntitiesProvider) = apply {
            chatController.wEntitiesProvider = provider.softRef()
        }

        fun chatElementListener(listener: ChatElementListener) = apply {
            chatController.setChatElementListener(listener)
        }

        /**
         * A null provider keeps the controller's default ChatUIProvider.
         */
        fun chatUIProvider(provider: ChatUIProvider?) = apply {
            provider?.run {
                chatController.chatUIProvider = provider
            }
        }

        fun chatHandoverHandler(handler: ChatHandler) = apply {
            // Stored under the fixed "ChatHandover" key that activateChatHandover looks up for
            // "CUSTOM" channels.
            chatController.handlers["ChatHandover"] = handler
        }

        fun conversationSettings(conversationSettings: ConversationSettings) = apply {
            this.conversationSettings = conversationSettings
        }

        fun chatEventListener(listener: ChatEventListener) = apply {
            chatController.wChatEventListener = listener.softRef()
        }

        fun formProvider(provider: FormProvider) = apply {
            chatController.wFormProvider = provider.softRef()
        }

        fun accountProvider(provider: AccountInfoProvider) = apply {
            chatController.wAccountInfoProvider = provider.softRef()
        }

        /**
         * Configuration fetching starts before activation, and activation itself continues in a
         * coroutine, so build returns before a chat has started.
         */
        fun build(account: AccountInfo, loadListener: ChatLoadedListener? = null): ChatController = chatController.apply {

            chatFragment?.apply {
                (setConfigurationProvider(chatController.configurationsHandler))?.let {
                    chatController.configurationUpdateListeners.add(it)
                }

                setChatUIProvider(chatController.chatUIProvider)
                setEventListener(chatController)
                setChatElementListener(chatController.chatListenersHandler)
            }

            chatLoadedListener = loadListener
            prepare(account, conversationSettings)
            chatController.activateWithInfo(account)
        }
    }

    companion object {

        var asyncSupported = false

        /**
         * Only when asyncSupported is set and the key is recognized as async is an AsyncAccount
         * made; otherwise a BoldAccount gets the key returned by getLiveApiKey.
         */
        private fun createLiveAccount(apiKey: String): AccountInfo {

            return if (asyncSupported && AsyncAccount.isAsync(apiKey))
                AsyncAccount(apiKey)
            else
                BoldAccount(AsyncAccount.getLiveApiKey(apiKey))
        }
    }


}
