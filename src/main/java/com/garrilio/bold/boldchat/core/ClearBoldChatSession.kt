/*
 * Wraps the visitor API's Account and Chat in one session that keeps a BoldChatState and forwards
 * chat events to a BoldChatSessionListener. Builder configures an Account and returns the session.
 * A first start() asks the account to create a chat. CallBackListeners then receives every API
 * callback, updates chatSession, chatState and the answered/typer bookkeeping, and relays the
 * events to the session listener. A ChatPinger coroutine pings the chat and checks the answer and
 * chat timeouts until it is stopped, so chatState is changed both by API callbacks and by that
 * coroutine's main-dispatcher block.
 */
package com.garrilio.bold.boldchat.core

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.text.TextUtils
import android.text.style.ClickableSpan
import android.util.Log
import android.view.View

import com.garrilio.Typer
import com.garrilio.bold.boldchat.visitor.api.Account
import com.garrilio.bold.boldchat.visitor.api.Chat
import com.garrilio.bold.boldchat.visitor.api.ChatAvailabilityListener
import com.garrilio.bold.boldchat.visitor.api.ChatFinishedListener
import com.garrilio.bold.boldchat.visitor.api.ChatListener
import com.garrilio.bold.boldchat.visitor.api.ChatMessageListener
import com.garrilio.bold.boldchat.visitor.api.ChatQueueListener
import com.garrilio.bold.boldchat.visitor.api.ChatStartListener
import com.garrilio.bold.boldchat.visitor.api.ChatTyperListener
import com.garrilio.bold.boldchat.visitor.api.ChatUnavailableFormListener
import com.garrilio.bold.boldchat.visitor.api.CreateChatListener
import com.garrilio.bold.boldchat.visitor.api.EndedReason
import com.garrilio.bold.boldchat.visitor.api.Form
import com.garrilio.bold.boldchat.visitor.api.Message
import com.garrilio.bold.boldchat.visitor.api.PersonType
import com.garrilio.bold.boldchat.visitor.api.PostChat
import com.garrilio.bold.boldchat.visitor.api.PostChatSubmitListener
import com.garrilio.bold.boldchat.visitor.api.PreChat
import com.garrilio.bold.boldchat.visitor.api.UnavailableForm
import com.garrilio.bold.boldchat.visitor.api.internal.RequestUtil
import com.garrilio.core.FormResults
import com.garrilio.core.annotations.ErrorCodes
import com.garrilio.core.UnavailableReason
import com.welrolix.sdkcore.utils.NRError
import com.welrolix.sdkcore.utils.SystemUtil

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The constructor is private, so instances come only from Builder.build(), which also attaches the
 * Account this class needs before start() can create a chat.
 */
internal class ClearBoldChatSession private constructor(val apiKey: String, val context: Context) {

    /**
     * Span for links in chat text; only the "#cancel_queue" URL has an effect, and every other URL
     * is ignored on click.
     */
    private inner class LinkActionSpan internal constructor(private val mUrl: String) :
        ClickableSpan() {
        override fun onClick(view: View) {
            if (mUrl == "#cancel_queue") {
                chatPinger.stopRunning()
                // ChatEnding stops the pinger loop's state check and keeps onTyperUpdated from
                // reporting a new operator.
                chatState = BoldChatState.ChatEnding
            }
        }
    }

    /**
     * Passes availability callbacks through only while the wrapped listener is non-null; a null
     * listener turns every callback into a no-op.
     */
    private inner class ChatAvailabilityWrapper constructor(internal var mAvailabilityListener:
                                                      ChatAvailabilityListener?) : ChatAvailabilityListener {
        override fun onChatAvailable() {
            if (null != mAvailabilityListener) {
                mAvailabilityListener!!.onChatAvailable()
            }
        }

        override fun onChatUnavailable(unavailableReason: UnavailableReason) {
            if (null != mAvailabilityListener) {
                mAvailabilityListener!!.onChatUnavailable(unavailableReason)
            }
        }

        override fun onChatAvailabilityFailed(failType: Int, message: String?) {
            if (null != mAvailabilityListener) {
                mAvailabilityListener!!.onChatAvailabilityFailed(failType, message)
            }
        }
    }

