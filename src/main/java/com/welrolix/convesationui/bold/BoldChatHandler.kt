/*
 * Connects one BoldChat SDK session to the app's chat-handler framework in two directions. As the
 * SDK's BoldChatListener, it turns SDK callbacks into events sent through passEvent and
 * passStateEvent. In the other direction, it forwards posts, typing, form submissions, feature
 * checks and uploads to the BoldChat instance. startChat must run first: it creates and prepares
 * the SDK object on the first call and only restarts it on later calls, and until then every
 * forwarding call does nothing. sentMessages links each posted statement to the id the SDK
 * returned, so a later messageReceived can emit a delivery StatusEvent. It is emptied when the
 * chat ends and on destruct.
 */
package com.welrolix.convesationui.bold

import android.content.Context
import android.util.Log
import com.garrilio.bold.BoldChat
import com.garrilio.bold.BoldChatListener
import com.garrilio.bold.boldchat.core.PostChatData
import com.garrilio.bold.boldchat.core.PreChatData
import com.garrilio.bold.boldchat.core.UnavailabilityData
import com.garrilio.bold.boldchat.visitor.api.Form
import com.garrilio.core.AccountEvent
import com.garrilio.core.Chatter
import com.garrilio.core.ErrorEvent
import com.garrilio.core.FileUploadInfo
import com.garrilio.core.FormResults
import com.garrilio.core.InQueueEvent
import com.garrilio.core.MessageEvent
import com.garrilio.core.OperatorEvent
import com.garrilio.core.StatusEvent
import com.garrilio.core.SubmissionResultsEvent
import com.garrilio.core.UploadEvent
import com.garrilio.core.UploadResult
import com.garrilio.core.UserEvent
import com.welrolix.convesationui.parseErrorCode
import com.welrolix.convesationui.bold.model.BoldAccount
import com.welrolix.convesationui.structure.UiConfigurations
import com.welrolix.convesationui.structure.handlers.BaseChatHandler
import com.welrolix.nanoengine.AccountInfo
import com.welrolix.nanoengine.model.configuration.ConfigurationProvider
import com.welrolix.nanoengine.model.conversation.statement.IncomingStatement
import com.welrolix.sdkcore.model.ChatStatement
import com.welrolix.sdkcore.model.StatementScope
import com.welrolix.sdkcore.utils.Event
import com.welrolix.sdkcore.utils.NRError
import com.welrolix.sdkcore.utils.weakRef
import java.lang.ref.WeakReference
import kotlin.reflect.KMutableProperty

class BoldChatHandler(context: Context, var account: BoldAccount) : BaseChatHandler(), BoldChatListener {

    override val scope = StatementScope.BoldScope

    override val isLiveChat = true

    /**
     * This stays null until a startChat call gets through prepare. A failed prepare leaves it
     * null, so the next startChat builds a new instance.
     */
    private var boldChat: BoldChat? = null

    /**
     * If the context has been collected, startChat only emits a context_not_valid error.
     */
    private var wContext: WeakReference<Context>
    /**
     * This must be assigned before isEnabled runs, and uploadFile calls isEnabled, otherwise
     * reading it throws UninitializedPropertyAccessException.
     */
    lateinit var configurationProvider: ConfigurationProvider

    /**
     * Each key is the string form of postMessage's return value, and each value is the statement
     * still waiting for confirmation.
     */
    private val sentMessages: MutableMap<String, ChatStatement> = mutableMapOf()

    init {
        wContext = context.weakRef()
    }

