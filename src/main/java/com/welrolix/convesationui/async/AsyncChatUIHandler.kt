/*
 * Connects the live-chat UI to an async messaging session. startChat builds AsyncDetails from the
 * account and starts the session. The session then calls back into this handler through
 * chatCreated, chatStarted, messageArrived, messageReceived and chatEnded. Each callback hands its
 * UI work to the chat delegate on the main thread and passes a state event. Text typed in the
 * input goes through post, which shows the statement and sends it. Error codes 503 and -100 become
 * an unavailable or error event plus a system message, and other codes go to the parent.
 * setConfigurationProvider must be called before anything reads isEnabled.
 */
package com.welrolix.convesationui.async

import android.content.Context
import android.util.Log
import com.garrilio.async.AsyncSession
import com.garrilio.async.core.AsyncDetails
import com.garrilio.async.core.AsyncListener
import com.garrilio.async.core.Message
import com.garrilio.async.stompclient.okhttpstompclient.OkStompClient
import com.garrilio.bold.boldchat.visitor.api.EndedReason
import com.garrilio.core.ErrorEvent
import com.garrilio.core.UnavailableEvent
import com.garrilio.core.UnavailableReason
import com.welrolix.convesationui.LiveChatUIHandler
import com.welrolix.convesationui.R
import com.welrolix.convesationui.getUnavailableMessage
import com.welrolix.convesationui.parseErrorCode
import com.welrolix.convesationui.structure.UiConfigurations
import com.welrolix.convesationui.views.ChatbarData
import com.welrolix.convesationui.views.autocomplete.ChatInputData
import com.welrolix.nanoengine.AccountInfo
import com.welrolix.nanoengine.model.configuration.ConfigurationLoaded
import com.welrolix.nanoengine.model.configuration.ConfigurationProvider
import com.welrolix.nanoengine.model.conversation.applicationId
import com.welrolix.nanoengine.model.conversation.statement.IncomingStatement
import com.welrolix.nanoengine.model.conversation.statement.OutgoingStatement
import com.welrolix.sdkcore.model.ChatStatement
import com.welrolix.sdkcore.model.RemovableSystemStatement
import com.welrolix.sdkcore.model.StatementScope
import com.welrolix.sdkcore.utils.Notification
import com.welrolix.sdkcore.utils.SystemUtil
import com.welrolix.sdkcore.utils.runMain

