/*
 * Runs one chat session over a STOMP client. start fetches the async config over HTTP, copies the
 * endpoint, brandings and outgoing channel into the details, and then connects. On connection the
 * session subscribes on its senderId and sends a start-chat message, and incoming JSON frames are
 * dispatched by type to the listener. Outgoing messages stay in sentMessages until an ack removes
 * them, or until a timeout coroutine removes and handles them. start must run before connect,
 * send, end or getBranding, because these read the lateinit asyncDetails.
 */
package com.garrilio.async

import android.util.Log
import com.google.gson.Gson
import com.garrilio.Typer
import com.garrilio.async.core.AsyncConfigResponse
import com.garrilio.async.core.AsyncDetails
import com.garrilio.async.core.AsyncListener
import com.garrilio.async.core.AsyncMessage
import com.garrilio.async.core.Content
import com.garrilio.async.core.DisconnectReason
import com.garrilio.async.core.IStompClient
import com.garrilio.async.core.Message
import com.garrilio.async.core.MessageType
import com.garrilio.async.core.StompClientListener
import com.garrilio.async.core.UserInfo
import com.garrilio.async.core.areEquals
import com.garrilio.async.core.conversationAckMsg
import com.garrilio.async.core.conversationMsg
import com.garrilio.async.core.errorMsg
import com.garrilio.async.core.finishChatAckMsg
import com.garrilio.async.core.finishChatMsg
import com.garrilio.async.core.historyAckMsg
import com.garrilio.async.core.messageMsg
import com.garrilio.async.core.startChatAckMsg
import com.garrilio.async.core.startChatMsg
import com.garrilio.bold.ApiFactory
import com.garrilio.bold.boldchat.core.BoldChatState
import com.garrilio.bold.boldchat.visitor.api.AccessKey
import com.garrilio.bold.boldchat.visitor.api.PersonType
import com.garrilio.core.Chatter
import com.garrilio.core.UnavailableReason
import com.garrilio.core.annotations.ErrorCodes
import com.welrolix.sdkcore.utils.NRError
import com.welrolix.sdkcore.utils.SystemUtil
import com.welrolix.sdkcore.utils.data.DataManager
import com.welrolix.sdkcore.utils.network.OnDataResponse
import com.welrolix.sdkcore.utils.network.Response
import java.lang.reflect.Type
import java.util.ArrayList
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class AsyncSession(private val stompClient: IStompClient): StompClientListener {

    /**
     * Taken from the synced clock at construction, and used as the subscription arguments and as
     * the sender of every AsyncMessage.
     */
    private var senderId: Long = SystemUtil.syncedCurrentTimeMillis()
    private var state: BoldChatState = BoldChatState.Idle
    private lateinit var asyncDetails: AsyncDetails

    /**
     * Written by IO coroutines on timeout and by incoming acks, and whichever removes an entry
     * first wins.
     */
    private val sentMessages: MutableMap<String, AsyncMessage> = ConcurrentHashMap()

    var lastChatter: Chatter? = null

    var listener: AsyncListener? = null


    init {
        // Registered at construction so that callbacks from the later connect reach this session.
        stompClient.listener = this
    }

    fun start(asyncDetails: AsyncDetails) {

        this.asyncDetails = asyncDetails

        state = BoldChatState.InitialLoading

        // The customer id is the first element of the pair that parseKey returns for the apiKey.
        val customerId = AccessKey.parseKey(asyncDetails.apiKey).first

        ApiFactory.createGetAsyncConfigRequest(customerId, asyncDetails.apiKey, asyncDetails.language).also {
            DataManager.getInstance().fetchData(it, object : OnDataResponse<AsyncConfigResponse> {
                override fun <T> getType(): Type = AsyncConfigResponse::class.java

                override fun onError(error: NRError) {
                    Log.e(TAG, "Error while receiving stomp config: $error")

                    error(ErrorCodes.SERVICE_UNAVAILABLE_ERROR, error.description ?:error.reason, UnavailableReason.Error, BoldChatState.Error)
                }

                override fun onResponse(response: Response<AsyncConfigResponse>) {

                    // An error response goes through onError, which reports
                    // SERVICE_UNAVAILABLE_ERROR and sets the state to Error.
                    response.error?.let {
                        onError(it)
                        return
                    }

                    // When data is null, nothing is reported and the state stays InitialLoading.
                    response.data?.let { asyncConfig ->

                        asyncDetails.takeIf { asyncConfig.status == "success" && asyncConfig.stompUrl != null }
                            ?.let {
                                // Reached only when status is "success" and stompUrl is non-null;
                                // otherwise the run block reports asyncConfig.error, or the
                                // missing-url text, as a "503" NRError.
                                Log.d(TAG, "Stomp config received successfully")

                                it.brandings = asyncConfig.brandings
                                it.stompEndpoint = asyncConfig.stompUrl!!
                                it.outgoingChannel = asyncConfig.outgoingTopicId

                                // Must come after stompEndpoint and outgoingChannel are set, since
                                // connect and send read them.
                                connect()

                            } ?: run {
                                    val msg = asyncConfig.error ?: "Missing \"Stomp url\" "

                                    onError(NRError("503", msg ))
                                }
                    }

                }
            })
        }
    }

    /**
     * The state changes only when changeState is given; code, message and data are then passed to
     * the listener.
     */
    private fun error(code: Int = 0, message: String? = null, data: Any? = null, changeState: BoldChatState? = null) {
        changeState?.let { state = it }
        listener?.error(code, message, data)
    }

    fun connect () {
        // An endpoint E becomes the address E/ws.
        val connectTo = asyncDetails.stompEndpoint + "/ws"
        stompClient.connect (connectTo, asyncDetails.ackTimeout)
    }

    override fun onMessage(message: String) {
        parseMessage(message)
    }

    private fun handleOperatorUpdate(content: Content) {

        // The name is agentName if it is non-empty, else the "api#chat#operator" branding, else
        // "Operator".
        val agentName: String = content.agentName.takeIf { it?.isNotEmpty() ?: false} ?: getBranding("api#chat#operator",
                                                                                                PersonType.Operator.name)

        val operatorChatter: Typer = Typer(PersonType.Operator, agentName)

        content.agentThumbnailUrl?.let { operatorChatter.imageURL = it }

        lastChatter?.let {

            // Returns early when the operator equals lastChatter, so the listener hears only about
            // changes.
            if (it areEquals operatorChatter) return@handleOperatorUpdate
        }


        lastChatter = operatorChatter
        listener?.operatorChanged(operatorChatter)
    }

    private fun parseMessage(message: String) {
        // A new Gson parses each frame; malformed JSON throws out of onMessage.
        val msg: com.garrilio.async.core.Message = Gson().fromJson(message, com.garrilio.async.core.Message::class.java)

        when (msg.type) {
            messageMsg -> {
                Log.i(TAG, "Received a message from live agent")
                // A null text is reported as an empty string with sender "agent", and then the
                // operator is checked for a change.
                listener?.messageArrived(msg.content.text ?: String(), msg.content.timestamp, "agent")
                handleOperatorUpdate(msg.content)
                return
            }
            finishChatMsg -> {
                Log.i(TAG, "FinishChatMsg: agent has ended the chat")
                // Returns before the removal below, so nothing is cleared from sentMessages.
                stompClient.disconnect()
                return
            }
            conversationAckMsg -> {
                Log.i(TAG, "Sent message was acknowledged, passing event to update status")
                // The ack id is responseTo, or the message's own id when that is null; the removal
                // after the when uses the same key.
                listener?.messageReceived(msg.content.text ?: String(), msg.responseTo?: msg.id, msg.content.timestamp, "system")
            }

            historyAckMsg -> {
                Log.i(TAG, "Received previous chat history ")
                // Always reports an empty list; the frame content is not read.
                listener?.onHistory(ArrayList())
            }

            startChatAckMsg -> {
                // The removal after the when then stops the pending start-chat timeout from
                // reporting an error.
                listener?.chatStarted()
            }

            finishChatAckMsg -> {
                // The removal after the when keeps the finish-chat timeout from disconnecting a
                // second time.
                stompClient.disconnect()
            }

            errorMsg -> {
                Log.e(TAG, "!!! Got an error ${msg.content}")

                // The error is tied to a sent message through responseTo; without a match it is
                // only logged.
                val relatedMsg = msg.responseTo?.let {
                    sentMessages[it]
                }

                relatedMsg?.let {
                    Log.e(TAG, "!!! error relates to ${it.payload.type} message")
                    onMessageFailure(it)
                }
                // Returns without removing, so a related non-finish message keeps its entry and
                // its timeout still fires.
                return
            }
            else -> {
                return
            }
        }

        // Reached only for conversation, history, start-chat and finish-chat acks.
        val id = msg.responseTo ?: msg.id
        sentMessages.remove(id)
    }

    private fun onMessageFailure (sentMessage: AsyncMessage) {

        sentMessage.also {
            // Only finish-chat failures act: removing the entry makes its timeout a no-op, and the
            // disconnect ends the chat at once.
            when(it.payload.type) {
                finishChatMsg -> {
                    sentMessages.remove(it.id)
                    stompClient.disconnect()
                }
            }
        }
    }

    override fun onError(error: String) {

        // -101 while the socket is still connected, and SERVICE_UNAVAILABLE_ERROR otherwise.
        val errCode = if (stompClient.isConnected()) -101 else ErrorCodes.SERVICE_UNAVAILABLE_ERROR

        listener?.error(errCode, error)
    }

    override fun onConnected() {
        Log.i(TAG, "Connection established to the stomp")

        stompClient.subscribe(senderId.toString(), senderId.toString())

        // If no start-chat ack arrives within AckWaitTimeout (5000 ms), handleUnAckedMessage
        // reports an error and disconnects.
        sendSpecialMsg(startChatMsg, AckWaitTimeout)
    }

    override fun onCreated() {
        Log.i(TAG, "socket was created")
        listener?.chatCreated()
    }

    override fun onDisconnected(reason: DisconnectReason) {
        Log.i(TAG, "StompClient disconnected due to: ${reason.reason}")
        listener?.chatEnded(reason.endedReason())
    }

    fun isActive(): Boolean = stompClient.isConnected()

    /**
     * With forceClose, the finish-chat is sent without an ack wait and the client disconnects right
     * after sending it. Otherwise the client waits up to AckWaitTimeout ms: the ack disconnects, and so does
     * handleUnAckedMessage on timeout.
     */
    fun end(forceClose: Boolean) {

        sendSpecialMsg(finishChatMsg, if (forceClose) 0 else AckWaitTimeout)

    }

    private fun sendSpecialMsg(type: MessageType, timeout: Long = 0) {

        val timestamp = SystemUtil.syncedCurrentTimeMillis()

        // Special messages carry no text; their timestamp also becomes the Message id string.
        Content(timestamp = timestamp, userInfo = UserInfo(asyncDetails.userId)).also {
            send(Message(type, timestamp.toString(), it), timeout)
        }
    }

    private fun send (message: Message, timeout: Long = 0) {

        val asyncMessage = AsyncMessage(asyncDetails.appId, message,
                                        senderId.toString())

        // Recorded before the launch so that an ack arriving quickly can still find and remove it.
        sentMessages[asyncMessage.id] = asyncMessage

        // The send runs on the IO dispatcher, so this method returns before the frame is sent.
        GlobalScope.launch(Dispatchers.IO) {
            stompClient.send(asyncDetails.outgoingChannel, asyncMessage.toString(), asyncMessage.id)

            // With no timeout, the entry stays until an ack removes it, and a finish-chat
            // (forceClose) disconnects right after sending.
            if (timeout <= 0) {
                if (message.type == finishChatMsg) stompClient.disconnect()
                return@launch
            }

            Log.i(TAG, "setting timeout for ${asyncMessage.payload.type} message ack")
            delay(timeout)

            // remove returns null when an ack already removed the entry, so only unacked messages
            // reach the handler.
            sentMessages.remove(asyncMessage.id)?.let {
                handleUnAckedMessage(it.payload)
            }
        }
    }

    private fun handleUnAckedMessage (message: Message) {
        // Other message types time out without any action.
        when(message.type) {
            startChatMsg -> {
                Log.e(TAG, "!!! start-chat-ack message timeout. disconnecting stomp connection.")
                // The message reported is the error field of the sent message's own content.
                listener?.error(ErrorCodes.SERVICE_UNAVAILABLE_ERROR, message.content.error)
                stompClient.disconnect()
            }
            finishChatMsg -> {
                Log.e(TAG, "!!! finish-chat-ack message timeout. disconnecting stomp connection.")
                stompClient.disconnect()
            }
        }
    }

    /**
     * Conversation messages use timeout 0, so they start no ack timer and their entry is cleared
     * only by a matching ack.
     */
    fun send(timestamp: Long, message: String) {
        Content(message, timestamp, UserInfo(asyncDetails.userId)).also {
            send(Message(conversationMsg, timestamp.toString(), it))
        }
    }

    /**
     * Lookup order is branding value, then fallback, then the key itself; for example
     * getBranding("x") with no branding and no fallback returns "x".
     */
    fun getBranding (key: String, fallback: String? = null): String =
            asyncDetails.brandings[key] ?: fallback ?: key

    companion object {
        /**
         * In milliseconds; used for start-chat and for non-forced finish-chat.
         */
        const val AckWaitTimeout = 5000L

        const val TAG = "AsyncSession"

    }
}