    override fun startChat(accountInfo: AccountInfo?) {

        // A null accountInfo keeps the current account unchanged.
        accountInfo?.let { account.update(it) }

        wContext.get()?.let { context ->

            boldChat.let { boldChat ->

                if (boldChat == null) {

                    this.boldChat = BoldChat().apply {

                        visitorInfo = account.info()

                        // The SDK gets only a weak reference to this handler. endChat clears that
                        // reference to cut callbacks off.
                        wListener = this@BoldChatHandler.weakRef()

                        // If prepare throws IllegalStateException, the return exits startChat
                        // before the assignment to this.boldChat. The field therefore stays null,
                        // and an error event is emitted instead.
                        try {
                            prepare(context, account.apiKey(), mapOf(
                                    "IncludeBrandingValues" to "true",
                                    "IncludeLayeredBrandingValues" to "true",
                                    "IncludeChatWindowSettings" to "true"))

                        } catch (e: IllegalStateException) {
                            Log.e(TAG_BoldChatHandler,"failed to create bold session")
                            passEvent(ErrorEvent("chat_start_error", "Failed to create chat session, check provided apiKey."))
                            return
                        }

                        start()
                    }
                } else boldChat.start()

            }

        } ?: passEvent(ErrorEvent("context_not_valid", "Context in not available, can't start chat"))
    }

    override fun endChat(forceClose: Boolean) {

        // When forced, the listener reference is cleared before end(), so the callbacks caused by
        // ending, such as chatEnded, can no longer reach this handler.
        if (forceClose && UseHackToEndChat) boldChat?.wListener?.clear()

        boldChat?.end()
    }

    override fun destruct() {
        super.destruct()
        Log.d(TAG_BoldChatHandler, ":destruct")

        sentMessages.clear()
        boldChat?.destruct()

    }

    override fun post(message: ChatStatement) {

        // Posts go through only while the chat is active. Otherwise the message is dropped without
        // any event.
        boldChat?.takeIf { it.isChatActive() }?.let { boldChat ->

            // sending this phrase ends the chat instead of posting it
            if (UseHackToEndChat && message.text.contains("bye bye bold", true))
                // In the non-hack case, the statement is stored under the id returned by
                // postMessage. For example, id 42 is stored as key "42" so that messageReceived
                // with messageId "42" can match it.
                boldChat.end()
            else sentMessages["${boldChat.postMessage(message.text)}"] = message
        }
    }

    override fun messageReceived(message: String, messageId: String, timestamp: Long, sender: String) {

        // Using remove means each posted message yields at most one StatusEvent, and ids that are
        // not in the map are ignored.
        sentMessages.remove(messageId)?.let {
            passEvent(StatusEvent(it.timestamp, 1))
        }

    }

    override fun chatCreated(formData: PreChatData?) {
        passStateEvent("created", formData)
    }

    override fun chatStarted() {
        chatStarted = true
        passStateEvent("started")
    }

    override fun chatCreated() {
        super<BoldChatListener>.chatCreated()
    }

    override fun chatAccepted(timestamp: Long, operator: Chatter) {
        passStateEvent("accepted", operator)
    }

    override fun chatUnavailable(formData: UnavailabilityData?) {
        chatStarted = false
        passStateEvent("Unavailable", formData)

    }

    /**
     * Ending the chat also discards any posts still waiting for confirmation, so their StatusEvent
     * never arrives.
     */
    override fun chatEnded(formData: PostChatData?) {
        chatStarted = false
        sentMessages.clear()
        passStateEvent("ending", formData)
    }

    override fun error(code: Int, message: String?, data: Any?) = passEvent(ErrorEvent(parseErrorCode(code, "live_chat_error"), message, data))

    override fun operatorTyping(isTyping: Boolean) {
        Log.d(TAG_BoldChatHandler, "got operatorTyping event [$isTyping]")
        passEvent(OperatorEvent("operator_typing", scope, isTyping))
    }

    override fun operatorChanged(chatter: Chatter) = passEvent(OperatorEvent("operator_changed", scope, chatter))

    override fun messageArrived(message: String, timestamp: Long, sender: String) {
        Log.d(TAG_BoldChatHandler, "messageArrived{ [$timestamp]$sender: $message }")
        // The sender is only logged and is not copied into the statement.
        val statement = IncomingStatement().apply {

            text = message
            this.timestamp = timestamp
            scope = StatementScope.BoldScope
        }

        passEvent(MessageEvent(statement))
    }