    /**
     * Background loop that keeps the current chat alive and enforces the answer timeout and chat
     * timeout; stopRunning() ends it from either side.
     */
    private inner class ChatPinger {
        private var mLastPing: Long = 0
        private var mRunning = true
        private var pingJob : Job? = null

        /**
         * Resets mRunning so a stopped pinger can be restarted, and keeps the Job so stopRunning()
         * can cancel the loop during a delay.
         */
        fun start(chat: Chat) {
            mRunning = true
            pingJob = GlobalScope.launch(Dispatchers.Default) {
                pingChat(chat)
            }
        }

        fun stopRunning() {
            mRunning = false
            pingJob?.cancel()
        }

        suspend fun pingChat(chat: Chat) {
            // The loop ends once it is stopped, once this object is no longer the session's
            // chatPinger, or once chatState is declared after ChatActive in BoldChatState.
            while (mRunning && chatPinger === this && chatState.ordinal <= BoldChatState.ChatActive.ordinal) {

                val curTime = SystemUtil.syncedCurrentTimeMillis()
                // mLastPing starts at 0, so the first pass pings at once; after that a ping goes
                // out at most once per 30000 ms, whatever the loop delay is.
                if (mLastPing + 30000 < curTime) {
                    Log.d("BOLD", "Pinging Chat")
                    mLastPing = curTime
                    chat.pingChat(false, null)
                }

                // The timeout checks and the state changes they make run on the main dispatcher,
                // not on the Default thread that does the pinging.
                withContext(Dispatchers.Main) {
                if (chatState == BoldChatState.ChatActive && chat.answerTimeout > 0 && chat.started != null && chat.answered == null) {
                    val curTimeMillis = System.currentTimeMillis()
                    // answerTimeout is in seconds: with answerTimeout = 120 and a start time T,
                    // the check fires on the first pass after T + 120000 ms, stops the loop and
                    // asks for the unavailable form with reason answerTimeout.
                    if (curTimeMillis > chat.started.time + chat.answerTimeout * 1000) {
                        stopRunning()
                        chatState = BoldChatState.ChatInactive
                        chat.getUnavailableForm(UnavailableReason.answerTimeout, mCallBackListener)
                    }
                }
                // A chat that was answered, has no end time and reports isTimedOut is treated as
                // dropped and ended as Disconnected.
                if (null != chat.started && null != chat.answered && chat.ended == null && chat.isTimedOut) {
                    endChat(EndedReason.Disconnected)
                    stopRunning()
                }
                }
                // Before an answer the loop wakes every 5 s so the answer timeout is caught
                // promptly; after an answer it wakes every 30 s.
                delay(if (null != chat.answered) {
                    30000
                } else {
                    5000
                })
            }
            Log.d("BOLD", "Chat pinger stopped")
        }
    }


    /**
     * Account built by Builder; used only when chatSession has no account of its own.
     */
    private var chatAccount: Account? = null
    private val currentAccount: Account?
        get() = if (null != chatSession && null != chatSession!!.account) {
            chatSession!!.account
        } else {
            chatAccount
        }

    internal var chatSession: Chat? = null
        private set
    private var sStatus: String? = null
    private var sessionListener: BoldChatSessionListener? = null
    /**
     * Starts at Idle; start() and the callbacks move it through the other states, and fatalError()
     * returns it to Idle.
     */
    private var chatState = BoldChatState.Idle

