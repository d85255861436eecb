/*
 * Wraps a chat session and turns its callbacks into calls on a `BoldChatListener`. `prepare`
 * builds the session from `visitorInfo` and the caller's parameters, and `start` begins it;
 * calling `start` without a prepared session reports an error to the listener. An inner listener
 * receives the session's events, reads `boldSession` and `listener` when each event arrives, and
 * forwards the events with branding data attached. `destruct` ends and closes the session and
 * drops both references, so `prepare` must run again before reuse. `ChatAvailability` queries
 * availability and departments through `Account`, with no session needed.
 */
package com.garrilio.bold

import android.content.Context
import android.util.Log

import com.garrilio.bold.boldchat.core.BoldChatSessionListener
import com.garrilio.bold.boldchat.core.ClearBoldChatSession
import com.garrilio.bold.boldchat.core.Configuration
import com.garrilio.bold.boldchat.core.PostChatData
import com.garrilio.bold.boldchat.core.PreChatData
import com.garrilio.bold.boldchat.core.UnavailabilityData
import com.garrilio.bold.boldchat.visitor.api.Account
import com.garrilio.bold.boldchat.visitor.api.Chat
import com.garrilio.bold.boldchat.visitor.api.ChatAvailabilityListener
import com.garrilio.bold.boldchat.visitor.api.DepartmentsResponse
import com.garrilio.bold.boldchat.visitor.api.EndedReason
import com.garrilio.bold.boldchat.visitor.api.Form
import com.garrilio.bold.boldchat.visitor.api.PostChat
import com.garrilio.bold.boldchat.visitor.api.PreChat
import com.garrilio.bold.boldchat.visitor.api.UnavailableForm
import com.garrilio.core.AccountDetails
import com.garrilio.core.Chatter
import com.garrilio.core.FormResults
import com.garrilio.core.UnavailableReason
import com.garrilio.core.UserEvent
import com.welrolix.nanoengine.model.conversation.SessionInfo
import com.welrolix.nanoengine.model.conversation.chatId
import com.welrolix.nanoengine.model.conversation.skipPrechat
import com.welrolix.nanoengine.model.conversation.visitorId
import com.welrolix.sdkcore.utils.Event
import com.welrolix.sdkcore.utils.EventListener

import java.lang.ref.WeakReference
import java.text.DateFormat
import java.util.Date

class BoldChat : EventListener {

    /**
     * Resolved from the weak reference on every read, so it is null when no listener was set or it
     * has been collected; every forwarded callback is then silently dropped.
     */
    val listener: BoldChatListener?
        get() = wListener?.get()

    /**
     * Read by `prepare` for `skipPrechat`, `visitorId` and `extraData`, and written by
     * `visitorInfoUpdated`; changes made after `prepare` do not reach the session already built.
     */
    var visitorInfo  = SessionInfo()
    var dateFormat: DateFormat? = null

    private var boldSession: ClearBoldChatSession? = null
    var wListener: WeakReference<BoldChatListener>? = null

