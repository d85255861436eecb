/*
 * Connects a chat engine (BoldChatHandler) to the conversation UI. Starts, ends, posts and uploads
 * go out to the handler, and engine events come back through handleEvent because this class
 * registers itself as the handler's listener. Those events are routed by name to state, operator,
 * upload, error and component handlers. The handlers update the chat delegate (system messages,
 * queue bar, typing and uploads components, chatbar) and pass events on to the outer listener.
 * Pre-chat, post-chat and unavailability forms travel as a FormEvent carrying a FormCompletion,
 * which routes the result or cancellation back here. The shared flags inQueue, uploadsStripEnabled
 * and formListener control whether bars are shown and whether end messages are injected.
 */
package com.welrolix.convesationui.bold

import android.content.Context
import android.util.Log
import androidx.fragment.app.Fragment
import com.garrilio.bold.boldchat.core.BoldEventParams
import com.garrilio.bold.boldchat.core.FormData
import com.garrilio.bold.boldchat.core.PostChatData
import com.garrilio.bold.boldchat.core.PreChatData
import com.garrilio.bold.boldchat.core.UnavailabilityData
import com.garrilio.bold.boldchat.visitor.api.EndedReason
import com.garrilio.bold.boldchat.visitor.api.Form
import com.garrilio.bold.boldchat.visitor.api.PersonType
import com.garrilio.bold.boldchat.visitor.api.PreChat
import com.garrilio.core.AccountEvent
import com.garrilio.core.ActionRequestEvent
import com.garrilio.core.Chatter
import com.garrilio.core.ErrorEvent
import com.garrilio.core.FileUploadInfo
import com.garrilio.core.InQueueEvent
import com.garrilio.core.NotificationEvent
import com.garrilio.core.OperatorEvent
import com.garrilio.core.StateEvent
import com.garrilio.core.StatusEvent
import com.garrilio.core.SubmissionResultsEvent
import com.garrilio.core.UnavailableEvent
import com.garrilio.core.UnavailableReason
import com.garrilio.core.UploadEvent
import com.garrilio.core.UploadResult
import com.garrilio.core.Uploader
import com.garrilio.core.UserEvent
import com.welrolix.convesationui.LiveChatUIHandler
import com.welrolix.convesationui.R
import com.welrolix.convesationui.bold.model.BoldAccount
import com.welrolix.convesationui.bold.ui.ChatForm
import com.welrolix.convesationui.bold.ui.FormConfiguration
import com.welrolix.convesationui.bold.ui.FormListener
import com.welrolix.convesationui.bot.LiveStorableParser
import com.welrolix.convesationui.structure.CmpEvent
import com.welrolix.convesationui.structure.FormEvent
import com.welrolix.convesationui.structure.ProgressNotification
import com.welrolix.convesationui.structure.UiConfigurations
import com.welrolix.convesationui.structure.UploadNotification
import com.welrolix.convesationui.structure.providers.UIConfigurationProvider
import com.welrolix.convesationui.views.ChatbarData
import com.welrolix.convesationui.views.autocomplete.ChatInputData
import com.welrolix.convesationui.views.chatelement.UploadChatStatement
import com.welrolix.nanoengine.AccountInfo
import com.welrolix.nanoengine.model.configuration.ConfigurationLoaded
import com.welrolix.nanoengine.model.configuration.ConfigurationProvider
import com.welrolix.nanoengine.model.conversation.SessionInfo
import com.welrolix.nanoengine.model.conversation.statement.IncomingStatement
import com.welrolix.nanoengine.model.conversation.statement.OutgoingStatement
import com.welrolix.sdkcore.model.ChatStatement
import com.welrolix.sdkcore.model.EventParams
import com.welrolix.sdkcore.model.RemovableSystemStatement
import com.welrolix.sdkcore.model.setScope
import com.welrolix.sdkcore.model.StatementScope
import com.welrolix.sdkcore.model.SystemStatement
import com.welrolix.sdkcore.model.TrackParamsConstants
import com.welrolix.sdkcore.utils.Event
import com.welrolix.sdkcore.utils.EventListener
import com.welrolix.sdkcore.utils.NRError
import com.welrolix.sdkcore.utils.Notification
import com.welrolix.sdkcore.utils.SystemUtil
import com.welrolix.sdkcore.utils.defaultsTo
import com.welrolix.sdkcore.utils.runMain
import com.welrolix.sdkcore.utils.weakRef
import java.lang.ref.WeakReference