internal class AsyncChatUIHandler(
    context: Context,
    val account: AsyncAccount

) : LiveChatUIHandler(context), AsyncListener {

    /**
     * Only setConfigurationProvider sets this. If enableChatInput(true, ...) runs earlier,
     * isEnabled reads it unset and throws.
     */
    private lateinit var configurationProvider: ConfigurationProvider

    /**
     * The listener is registered here, so every session callback reaches this handler.
     */
    private var asyncSession = AsyncSession(OkStompClient()).apply {
        setListener(this@AsyncChatUIHandler)
    }

    override val isActive: Boolean
        get() = asyncSession.isActive()

    override val scope: StatementScope
        get() = StatementScope.AsyncScope

    override fun getBranding(brandingKey: String, fallback: String?): String {
        return asyncSession.getBranding(brandingKey, fallback)
    }

    override fun startChat(accountInfo: AccountInfo?) {

        super.startChat(accountInfo)

        // An explicit accountInfo takes precedence over the constructor's account.
        val info = accountInfo ?: account

        val asyncDetails = AsyncDetails(
            appId = info.info.applicationId,
            apiKey = info.apiKey,
            userId = info.info.id
        ).apply {

            // The stored values must be a String and a Long, or be absent. A missing timeout
            // becomes 0L.
            language = info.info.getExtraData("language") as String?
            ackTimeout = (info.info.getConfiguration("messageAckTimeout") as Long?) ?: 0L
        }

        asyncSession.start(asyncDetails)
    }

    override fun endChat(forceClose: Boolean) {

        // The UI waits until chatEnded calls waiting(false).
        waiting(true)
        asyncSession.end(forceClose)
    }

    override fun chatCreated() {

        enableChatInput(true, ChatInputData())

        passStateEvent("created")

        runMain {

            // The statement lists the two notification names that chatStarted and chatEnded later
            // send. With no context, the branding fallback is null.
            chatDelegate?.injectSystem(
                RemovableSystemStatement(
                    removalNotifications = arrayListOf("on_chat_accepted", "on_chat_end"),
                    text = asyncSession.getBranding(
                        "api#chat#waiting_for_operator",
                        context?.getString(R.string.live_chat_waiting)
                    ),
                    sScope = scope,
                    timestamp = SystemUtil.syncedCurrentTimeMillis()
                )
            )
        }
    }

    override fun enableChatInput(enable: Boolean, cmpData: ChatInputData?) {

        if (enable) {
            cmpData?.apply {

                // Only voice input depends on configuration. Upload, autocomplete and typing
                // monitoring are always off for async chats.
                voiceEnabled = isEnabled("SpeechRecognition")
                uploadEnabled = false

                autocompleteEnabled = false
                typingMonitoringEnabled = false

                // Typed text goes through post as an async-scoped outgoing statement, so it is
                // shown and sent.
                onSendInput = { post(OutgoingStatement(it.text, StatementScope.AsyncScope)) }
                inputEnabled = true
            }
        }

        super.enableChatInput(enable, cmpData)
    }

    override fun chatStarted() {

        passStateEvent("started")

        runMain {
            chatDelegate?.apply {
                notify(Notification("on_chat_accepted"))
                injectSystemMessage(
                    asyncSession.getBranding("api#prechat#start", context?.getString(R.string.async_chat_start))
                )
                // The chat bar switches to the end-chat controls once an operator accepts.
                onChatbarDataChanged?.invoke(ChatbarData().applyEndChatData())
            }
        }
    }

    override fun setConfigurationProvider(provider: ConfigurationProvider): ConfigurationLoaded? {

        configurationProvider = provider
        // Nothing is loaded here. The provider is kept only for isEnabled.
        return null
    }

    override fun isEnabled(featureName: String): Boolean {
        // The built-in default is the fallback the provider gets for a feature it does not
        // configure.
        val enabled = UiConfigurations.FeaturesDefaults.isEnabled(featureName)
        return configurationProvider.isEnabled(featureName, enabled)
    }

    override fun messageArrived(message: String, timestamp: Long, sender: String) {

        Log.d(TAG, "messageArrived{ [$timestamp]$sender: $message }")

        val response = IncomingStatement().apply {

            this.text = message
            this.timestamp = timestamp
            this.scope = StatementScope.AsyncScope
        }

        runMain {

            chatDelegate?.injectIncoming(response)
        }
    }

    override fun messageReceived(message: String, messageId: String, timestamp: Long, sender: String) {

        runMain {

            // A non-numeric messageId updates status 0 instead of throwing.
            chatDelegate?.updateStatus(messageId.toLongOrNull() ?: 0L, 1)
        }
    }

    override fun onHistory(messages: ArrayList<Message>) {
        TODO("not implemented")
    }

    override fun chatEnded(endedReason: EndedReason) {

        runMain {
            waiting(false)

            chatDelegate?.notify(Notification("on_chat_end"))

            when(endedReason) {

                // Unknown and Disconnected reuse error(-100), which shows the disconnection
                // message. Any other reason shows the ended text with the reason's name.
                EndedReason.Unknown, EndedReason.Disconnected -> error(-100)

                else -> injectSystemMessage(
                    asyncSession.getBranding(
                        "api#chat#ended",
                        context?.getString(R.string.async_chat_ended, endedReason.name)
                    )
                )
            }
        }

        // These run on the calling thread, outside the runMain block.
        clearChatUI()

        passStateEvent("ended")
    }

    override fun post(message: ChatStatement) {

        chatDelegate?.injectOutgoing(message)

        // The statement's timestamp goes to the session as the first argument, next to the text.
        asyncSession.send(message.timestamp, message.text)
    }

    override fun error(code: Int, message: String?, data: Any?) {

        // system message to show once the error was handled
        var errorMsg: String? = null

        when(code){

            503 -> {

                errorMsg = asyncSession.getBranding(
                        "api#unavailable#unavailable",
                        context?.getString(R.string.async_chat_unavailable)
                    )

                runMain {

                // The reason is expected as a String in data. Anything else becomes Unknown's
                // name.
                val reason = data as? String ?: UnavailableReason.Unknown.name

                clearChatUI()

                passEvent(UnavailableEvent(
                    false,
                    reason,
                    scope,
                    getUnavailableMessage(reason, getString("R.string.chat_start_error", reason), asyncSession::getBranding)
                ))
                }
            }

            -100 -> {

                errorMsg = asyncSession.getBranding(
                    "api#chat#disconnected", context?.getString(R.string.chat_disconnection_error)
                )

                // This event is passed right away on the calling thread, unlike the 503 event.
                passEvent(ErrorEvent(parseErrorCode(code), errorMsg))
            }
            else -> super<LiveChatUIHandler>.error(code, message, data)
        }

        // The message is injected on the main thread only when one of the two branches above set
        // it.
        errorMsg?.runMain {
            injectSystemMessage(it)
        }
    }

    companion object {
        private const val TAG = "AsyncChatUIHandler"
    }
}