    /**
     * Inner so that each callback sees the current `boldSession` and `listener` rather than values
     * captured when it was created.
     */
    private inner class InternalSessionListener : BoldChatSessionListener {

        override fun chatSessionStarted() {
            Log.d(TAG_BoldChat, "BoldChat:event: chatSessionStarted")
            listener?.chatStarted()
        }

        override fun chatSessionCreated(prechatdata: PreChat?, chat: Chat?) {
            Log.d(TAG_BoldChat, "BoldChat:event: chatSessionCreated")
            // A `PreChatData` is built only when the pre-chat form is present; brandings fall back
            // to an empty map while no configuration is loaded.
            listener?.chatCreated(prechatdata?.let{
                PreChatData(it, boldSession?.chatSession?.configuration?.brandings ?: mapOf(), boldSession?.context)
            })
        }

        override fun chatSessionEnded(endedReason: EndedReason, post: PostChat?, chat: Chat?) {
            Log.d(TAG_BoldChat, "BoldChat:event: chatSessionEnded")
            listener?.chatEnded(
                    PostChatData(endedReason, post, boldSession?.chatSession?.configuration?.brandings ?: mapOf(), boldSession?.context))
        }

        override fun chatSessionUnavailable(reason: UnavailableReason?, form: UnavailableForm?, chat: Chat?) {
            Log.d(TAG_BoldChat, "BoldChat:event: chatSessionUnavailable")
            listener?.chatUnavailable(UnavailabilityData(reason, form, boldSession?.chatSession?.configuration?.brandings ?: mapOf(),
                    boldSession?.context))
        }

        override fun chatSessionClosed() {
            Log.d(TAG_BoldChat, "BoldChat:event: chatSessionClosed")
        }

        override fun messageArrived(message: String, sender: String?, sent: Date) {
            Log.d(TAG_BoldChat, "BoldChat:event: messageArrived: $message, $sender, $sent")
            // A null sender becomes an empty string, and the `Date` becomes epoch milliseconds.
            listener?.messageArrived(message, sent.time, sender ?: "")
        }

        override fun messageReceived(message: String, id: Long, sender: String?, sent: Date) {
            Log.d(TAG_BoldChat, "BoldChat:event: messageReceived by server: $id, $sender, $sent")
            // The server-assigned numeric id is passed on as its decimal string.
            listener?.messageReceived(message, id.toString(), sent.time, sender ?: "")
        }

        override fun operatorChanged(operator: Chatter) {
            listener?.operatorChanged(operator)
        }

        override fun operatorTyping(typing: Boolean) {
            Log.d(TAG_BoldChat, "BoldChat:event: operatorTyping")
            listener?.operatorTyping(typing)
        }

        override fun chatSessionError(code: Int, description: String?, data: Any?) {
            Log.d(TAG_BoldChat, "BoldChat:event: chatSessionError: $code, $description")
            listener?.error(code, description, data)
        }

        override fun visitorInfoUpdated(chatID: Long, visitorId: Long?) {
            // The chat id is always replaced, while a null visitor id leaves the previous one in
            // place.
            visitorInfo.chatId = chatID
            if (visitorId != null){
                visitorInfo.visitorId = visitorId
            }
            listener?.visitorInfoUpdated()
        }

        override fun chatAccepted(timestamp: Long, operator: Chatter) {
            Log.d(TAG_BoldChat, "BoldChat: chat just got accepted by operator: ${operator.name}")
            listener?.chatAccepted(timestamp, operator)
        }

        override fun formSubmissionResult(submissionData: FormResults) {
            Log.d(TAG_BoldChat, "BoldChat: got form submission result form:" +
                    "${submissionData.data} with error: ${submissionData.error}}")
            listener?.formSubmissionResult(submissionData)
        }

        override fun queuePositionUpdate(queuePosition: Int, cancelWaitEnabled: Boolean) {
            listener?.queuePositionUpdate(queuePosition, cancelWaitEnabled)
        }
    }

    /**
     * The builder reads `visitorInfo` at this moment. A `RuntimeException` leaves `boldSession`
     * null and is rethrown as `IllegalStateException`. Returning `this` allows chaining, e.g.
     * `prepare(ctx, key).start()`.
     */
    fun prepare(context: Context, apiKey: String, sessionParams: Map<String, String> = mapOf()): BoldChat {

        Log.d(TAG_BoldChat, "BoldChat: building chat session")

        try {
            this.boldSession = ClearBoldChatSession.Builder(context, apiKey).run {

                this.sessionListener = InternalSessionListener()
                this.skipPreChat = visitorInfo.skipPrechat
                this.visitorId = visitorInfo.visitorId
                this.extraData = visitorInfo.extraData
                this.sessionParams = sessionParams.toMutableMap()

                this.build()
            }

        } catch (e: RuntimeException) {
            this.boldSession = null
            throw IllegalStateException("Session creation failure", e)
        }
        return this
    }

    fun create(): BoldChat {
        return start()
    }