/**
 * The account is handed straight to the BoldChatHandler, and the account, apiKey and visitorInfo
 * properties all read and write through that handler.
 */
class BoldChatUIHandler(
        context: Context,
        account : BoldAccount

): LiveChatUIHandler(context), EventListener {

   companion object {
        const val TAG_BoldChatUIHandler: String = "BoldChatUIHandler"
    }

    /**
     * The handler is created with this class as its listener, so every engine event (state,
     * message, operator, upload, error) arrives in handleEvent below.
     */
    private var handler: BoldChatHandler = BoldChatHandler(context, account).apply {
        setListener(this@BoldChatUIHandler)
    }

    override val isActive: Boolean
        get() = handler.isActive

    /**
     * Reads and writes the session info held on the handler's account; onFormResult appends
     * pre-chat field values to it.
     */
    private var visitorInfo: SessionInfo
        get() = handler.account.info()
        set(value) {
            handler.account.info = value }

    var apiKey:String
        get() = handler.account.apiKey()
        set(value) { handler.account.apiKey = value }

    var account: BoldAccount
        get() = handler.account
        set(value) { handler.account = value }

    /**
     * Stored on the handler; endChat, chatEnding and destruct stop it so uploads do not outlive
     * the chat.
     */
    override var uploader: Uploader?
        get() = handler.uploader
        set(value) { handler.uploader = value }

    /**
     * Stamped onto every tracked event by trackEvent.
     */
    private var chatProviderName = "BOLD"

    /**
     * Maps engine state names to delegate notifications, so state "ended" sends "on_chat_end";
     * states without an entry send nothing. These are the same keys given to the
     * RemovableSystemStatement in chatStarted.
     */
    private val notifications = mapOf("accepted" to "on_chat_accepted", "ended" to "on_chat_end")

    /**
     * Set by showChatForm and presentForm, cleared by onFormResult and destruct; while it is
     * non-null, chatEnding does not inject its ended message.
     */
    private var formListener:FormCompletion? = null

    private var activeForm:Fragment?=null

    /**
     * True while the queue bar component is shown; only setQueueEnable changes it.
     */
    private var inQueue: Boolean = false

    /**
     * Becomes true when the first zero-progress upload event shows the uploads strip, and false
     * again when that component reports "idle".
     */
    private var uploadsStripEnabled: Boolean = false

    /**
     * Read once, on first use, so a feature change after that point is not seen.
     */
    private val isTypingEnabled by lazy { handler.isEnabled("typingIndication") }

    /**
     * Builds the form fragment itself instead of going through the listener; if the delegate
     * refuses to show it, the form counts as cancelled, and without a delegate nothing is shown.
     */
    private fun showChatForm(chatFormData: FormData, completion: (()->Unit)?=null) {

        formListener = FormCompletion(this, chatFormData, completion)

        activeForm = ChatForm.create(chatFormData, context, FormConfiguration.FormDefaults(context), formListener as FormListener).apply {

            chatDelegate?.let {
                if (!it.showFragment(this, true))
                    formListener?.onCancel(chatFormData.formType)
            }
        }
    }

    /**
     * A null eventParams skips the provider stamp but is still passed to the base class.
     */
    override fun trackEvent(eventParams: EventParams?) {

        eventParams?.setChatProvider(chatProviderName)
        super.trackEvent(eventParams)
    }

    /**
     * The event name is the form's trackPrefix followed by the action, so prefix "X" with
     * "Presented" gives "XPresented", and fieldNumber is the field count as text. A null form or
     * prefix tracks nothing.
     */
    private fun trackFormAction(form:Form?, @TrackParamsConstants.TrackQueryParameters actionPrefix:String) {

        form?.trackPrefix?.let {
            trackEvent(BoldEventParams("$it$actionPrefix").apply {
                fieldNumber = form.formFields.size.toString()
            })
        }
    }

    private fun handleFormCancellation(formType:String?) {

        // The waiting indicator is cleared for every form type, including unknown or null ones.
        waiting(false)

        // A cancelled pre-chat form shows a user-cancelled message and reports "canceled";
        // post-chat and unavailability forms report "ended"; other types only stop waiting.
        formType?.let {
            when (it) {
                "PreChatForm" -> {
                    chatDelegate?.injectSystem(SystemStatement(getString(R.string.chat_canceled_by_user)))
                    passStateEvent("canceled")
                }
                "PostChatForm", "UnavailabilityForm" -> passStateEvent("ended")
            }
        }

    }

    /**
     * Submits the form, tracks it and, for a pre-chat form, copies its fields into the visitor
     * info. The postBlock runs and formListener is cleared even when result is null.
     */
    fun onFormResult(result:Form?, postBlock: (()->Unit)? = null) {

        result?.let { res ->
            handler.submitForm(res)

            trackFormAction(res, "Submitted")

            (res as? PreChat)?.let { prechat ->
                visitorInfo.addExtraData(*prechat.formFields.map { it.key to it.value }.toTypedArray())
                // Re-announces the account so listeners see the newly added pre-chat data.
                listener?.handleEvent("data", AccountEvent(this.account as AccountInfo))
            }
        }

        postBlock?.invoke()
        formListener = null
    }


    override val scope: StatementScope
        get() = StatementScope.BoldScope

    /**
     * Does not build a fragment; the listener receives the form data plus a FormCompletion,
     * decides how to show it and reports back through that completion.
     */
    private fun presentForm(chatFormData: FormData, doNext:(()->Unit)?= null) {

        trackFormAction(chatFormData.chatForm, "Presented")

        FormCompletion(this, chatFormData, doNext).apply {
            formListener = this

            listener?.handleEvent("data", FormEvent(chatFormData, this))
        }
    }

    /**
     * The base start comes first, then the waiting indicator; the engine answers later with
     * "state" events such as created, started or Unavailable.
     */
    override fun startChat(accountInfo: AccountInfo?) {

        super.startChat(accountInfo)

        waiting(true)

        handler.startChat(accountInfo)
    }

    override fun endChat(forceClose: Boolean) {
        // Uploads are stopped before the engine ends the chat.
        uploader?.stop()

        handler.endChat(forceClose)

        chatDelegate?.notify(Notification("on_chat_end"))

        // A forced close goes through chatEnding with reason App, which shows the ended message
        // and never presents a post-chat form; a normal end only clears the UI.
        if (forceClose) {
            chatEnding(PostChatData(EndedReason.App))
        } else {
            clearChatUI()
        }
    }

    override fun post(message: ChatStatement) {
        // System statements stay local: earlier content is cleaned and the message injected,
        // without sending anything to the engine.
        if (message is SystemStatement) {
            chatDelegate?.let {
                cleanPrevious()
                it.injectSystem(message)
            }
            return
        }

        // Other statements are shown as outgoing in this scope before being sent.
        chatDelegate?.injectOutgoing(message.setScope(scope))

        handler.post(message)
    }

    override fun handleEvent(name: String, event: Event) {

        when (name) {

            "statement_status" -> {
                (event as? StatusEvent)?.let {
                    this.chatDelegate?.updateStatus(it.timestamp, it.status)
                }
            }

            "upload" -> handleUploadEvent(event as? UploadEvent)

            "user_action", "data" -> handleDataAction(name, event)

            "operator" -> handleOparatorEvent(event as? OperatorEvent)

            "error" -> handleError(event as? ErrorEvent)

            "message" ->
                (event.data as? IncomingStatement)?.let { statement ->
                    statement runMain  {
                        // Incoming statements are injected on the main thread.
                        this.chatDelegate?.injectIncoming(it)

                        // Runs for every incoming statement delivered here, not only the first
                        // one.
                        trackEvent(BoldEventParams("KEY - First Message to Agent Sent"))
                    }
                }.also {
                    (event.data as? OutgoingStatement)?.let { statement ->
                        statement runMain {
                            // An outgoing statement in the event is injected as outgoing on the
                            // main thread; data of any other type is ignored.
                            this.chatDelegate?.injectOutgoing(it)
                        }
                    }
                }

            "state" -> handleState(event as? StateEvent)

            "Component" -> handleCmpEvent(event as? CmpEvent)
        }
    }

    /**
     * "userTyping" is forwarded to the engine, and "endChat" ends the chat unforced. A
     * SubmissionResultsEvent may report the chat ended. In every case the event is passed on to
     * the outer listener as well.
     */
    private fun handleDataAction(name: String, event: Event) {
        (event as? UserEvent)?.let {
            when (it.action) {
                "userTyping" -> handler.handleEvent(name, event)
                "endChat" -> endChat(false)
            }
        }

        if (event is SubmissionResultsEvent) {
            handleSubmissionEvent(event)
        }

        listener?.handleEvent(name, event)
    }

    override fun uploadFile(uploadInfo: FileUploadInfo, uploadCompletion: ((UploadResult)->Unit)?) {
        // The caller's completion is wrapped so the UI is updated first, and on success it is
        // invoked after the upload statement is injected.
        handler.uploadFile(uploadInfo) { handleUploadResults(it, uploadCompletion) }
    }

    /**
     * Only typing and operator-change actions are handled; others are ignored.
     */
    private fun handleOparatorEvent(event: OperatorEvent?) {
        if (event == null) {
            return
        }

        when (event.action) {
            "operator_typing" -> handleOperatorTyping(event)
            "operator_changed" -> handleOperatorChanged(event)
        }
    }

    private fun handleOperatorChanged(event: OperatorEvent) {
        // The chatbar is only updated when an operator is present and a chatbar callback is set.
        event.operator?.let { operator ->
            onChatbarDataChanged?.let {
                it.invoke(ChatbarData().also {
                    it.setAgentText(operator.name)
                    it.setAgentImageUrl(operator.avatar)
                })
            }
        }
    }

    private fun handleOperatorTyping(event: OperatorEvent) {

        // The indicator changes only when data is a Boolean and typing indication is enabled; the
        // event is forwarded to the listener either way.
        if (event.data is Boolean && isTypingEnabled) {
            operatorTyping(event.data as Boolean)
        }

        listener?.handleEvent("operator", event)
    }

    override fun setConfigurationProvider(provider: ConfigurationProvider): ConfigurationLoaded? {
        // The handler gets the provider before the base class loads it, so the handler's branding
        // and feature checks use it.
        handler.configurationProvider = provider

        return super.setConfigurationProvider(provider)
    }

    override fun destruct() {

        // Base teardown runs first, then uploads stop, the engine is destroyed and any pending
        // form listener is dropped.
        super.destruct()

        Log.d(TAG_BoldChatUIHandler, ":destruct")
        uploader?.stop()
        handler.destruct()
        formListener = null
    }

    private fun handleSubmissionEvent(event:SubmissionResultsEvent) {

        // Both unavailability and pre-chat submissions report the chat as ended; other submission
        // types change nothing.
        when (event.submissionType) {
            "unavailabilitySubmission", "prechatSubmission" -> {
                passStateEvent("ended")
            }
        }

    }

    private fun passUnavailableEvent(isFollowedByForm:Boolean, unavailableReason:String?, message:String?) {
        // A null reason is sent as an empty string.
        passEvent(UnavailableEvent(isFollowedByForm, unavailableReason.orEmpty(), scope, message))
    }

    private fun handleError(error:ErrorEvent?) {

        error?.let {

            Log.d(TAG_BoldChatUIHandler, "ErrorEvent: [${it.code}: ${it.message}]")

            // A start error, or any error while the chat is inactive, becomes an Error
            // unavailability with a default message; other errors are passed on, given the default
            // message if they have none.
            if (it.code == "chat_start_error" || !isActive) {
                waiting(false)
                passUnavailableEvent(false, UnavailableReason.Error.name, it.message.defaultsTo(context, R.string.live_chat_error))
            } else {
                if (it.message == null)
                    it.message = getString(R.string.live_chat_error)
                passEvent(it)
            }
        }

    }

    override fun getBranding(brandingKey: String, fallback: String?): String {
        return handler.getBranding(brandingKey, fallback)
    }

    override fun isEnabled(featureName: String): Boolean {
        return handler.isEnabled(featureName)
    }

    /**
     * Sends the mapped notification first (if any), then handles the state itself.
     */
    private fun handleState(event: StateEvent?) {

        event ?: return
        
        notifications[event.state]?.let {
            this.chatDelegate?.notify(Notification(it))
        }

        when (event.state) {

            "started" -> chatStarted()

            "ending" ->  chatEnding(event.data as? PostChatData)

            // nothing to do once the chat window is loaded
            "chat_window_loaded" -> { }

            "created" -> chatCreated(event.data as? PreChatData)

            "Unavailable" -> chatUnavailable(event.data as? UnavailabilityData)

            "in_queue" -> (event as? InQueueEvent)?.let { queueEvent ->
                Log.i(TAG_BoldChatUIHandler, "got queue event position=${queueEvent.position}, cancelEnabled=${queueEvent.enableCancel}")
                // A positive position only shows and notifies while not already queued, so
                // positions 3, 2, 0 show the bar with 3, skip 2 and close on 0. Position 0 reports
                // "pending_acceptance", and negative positions do nothing.
                if (queueEvent.position > 0 && !inQueue) {
                    setQueueEnable(true)
                    notifyQueuePosition(queueEvent)
                    passEvent(queueEvent)
                } else if (queueEvent.position == 0) {
                    setQueueEnable(false)
                    passStateEvent("pending_acceptance")
                    onChatbarDataChanged?.invoke(ChatbarData().applyEndChatData())
                }
            }

            "accepted" -> {
                // Acceptance hides the queue bar, shows the branded accepted message and updates
                // the chatbar.
                setQueueEnable(false)
                chatDelegate?.injectSystem(SystemStatement(handler.getBranding("api#prechat#start", getString(R.string.live_chat_accepted))))
                Log.d("removableSystem", "Chat started injected")
                (event.data as? Chatter)?.let { chatter ->
                    onChatbarDataChanged?.let {
                        it.invoke(ChatbarData().also {
                            // Agent name and avatar are set only when the chatter's role is
                            // Operator; end-chat data is applied either way.
                            if (chatter.role == PersonType.Operator.name) {
                                it.setAgentText(chatter.name)
                                it.setAgentImageUrl(chatter.avatar)
                            }
                            it.applyEndChatData()
                        })
                    }
                }

                passEvent(event)
            }
        }
    }

    private fun setQueueEnable(enable: Boolean) {
        // Repeated calls with the same value do nothing, so the component is added or removed only
        // on a change.
        if(inQueue == enable)
            return

        inQueue = enable

        chatDelegate?.let {
            if (enable)
                it.updateCmp("queueBarCmp", null)
            else
                it.removeCmp("queueBarCmp")
        }
    }

    private fun notifyQueuePosition(queueEvent: InQueueEvent) {

        // The branded texts are written onto the event itself, so the listener that receives it
        // afterwards in handleState sees them too.
        queueEvent.positionBranded = handler.getBranding("api#chat#queue_position", getString(R.string.queue_position))
        queueEvent.cancelWaitBranded = handler.getBranding("api#chat#unavailable_email", getString(R.string.queue_wait_cancel))

        chatDelegate?.notify(Notification("queue_position", queueEvent))
    }

    private fun chatCreated(preChatData: PreChatData?) {

        // With pre-chat data the form is presented and the chat starts after submission; without
        // it, the chat starts at once with no account info.
        preChatData?.let {
            presentForm(it)
        } ?: handler.startChat(null)

    }

    override fun chatStarted() {

        Log.d(TAG_BoldChatUIHandler, ">> chatStarted")

        // All UI work happens on the main thread.
        this runMain {

        waiting(false)

        requestChatLog()

        enableChatInput(true, ChatInputData())

        chatDelegate?.removeCmp("liveTypingCmp")

        // Waiting message tied to the accepted and ended notification keys.
        RemovableSystemStatement(arrayListOf("on_chat_accepted", "on_chat_end"),
                handler.getBranding("api#chat#waiting_for_operator", getString(R.string.live_chat_waiting)),
                scope, SystemUtil.syncedCurrentTimeMillis()).also {

            chatDelegate?.injectSystem(it)

            passStateEvent("started")
        }

    } }

    private fun requestChatLog() {

        val chatStorableParser: LiveStorableParser?

        if (handler.configurationProvider.isEnabled("FetchChatLogRequest", false, scope)) {
            // Uses the UI provider's read-more threshold, otherwise the feature default, and -1
            // when neither yields a value.
            val recordChatCount =
                    (handler.configurationProvider as? UIConfigurationProvider).let { provider ->
                        if (provider != null) provider.readmoreThreshold
                        else UiConfigurations.FeaturesDefaults.getDefault("ReadmoreThreshold") as Int?
                    } ?: -1

            // Falls back to an empty prefix when there is no context.
            val prefix = this.context?.getString(R.string.log_parser_prefix) ?: ""

            chatStorableParser = LiveStorableParser(prefix, recordChatCount)

            // The callback receives the recorded log text; non-empty text goes to the engine as an
            // outgoing statement through handler.post, so it is not injected into the local UI.
            passEvent(ActionRequestEvent<LiveStorableParser, CharSequence>(ActionRequestEvent.FetchRecordingsRequest, chatStorableParser) {
                try {
                    Log.i("ChatRecorder", "$TAG_BoldChatUIHandler: last chat records:\n$it")
                } catch (e: Exception) {
                    Log.e(TAG_BoldChatUIHandler, "something went wrong")
                    e.printStackTrace()
                }

                if (it.isNotEmpty()) {
                    handler.post(OutgoingStatement(it.toString(), StatementScope.BoldScope))
                }
            })

        } else {
            Log.i("ChatRecorder", TAG_BoldChatUIHandler + ": chat log requests are disabled for scope " + scope)
        }
    }

    private fun chatUnavailable(unavailabilityData: UnavailabilityData?) {

        Log.d(TAG_BoldChatUIHandler, "event: chatUnavailable")

        // Waiting stops and the UI, including the queue bar, is cleared before the unavailable
        // outcome is shown.
        waiting(false)

        clearChatUI()

        fun notifyUnavailable(data:UnavailabilityData?) {
            // hasForm decides two things: without a form the message is injected as a system
            // statement, and the UnavailableEvent tells listeners whether a form follows.
            val unavailableMessage =  getUnavailable(data?.unavailableReason?.name)

            val hasForm = data?.chatForm != null

            chatDelegate?.let {
                it.notify(Notification("on_chat_end"))
                if (!hasForm)
                    it.injectSystem(
                            SystemStatement(unavailableMessage)
                    )
            }

            // A missing reason is reported as Unknown.
            passEvent(UnavailableEvent(hasForm, data?.unavailableReason?.name ?: UnavailableReason.Unknown.name, scope, unavailableMessage))
        }


        // The form is presented before the notification and event are sent.
        unavailabilityData?.let {  chatUnavailable ->
            if (chatUnavailable.chatForm != null)
                presentForm(chatUnavailable)
        }

        notifyUnavailable(unavailabilityData)

    }

    override fun clearChatUI() {
        // The queue bar is hidden before the base clear runs.
        setQueueEnable(false)
        super.clearChatUI()
    }

    private fun chatEnding(postChatData:PostChatData?) {

        Log.d(TAG_BoldChatUIHandler, "event: chatEnding")

        waiting(false)

        // Uploads are stopped and the UI cleared before the end message is chosen.
        uploader?.stop()

        clearChatUI()

        // Each reason maps to an end message and a cleanup flag: Operator gives a message and no
        // cleanup, Disconnected gives a message and cleanup, Visitor or App gives a message and no
        // cleanup, and any other or missing reason gives no message and cleanup.
        val (postChatMessage, doCleanup) = postChatData?.endedReason?.let {
            when (it) {
                EndedReason.Operator -> handler.getBranding("api#chat#operator_ended", getString(R.string.chat_ended_by_operator)) to false
                EndedReason.Disconnected -> {
                    handler.getBranding("api#chat#disconnected", getString(R.string.chat_disconnection_error)) to true
                }
                EndedReason.Visitor, EndedReason.App -> {
                    handler.getBranding("api#chat#ended", getString(R.string.chat_ended_by_user)) to false
                }
                else -> null to true
            }
        } ?: (null to true)

        // The message is skipped while a form listener is still pending.
        if (postChatMessage != null && formListener == null) {
            chatDelegate?.injectSystem(SystemStatement(postChatMessage, scope))
        }

        if (doCleanup) {
            cleanPrevious()
        }

        postChatData?.let {post->
            if (post.endedReason != EndedReason.App && post.chatForm != null) {
                passStateEvent("ending")
                presentForm(post)
                return
            }
        }

        passStateEvent("ended")

    }

    private fun operatorTyping(isTyping: Boolean) {
        Log.d("bold", "event: operatorTyping")

        // Shows or removes the live typing component.
        if (isTyping){
            chatDelegate?.updateCmp("liveTypingCmp", null)
        }
        else{
            chatDelegate?.removeCmp("liveTypingCmp")
        }
    }

    private fun handleCmpEvent(event: CmpEvent?) {
        event?.let {

            // Only the uploads strip going idle is handled: the strip is removed and its flag
            // reset so the next upload shows it again.
            when (it.cmpType) {

                "uploadsCmp" -> {

                    when (it.state) {
                        "idle" -> {
                            chatDelegate?.removeCmp("uploadsCmp")
                            uploadsStripEnabled = false
                        }
                    }

                }
            }
        }
    }

    private fun handleUploadResults(result: UploadResult, uploadCompletion: ((UploadResult) -> Unit)? = null) {

        // Runs on the main thread, and both branches need result.data to be non-null. On failure
        // the completion runs inside handleUploadError before the failure notification. On success
        // the end notification and upload statement come before the completion.
        context runMain {

                val error = result.error
                if (error != null) {

                    handleUploadError(error, result, uploadCompletion)

                    chatDelegate?.notify(UploadNotification("upload_failed", result.data!!))
                } else {

                    chatDelegate?.notify(UploadNotification("upload_end", result.data!!))

                    result.data?.let {uploadInfo ->
                        chatDelegate?.injectOutgoing(UploadChatStatement(SystemUtil.syncedCurrentTimeMillis(), uploadInfo, scope))
                    }
                    uploadCompletion?.invoke(result)
                }
        }
    }

    private fun handleProgressEvent(uploadInfo:FileUploadInfo, progress:Int) {

        Log.d("uploader", "${uploadInfo.name}: upload progress $progress%")

        context runMain {

            Log.d(TAG_BoldChatUIHandler, "got progress event $progress, active uploads = ${uploader?.activeUploads()}")

            (if (progress != 0) ProgressNotification(uploadInfo, progress)
             else {
                 if(!uploadsStripEnabled) {
                     chatDelegate?.updateCmp("uploadsCmp", null)
                     uploadsStripEnabled = true
                 }
                 UploadNotification("upload_start", uploadInfo)
             }).let { notification ->
                chatDelegate?.notify(notification)
                listener?.handleEvent("notification", NotificationEvent(notification))
            }
        }
    }

    private fun handleUploadEvent(uploadEvent: UploadEvent?) {

        uploadEvent ?: return

        when (uploadEvent.desc) {
            "results" -> uploadEvent.results?.let { handleUploadResults(it) }

            "progress" -> handleProgressEvent(uploadEvent.fileUploadInfo ?: return, uploadEvent.progress)
        }
    }

    private fun handleUploadError(error: NRError, results: UploadResult, uploadCompletion: ((UploadResult) -> Unit)? = null) {
        Log.i("uploader", "got upload error: $error")
        // "413" maps to the oversize message, "Canceled" leaves the description unchanged, and any
        // other reason maps to the general failure message.
        val brandedKeyMapped = when(error.reason) {
                "413" -> "custom#common#chat_window#send_file_error_message_oversize" to R.string.upload_failure_size_exceeds_limit
                "Canceled" -> {
                    Log.w(TAG_BoldChatUIHandler, "uploading ${results.data?.name ?: ""} was canceled")
                    null to null
                }
                else -> "custom#common#chat_window#send_file_error_message" to R.string.upload_failure_general
            }

        // The description becomes the file name, a colon and the branded text, so "a.pdf" with
        // reason 413 gives "a.pdf: " followed by the oversize message; without a name only the
        // text remains.
        brandedKeyMapped.first?.let { brandedKey ->

            error.description = (String.format("%s%s",
                    results.data?.name?.let { it + ": " } ?: "",
                    handler.getBranding(brandedKey, getString(brandedKeyMapped.second!!))
                ))
            }

        // The completion is invoked for every reason, including cancellation.
        uploadCompletion?.invoke(results)

    }

    override fun enableChatInput(enable: Boolean, cmpData: ChatInputData?) {

        // Input flags are filled only when enabling with data; uploads need both upload features
        // enabled.
        if (enable && cmpData != null) {
            cmpData.voiceEnabled = handler.isEnabled("SpeechRecognition")
            cmpData.uploadEnabled = handler.isEnabled("file_upload_ftr") && handler.isEnabled("file_upload_trigger")
            cmpData.autocompleteEnabled = false
            cmpData.typingMonitoringEnabled = true

            // Sent text goes through post, so it is shown locally and sent to the engine.
            cmpData.onSendInput = {
                post(OutgoingStatement(it.text, StatementScope.BoldScope))
            }

            cmpData.inputEnabled = true
        }

        super.enableChatInput(enable, cmpData)
    }

    class FormCompletion(uiHandler: BoldChatUIHandler, private val formData: FormData?, private val postBlock: (() -> Unit)? = null) : FormListener {

        /**
         * A weak reference, so a pending form does not keep the UI handler alive; once it is
         * collected, callbacks only run postBlock on cancel.
         */
        private var wHandler: WeakReference<BoldChatUIHandler> = uiHandler.weakRef()

        override fun onComplete(result: Form?) {
            // A result is submitted through onFormResult; a null result reshows the same form as a
            // fragment when form data exists.
            result?.let {
                wHandler.get()?.onFormResult(it, postBlock)
                return
            }

            formData?.let {
                wHandler.get()?.showChatForm(it, postBlock)
            }
        }

        override fun onCancel(formType:String?) {

            // Cancellation is handled first, then the postBlock runs.
            wHandler.get()?.handleFormCancellation(formType)

            postBlock?.invoke()
        }
    }
}