    override fun visitorInfoUpdated() = passEvent(AccountEvent(account))

    fun submitForm(form: Form) {
        boldChat?.submitForm(form)
    }

    override fun formSubmissionResult(submissionData: FormResults) {
        // submissionData.data is cast to String, so any other type throws ClassCastException.
        listener?.handleEvent("data", SubmissionResultsEvent(SubmissionResultsEvent.SubmissionType.fromFormType(submissionData.data as String), submissionData))
    }

    override fun queuePositionUpdate(position: Int, cancelWaitEnabled: Boolean) {
        passEvent(InQueueEvent(position, cancelWaitEnabled, scope))
    }

    /**
     * Without a session, or when the SDK returns null, the key itself comes back. For example,
     * getBranding("x", "y") before startChat returns "x", not "y".
     */
    fun getBranding(brandingKey: String, fallback: String?): String = boldChat?.getBranding(brandingKey, fallback) ?: brandingKey

    /**
     * Only "file_upload_ftr" maps to an SDK setting, EnableFileTransfer, which is read with the
     * FeaturesDefaults value as its fallback. Any other name skips the SDK. Either way,
     * configurationProvider makes the final decision with that value as its second argument.
     */
    override fun isEnabled(featureName: String): Boolean {
        val boldFeatureName = when (featureName) {
            "file_upload_ftr" -> "EnableFileTransfer"
            else -> ""
        }

        val featureInProvider = UiConfigurations.FeaturesDefaults.isEnabled(featureName)
        val enabled = boldFeatureName.takeIf { it.isNotEmpty() }?.let { boldChat?.getSetting(it, featureInProvider) } ?: featureInProvider

        return configurationProvider.isEnabled(featureName, enabled)
    }

    /**
     * Only user_action events whose action is "userTyping" go to the SDK. Everything else goes to
     * the base handler.
     */
    override fun handleEvent(name: String, event: Event) {
        when(name){
            "user_action" -> {
                val userEvent = event as? UserEvent
                if(userEvent?.action == "userTyping"){
                    boldChat?.handleEvent(name, event)
                }
                else super.handleEvent(name, event)
            }
            else -> super.handleEvent(name, event)
        }
    }

    override fun uploadFile(uploadInfo: FileUploadInfo, uploadCompletion: ((UploadResult) -> Unit)?) {

        // The upload runs only when an uploader exists and the chat is active. If not, nothing
        // happens and uploadCompletion is not called. The !! follows the isChatActive check, which
        // already required boldChat to be non-null.
        if (isEnabled("file_upload_ftr")) {
            uploader?.takeIf { boldChat?.isChatActive() == true }?.upload(uploadInfo,
                    boldChat!!.sessionInfo(),
                    { progress: Int -> listener?.handleEvent("upload", UploadEvent(progress, uploadInfo)) }
                    , uploadCompletion)
        } else {
            Log.e(TAG_BoldChatHandler, "!!! Got upload request while feature is disabled. NRError.UploadError is passed.")
            listener?.handleEvent("error", ErrorEvent(NRError("upload_error", "illegal_state_error", "Got upload request while feature is disabled.")))
        }
    }

    companion object {
        const val TAG_BoldChatHandler = "BoldChatHandler"
        /**
         * This flag turns on both the "bye bye bold" phrase in post and the listener clearing in
         * endChat.
         */
        const val UseHackToEndChat = true
    }
}

/**
 * Finds a member named "extra" by reflection and sets it only if it is a mutable property. Any
 * exception is swallowed, so a missing property or a setter failure leaves the object unchanged.
 */
private fun FileUploadInfo.extra(extra: Any?) {
    try {
        val clazz = this.javaClass.kotlin
        val prop = clazz.members.firstOrNull { it.name == "extra" }
        (prop as? KMutableProperty<*>)?.setter?.call(this, extra)
    } catch (e: Exception) {
    }
}