    fun start(): BoldChat {

        Log.d(TAG_BoldChat, "BoldChat: starting chat")
        // With no prepared session, the listener receives error 404 "illegal_state_error" instead
        // of a start.
        boldSession?.start() ?: listener?.error(404, "illegal_state_error")
        return this
    }

    fun end() {
        Log.d(TAG_BoldChat, "BoldChat: user ending chat, ${boldSession?.isChatActive ?: "not active"}")
        // An active session ends with the `Visitor` reason and reports back through
        // `chatSessionEnded`. Otherwise the listener is told directly, with a `PostChatData`
        // holding only the reason, so callers still get an end event.
        if (boldSession != null && boldSession!!.isChatActive)
            boldSession?.endChat(EndedReason.Visitor)
        else listener?.chatEnded(PostChatData(EndedReason.Visitor))
    }

    fun postMessage(message: String): Long {
        Log.d(TAG_BoldChat, "BoldChat: postMessage $message")
        // Returns 0 when no session exists.
        return boldSession?.sendMessage(message) ?: 0
    }

    fun isChatActive(): Boolean {
        return boldSession?.isChatActive ?: false
    }

    fun destruct() {
        Log.d(TAG_BoldChat, ":destruct")
        // `end` runs first, while `boldSession` still exists, so an active chat is ended before
        // the session is closed and detached.
        end()
        boldSession?.closeChat()
        boldSession?.removeListener()
        boldSession = null
        // Clearing the weak reference stops any later callback from reaching the old listener.
        wListener?.clear()
    }


    fun submitForm(form: Form) {
        boldSession?.submitForm(form)
    }

    private val chatConfig: Configuration?
        get() = boldSession?.chatSession?.configuration

    /**
     * A blank branding counts as missing, so `getBranding("k", "x")` returns "x" when the value is
     * "" or "  ".
     */
    fun getBranding(brandingKey: String, fallback: String? = null): String? =
            chatConfig?.brandings?.get(brandingKey)?.takeIf { it.isNotBlank() } ?: fallback

    /**
     * `String.toBoolean` is true only for "true", ignoring case, so any other present value yields
     * false, not the fallback; the fallback applies only when the key or configuration is absent.
     */
    fun getSetting(settingKey: String, fallback: Boolean? = null): Boolean? =
            chatConfig?.settings?.get(settingKey)?.toBoolean() ?: fallback

    /**
     * Only "user_action" events that are a `UserEvent` with action "userTyping" are handled; data
     * that is not a Boolean counts as not typing.
     */
    override fun handleEvent(name: String, event: Event) {

        when (name) {
            "user_action" ->
                (event as? UserEvent)?.takeIf { it.action == "userTyping" }?.let {
                    boldSession?.updateUserTypingIndication(it.data as? Boolean ?: false)
                }
        }
    }

    fun sessionInfo(): AccountDetails? {
        // Null until `prepare` has built a session that exposes a chat session.
        val chatSession = boldSession?.chatSession ?: return null
        val info = AccountDetails()

        info.clientId = chatSession.clientID.toString()
        info.chatId = chatSession.chatID.toString()
        info.accountId = chatSession.account.accessKey.accountId.toString()
        // A null server set is stored as an empty string.
        info.serverSet = chatSession.account.accessKey.serverSet ?: ""
        info.visitorId = chatSession.visitorID.toString()

        return info
    }

    class ChatAvailability {

        fun checkAvailability(apiKey: String, visitorId: Long = 0, departmentId: Long = 0,
                              callback: ChatAvailabilityListener) {
            val account = Account(apiKey).apply {
                // The department is set only for positive ids, so the default 0 leaves the
                // account's department unchanged; the visitor id is always set.
                if (departmentId > 0) departmentID = departmentId
                this.visitorID = visitorId
            }

            account.getChatAvailability(callback)
        }

        fun availableDepartments(apiKey: String, callback: DepartmentsResponse) {
            Account(apiKey).getAvailableDepartments(callback)
        }

    }

    companion object {
        const val TAG_BoldChat = "BoldChat"
        const val FileUploadSettings = "EnableFileTransfer"
        const val CustomizableChatWindowID = 2278983498331504522L
    }
}