    /**
     * One callback object serves every listener interface, so the removal calls in
     * removeListener() get the same instance that was added.
     */
    private val mCallBackListener = CallBackListeners()
    private var currentTyperID: Long? = null
    private var chatPinger = ChatPinger()
    /**
     * Makes chatAccepted fire only once per chat; closeChat() resets it for the next chat.
     */
    private var chatAnswered = false

    var sessionParams: Map<String, String>? = null

    /**
     * Falls back to "0" when the package manager cannot find this app's package.
     */
    private val version: String
        get() {
            var version = "0"
            try {
                val pInfo = context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_META_DATA)
                version = pInfo.versionName

            } catch (e: PackageManager.NameNotFoundException) {
                Log.e("BOLD", "Name not found", e)
            }

            return version
        }

    /**
     * Returns -1 while no chat exists.
     */
    private val visitorId: Long
        get() = if (null != chatSession) {
            chatSession!!.visitorID
        } else {
            -1
        }

    private val visitorKey: String
        get() = "bc_VisitorID_" + apiKey.hashCode()

    /**
     * Checked by start(); without INTERNET permission no chat is created.
     */
    private val isInternetPermissionAvailable: Boolean
        get() = context.checkCallingOrSelfPermission(Manifest.permission.INTERNET) == PackageManager.PERMISSION_GRANTED

    /**
     * True while the API reports a connection, or while chatState is ChatActive or ChatInactive,
     * even after the connection drops.
     */
    val isChatActive: Boolean
        get() = chatSession?.isConnected == true ||
                chatState == BoldChatState.ChatActive || chatState == BoldChatState.ChatInactive

    fun setCustomizedChatWindowId(chatWindowId: Long) {
        currentAccount?.setChatWindowID(chatWindowId)
    }

    /**
     * Works in two calls. With no chat it requests creation (InitialLoading), and onChatCreated
     * sets Created. The next call in Created actually starts the chat.
     */
    fun start() {
        if (!isInternetPermissionAvailable) {
            sessionListener?.chatSessionError(ErrorCodes.PERMISSION_ERROR, "internet permission is not available")
            // The listener is told first, then the session is closed so no pinger or chat
            // reference survives the failed start.
            closeChat()
            return
        }

        if (null != chatSession) {
            when (chatState) {
                BoldChatState.Created -> {
                    chatState = BoldChatState.ChatActive
                    chatSession!!.startChat(mCallBackListener)
                    return
                }
                BoldChatState.ChatActive -> {
                    // An active chat that the API already marks ended is closed as Unknown, which
                    // moves it to ChatInactive and notifies the listener.
                    if (null != chatSession && chatSession!!.isEnded) {
                        endChat(EndedReason.Unknown)
                        return
                    }
                }
                else -> if (chatState == BoldChatState.PreChat || chatState == BoldChatState.PostChat || chatState == BoldChatState.UnavailableChat) {
                    return
                }
            }
        }

        // Any state other than ChatActive/ChatInactive discards the current chat and requests a
        // new one; nothing happens if no account is set.
        if (chatState != BoldChatState.ChatActive && chatState != BoldChatState.ChatInactive) {
            Log.d("bold", "start: creating chat session")
            chatState = BoldChatState.InitialLoading
            chatSession = null
            if (null != currentAccount) {
                currentAccount!!.createChat(mCallBackListener, sessionParams)
            }
        }
    }

    /**
     * Only Operator and Visitor count as an online end, which goes through the server; every other
     * reason is handled locally.
     */
    fun endChat(endedReason: EndedReason) {
        val onlineEnd = endedReason == EndedReason.Operator || endedReason == EndedReason.Visitor
        chatPinger.stopRunning()

        if (onlineEnd && isChatActive) {
            chatState = BoldChatState.ChatEnding
            // An unanswered chat gets the unavailable form (answerTimeout reason); an answered one
            // is finished, which leads to onChatFinished.
            if (chatSession?.answered == null) {
                chatSession?.getUnavailableForm(UnavailableReason.answerTimeout, mCallBackListener)
            } else {
                chatSession?.finishChat(mCallBackListener)
            }
        } else if (!onlineEnd && chatState == BoldChatState.ChatActive) {
            chatState = BoldChatState.ChatInactive
            sessionListener?.chatSessionEnded(endedReason)
        }
    }

    /**
     * Leaves chatState unchanged; callers set the state that should follow.
     */
    fun closeChat() {
        chatPinger.stopRunning()
        chatSession = null
        chatAnswered = false
    }

    fun getChatAvailability(availabilityListener: ChatAvailabilityListener) {
        currentAccount?.getChatAvailability(ChatAvailabilityWrapper(availabilityListener))
    }

    /**
     * Also registers the callbacks on the current chat, if one exists; onChatCreated calls it
     * again to attach them to a new chat.
     */
    fun setListener(boldSessionListener: BoldChatSessionListener?) {
        sessionListener = boldSessionListener
        initChatSessionListeners()
    }

    /**
     * Needs both a session listener and a chat; with either missing, nothing is registered.
     */
    private fun initChatSessionListeners() {
        if (null != sessionListener) {
            chatSession?.apply {
                addChatListener(mCallBackListener)
                addTyperListener(mCallBackListener)
                addMessageListener(mCallBackListener)
                addQueueListener(mCallBackListener)
            }
        }
    }

    fun removeListener() {
        sessionListener = null
        if (null != chatSession) {
            chatSession!!.removeChatListener(mCallBackListener)
            chatSession!!.removeTyperListener(mCallBackListener)
            chatSession!!.removeMessageListener(mCallBackListener)
            chatSession!!.removeQueueListener(mCallBackListener)
        }
    }

    /**
     * Returns 0 when there is no chat; otherwise returns whatever Chat.sendMessage returns.
     */
    fun sendMessage(message: String): Long {
        return if (null != chatSession) {
            chatSession!!.sendMessage(message)
        } else 0
    }

    fun updateUserTypingIndication(isTyping: Boolean = false) {
        Log.d("ClearBoldChatSession", "Got user typing indication: $isTyping")
        chatSession?.visitorTyping = isTyping
    }

    /**
     * Order matters: the listener gets the error first, endChat may then report chatSessionEnded
     * if the chat was active, and resetting to Idle last lets the next start() create a fresh
     * chat.
     */
    private fun fatalError(code: Int, error: String) {
        sessionListener?.chatSessionError(code, error)
        endChat(if (code == RequestUtil.NETWORK_FAILURE) EndedReason.Disconnected else EndedReason.Unknown)
        closeChat()
        chatState = BoldChatState.Idle
    }

    /**
     * Form types other than these three, or a missing chat, are silently ignored.
     */
    fun submitForm(form: Form) {
        when (form) {
            is PreChat -> chatSession?.submitPreChat(form, mCallBackListener)
            is PostChat -> chatSession?.submitPostChat(form, mCallBackListener)
            is UnavailableForm -> chatSession?.submitUnavailableEmail(form, mCallBackListener)
        }
    }

    /**
     * Returns the branding value if present, else the fallback, else the key itself; e.g. a
     * missing key with no fallback returns brandingKey unchanged. The default map is read from
     * chatSession at call time.
     */
    fun getBranding(brandingKey: String, fallback: String? = null, brandings: Map<String, String>? = chatSession?.brandings): String {
        var returnValue = fallback
        brandings?.let { if (it.containsKey(brandingKey)) {brandings[brandingKey]} else {null}}?.let { returnValue = it }

        return returnValue ?: brandingKey
    }

    class Builder constructor(val context: Context, val apiKey: String) {
        private lateinit var boldSession: ClearBoldChatSession
        var sessionListener: BoldChatSessionListener? = null
        var visitorId: Long = 0
        var serverSet: String? = null
        var skipPreChat: Boolean = false
        var extraData: Map<String, Any>? = null
        /**
         * Default request parameters ask the server to return branding, chat window and layered
         * branding values.
         */
        var sessionParams: Map<String, String> = mutableMapOf(
                "IncludeBrandingValues" to true.toString(),
                "IncludeChatWindowSettings" to true.toString(),
                "IncludeLayeredBrandingValues" to true.toString()
        )

        fun build(): ClearBoldChatSession {
            boldSession = ClearBoldChatSession(apiKey, context)

            // The key is checked after construction, so an empty key throws before any account or
            // listener is set up.
            if (boldSession.apiKey.isEmpty()) {
                throw RuntimeException("No API Key configured")
            }

            try {
                val resources = boldSession.context.resources
                val metrics = resources.displayMetrics
                // Produces "<package>/<version> (<width>x<height>-<dpi>dpi)" for the request info;
                // any failure here is logged and the build continues.
                val additionalSystemInfo = boldSession.context.packageName + "/" + boldSession.version + " (" + metrics.widthPixels +
                        "x" + metrics.heightPixels + "-" + metrics.densityDpi + "dpi)"
                RequestUtil.setAdditionalInfo(additionalSystemInfo)
            } catch (t: Exception) {
                Log.i("BOLD", "Failed to add some extra info to user agent string (non critical)", t)
            }

            // No chat exists yet, so this only stores the listener.
            boldSession.setListener(sessionListener)
            boldSession.sessionParams = sessionParams

            val account = Account(boldSession.apiKey)
            account.setServerSet(serverSet)
            account.setExtraData(extraData)
            account.setSkipPreChat(skipPreChat)
            // A language entry is applied only when it is a String; other types are ignored.
            val language = extraData?.get("language")
            if (language is String) {
                account.setLanguage(language)
            }

            account.setVisitorID(visitorId)
            // The department entry must be a Long; an Int or any other type falls back to 0.
            account.setDepartmentID(extraData?.get("department") as? Long ?: 0)
            boldSession.chatAccount = account

            return boldSession
        }
    }

    /**
     * Single receiver for all chat API callbacks; each handler updates the session state, then
     * forwards to sessionListener when one is set.
     */
    private inner class CallBackListeners : CreateChatListener, ChatStartListener, ChatFinishedListener,
            ChatTyperListener, ChatListener, ChatMessageListener, ChatQueueListener, PostChatSubmitListener, ChatUnavailableFormListener {



        /**
         * Stores the chat before anything else so setListener() can attach callbacks to it, marks
         * Created for the next start() call, and starts pinging right away.
         */
        override fun onChatCreated(preChat: PreChat?, chat: Chat) {
            chatSession = chat
            setListener(sessionListener)
            chatState = BoldChatState.Created
            sessionListener?.chatSessionCreated(preChat, chat)

            chatPinger.start(chat)

            // A known visitor ID that differs from the new chat's one hints at a replaced chat reference
            if (currentAccount?.visitorID != 0L && currentAccount?.visitorID != chat.visitorID) {
                Log.w("ClearBoldChatSession", "onChatCreated: something may be wrong, chat reference was changed")
            }
            // Remembers the server's visitor ID on the account and reports it to the listener.
            currentAccount?.visitorID = chat.visitorID
            Log.i("ClearBoldChatSession", "onChatCreated: Passing visitor info update for chatID = ${chat.chatID} and visitorID = ${chat.visitorID}")
            sessionListener?.visitorInfoUpdated(chat.chatID, chat.visitorID)
        }

        override fun onChatCreateFailed(failType: Int, message: String) {
            var errorMessage = message
            // For network failures the message is swapped for the branded text, if any, keeping
            // the server message as fallback.
            if (failType == RequestUtil.NETWORK_FAILURE) {
                errorMessage = getBranding("api#generic#network_failed", message, chatSession?.brandings)
            }
            fatalError(failType, errorMessage)
        }

        override fun onChatStarted() {
            chatState = BoldChatState.ChatActive
            sessionListener?.chatSessionStarted()
        }

        override fun onChatStartFailed(failType: Int, message: String) {
            // Set before fatalError so its endChat call, seeing no ChatActive state, sends no
            // chatSessionEnded event.
            chatState = BoldChatState.ChatInactive
            fatalError(failType, message)
        }

        /**
         * Variant carrying the chat: the chat is stored as the session's chat before the shared
         * handling runs.
         */
        override fun onChatUnavailable(unavailableReason: UnavailableReason, unavailableForm: UnavailableForm?, chat: Chat, brandings: Map<String, String>) {
            chatSession = chat
            onChatUnavailable(unavailableReason, unavailableForm, chat)
        }

        override fun onChatUnavailable(unavailableReason: UnavailableReason, unavailableForm: UnavailableForm?, chat: Chat) {
            var form = unavailableForm
            // A form with null or empty fields is treated as no form, so the listener receives
            // null instead of an empty form.
            if (null != form && (null == unavailableForm!!.formFields || unavailableForm.formFields.size <= 0)) {
                form = null
            }
            if (null != form) {
                sessionListener?.chatSessionUnavailable(unavailableReason, unavailableForm, chat)
            } else {
                sessionListener?.chatSessionUnavailable(unavailableReason, null, chat)
            }
        }

        override fun onChatFatalError(failType: Int, message: String) {
            fatalError(failType, message)
        }

        override fun onChatUpdated(chat: Chat) {

            Log.v("ClearBoldChatSession", "chatState = $chatState")
            // An ended chat is closed only from ChatActive, so later updates for an already ended
            // chat are ignored.
            if (chat.isEnded) {
                if (chatState == BoldChatState.ChatActive) {
                    endChat(chat.endedReason)
                }
            } else if (chatState == BoldChatState.ChatActive && null != chat.answered) {
                var currentOperator: Typer? = null

                // Picks the first Operator typer, if any.
                for (typer in chat.typers.values) {
                    if (typer.personType == PersonType.Operator) {
                        currentOperator = typer
                        break
                    }
                }

                // The first answered update reports chatAccepted, with a placeholder operator if
                // no operator typer exists yet; later updates only pass on the operator's typing
                // state.
                if (!chatAnswered) {
                    chatAnswered = true
                    sessionListener?.chatAccepted(chat.answered.time, prepareOperator(currentOperator
                            ?: Typer(PersonType.Operator)))

                    currentOperator?.let {
                        sessionListener?.operatorChanged(it)
                    }
                } else if (null != currentOperator) {
                    onOperatorTypingChanged(currentOperator.isTyping)
                }
            }
        }

        /**
         * Mutates the given typer: an empty name is replaced by the operator branding, or by the
         * typer's role when no branding exists.
         */
        fun prepareOperator(operatorTyper: Typer): Typer {
            if (TextUtils.isEmpty(operatorTyper.name)) {
                operatorTyper.setName(getBranding( "api#chat#operator", operatorTyper.role))
            }
            return operatorTyper
        }

        /**
         * Acts only once the chat is answered. A person ID unlike the last one is recorded (except
         * while ending), but only Operator typers are forwarded, so a visitor typer can change
         * currentTyperID without any event.
         */
        override fun onTyperUpdated(typer: Typer) {
            if (null != chatSession && null != chatSession!!.answered) {
                var newOperator: Typer? = null
                if (null == currentTyperID || currentTyperID!!.compareTo(typer.personID) != 0) {
                    if (chatState != BoldChatState.ChatEnding) {
                        currentTyperID = typer.personID
                        newOperator = typer
                    }
                }
                if (typer.personType == PersonType.Operator) {
                    onOperatorTypingChanged(typer.isTyping, newOperator)
                }
            }
        }

        private fun onOperatorTypingChanged(isTyping: Boolean, typer: Typer? = null) {
            sessionListener?.let {
                it.operatorTyping(isTyping)
                typer?.let { newOperator ->
                    it.operatorChanged(prepareOperator(newOperator))
                }
            }
        }

        override fun onChatFinished(chat: Chat, postChat: PostChat?) {

            // The reason comes from the session's chat, not from the chat passed in, and defaults
            // to Unknown.
            val endedReason = chatSession?.endedReason ?: EndedReason.Unknown

            // With no post-chat form the session is finished and closed, but only if the callback
            // is for the current chat. With a form the session stays open so the form can be
            // submitted.
            if (null == postChat) {
                if (chat === chatSession) {
                    chatState = BoldChatState.Finished
                    closeChat()
                } else {
                    Log.d("BOLD", "Chat context changed, onChatFinished context no longer valid.")
                }
            } else {
                // Adds the transcript branding as a heading on the "email" field when the form has
                // one.
                postChat.getFormField("email")?.setAdditionalHeading(getBranding("api#email#transcript"))
            }

            sessionListener?.chatSessionEnded(endedReason, postChat, chat)
        }

        /**
         * Auto messages are ignored.
         */
        override fun onAutoMessage(text: String) {

        }

        /**
         * Preliminary messages are ignored; only confirmed messages reach the listener.
         */
        override fun onPreliminaryMessageAdded(message: Message) {

        }

        /**
         * Operator messages go to messageArrived and visitor messages to messageReceived with
         * their ID; other person types are dropped.
         */
        override fun onMessageAdded(message: Message) {
            sessionListener?.let {
                if (message.personType == PersonType.Operator) {
                    it.messageArrived(message.text, message.name, message.created)
                }
            }

            sessionListener?.let {
                if (message.personType == PersonType.Visitor) {
                    it.messageReceived(message.text, message.messageID, message.name, message.created)
                }
            }
        }

        override fun onUpdateQueue(position: Int, unavailableFormEnabled: Boolean) {
            Log.d("ClearBoldChatSession", "OnUpdateQueue: position in queue = $position")
            sessionListener?.queuePositionUpdate(position, unavailableFormEnabled)
        }

        /**
         * Success and failure both end and close the session; the result tells the listener which
         * happened.
         */
        override fun onPostChatSubmitted(postChatForm: Form) {
            chatState = BoldChatState.Finished
            closeChat()
            sessionListener?.formSubmissionResult(FormResults("PostChatForm"))
        }

        override fun onPostChatSubmitFailed(postChatForm: Form , message: String) {
            chatState = BoldChatState.Finished
            closeChat()
            sessionListener?.formSubmissionResult(FormResults("PostChatForm" ,
                    NRError( ErrorCodes.FORM_SUBMISSION_ERROR.toString() , message)))

        }

        /**
         * If the unavailable form cannot be fetched, the listener is still told the chat is
         * unavailable, with no form.
         */
        override fun onChatUnavailableFailed(reason: UnavailableReason, errorCode: Int, message: String) {
            Log.e("ClearBoldChatSession", "onChatUnavailableFailed: failed to receive unavailability form due to \n$message\nPassing unavailability event with message")
            sessionListener?.chatSessionUnavailable(reason, null, chatSession)
        }

        /**
         * A null errorCode means the unavailable form was submitted; any code becomes a submission
         * error carrying the message.
         */
        override fun onUnavailableSubmissionResult(errorCode: Int?, message: String?) {
            chatState = BoldChatState.Finished
            closeChat()
            var confirmation: NRError?
            confirmation = if (null == errorCode) {
                null
            } else {
                NRError( ErrorCodes.FORM_SUBMISSION_ERROR.toString() , message)
            }
            sessionListener?.formSubmissionResult(FormResults("UnavailabilityForm", confirmation))
        }
    }

    companion object {
        const val TAG_ClearBoldChatSession = "ClearBoldChatSession"
    }
}
