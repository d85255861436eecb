package com.welrolix.nanoengine.bot

import com.welrolix.nanoengine.Entity
import com.welrolix.nanoengine.NRAction
import com.welrolix.nanoengine.NRConversationMissingEntities
import com.welrolix.nanoengine.PersonalInfoRequest
import com.welrolix.nanoengine.StatementTokenizer
import com.welrolix.nanoengine.model.configuration.ChatConfigurationProvider
import com.welrolix.nanoengine.model.conversation.CreateConversationResponse
import com.welrolix.nanoengine.model.conversation.SessionInfo
import com.welrolix.nanoengine.model.conversation.isTextOnly
import com.welrolix.nanoengine.model.conversation.statement.OnStatementResponse
import com.welrolix.nanoengine.model.conversation.statement.PostbackRequest
import com.welrolix.nanoengine.model.conversation.statement.StatementFactory
import com.welrolix.nanoengine.model.conversation.statement.StatementRequest
import com.welrolix.nanoengine.model.conversation.statement.StatementResponse
import com.welrolix.nanoengine.nonbot.EntitiesProvider
import com.welrolix.sdkcore.utils.Completion
import com.welrolix.sdkcore.utils.NRError
import com.welrolix.sdkcore.utils.SystemUtil
import com.welrolix.sdkcore.utils.network.OnDataResponse
import com.welrolix.sdkcore.utils.network.Response
import com.welrolix.sdkcore.utils.toJson
import com.welrolix.sdkcore.utils.weakRef

import java.lang.ref.WeakReference

import kotlin.properties.Delegates

/**
 * Class to send statements to the NR Conversation Bot API and receive the
 * [StatementResponse] objects sent back by the Bot.
 * Responsible for every communication directly made with the Bot API.
 */
internal class ConversationEngine(account: BotAccount) {

    internal val api = WelrolixAPI(account)

    /**
     * Each reassignment is passed on to api. The constructor value reaches api through its own
     * constructor, because observable does not fire for the initial value.
     */
    var account: BotAccount by Delegates.observable(account) { _, _, value ->
        api.setAccount(value)
    }

    // BotChatListener - Observes the Conversation Engine communication with the Bot Server
    private var wBotChatListener: WeakReference<BotChatListener>? = null

    fun botChatListener(): BotChatListener? = wBotChatListener?.get()

    fun botChatListener(value: BotChatListener?) {
        // Held weakly, so once the listener is collected, botChatListener() returns null and its
        // callbacks are skipped.
        wBotChatListener = value?.weakRef()
    }

    var configurationProvider: ChatConfigurationProvider? = null

    internal var entitiesProvider: EntitiesProvider? = null

    private val statementTokenizer =  StatementTokenizer()

    fun conversationId() = account.info().id

    internal val hasSession: Boolean
        get() = account.info().id.isNotBlank()

    private var pendingConversationCreation = false
    /**
     * Create a new conversation with NR bot server.
     *
     * This is an async method and the result will be delivered to the client
     * via [BotChatListener.conversationIdUpdated] callback method.
     */
    internal fun createConversation(accountEntities: AccountEntities? = null, conversationInfo: SessionInfo = account.info()) {
        // A call made while a creation is pending is dropped, not queued.
        if (pendingConversationCreation) {
            return
        }
        pendingConversationCreation = true
        api.createConversationSession(account, account.info().isTextOnly,accountEntities, object : OnDataResponse.Defaults<CreateConversationResponse>() {
            override fun onResponse(response: Response<CreateConversationResponse>) {
                response.data?.id?.let {
                    conversationInfo.id = it
                    account.info = conversationInfo

                    // This return exits onResponse, so the empty-response error below is skipped
                    // whenever an id was received.
                    botChatListener()?.conversationIdUpdated(it)
                    pendingConversationCreation = false
                    return
                }
                onError(NRError("conversation_creation_error", "Empty response"))
                pendingConversationCreation = false
            }

            override fun onError(error: NRError) {

                // The flag is cleared before anything else, so another creation can start after a
                // failure.
                pendingConversationCreation = false
                account.info = SessionInfo()

                // An error already coded conversation_creation_error is passed on as is, so the
                // error raised above is not wrapped twice. Other errors are wrapped, and
                // connection failures are reported as connection_not_available_error.
                botChatListener()?.onError(if (error.errorCode == "conversation_creation_error")
                    error else
                    NRError("conversation_creation_error",
                            if (error.isServerConnectionNotAvailable())
                                "connection_not_available_error" else
                                error.errorCode, error.description))
            }
        })
    }


    // === Conversations ===

    // Sends the [statement] to the server and receives the [StatementResponse] object.
    // In case a [callback] object is set, it will be used to deliver the response back to the caller
    // Otherwise a call to [BotChatListener.onResponse] will be issued.
    private fun sendStatement(statement: StatementRequest) {

        WelroLix.getAPI().postApi(statement, object : OnStatementResponse.Defaults() {

            override fun onResponse(response: Response<StatementResponse>) {

                val data = response.data
                // A null body, or one reporting isEmpty(), counts as an empty error. Otherwise the
                // response's own error decides.
                val e: NRError? = if (data != null) {
                    if (data.isEmpty()) NRError.emptyError() else data.error
                } else NRError.emptyError()

                if (e != null) {
                    onStatementFailure(e, statement)
                    return
                }

                // The body is non-null here, because a null body returned an error above.
                val statementResponse: StatementResponse = response.data!!
                statementResponse.statementRequest(statement)

                if (statement is PostbackRequest) {
                    statementResponse.decode(statementTokenizer)
                }

                statementResponse.text = statementResponse.text
                val list = statementResponse.missingEntities.run { if (size > 0 && entitiesProvider !=null) this else null }

                if (list != null) {
                    // When entities are missing, the statement is sent again with what the
                    // provider supplies, and this response is not delivered.
                    entitiesProvider!!.provide(list, object: Completion<ArrayList<Entity>> {
                        override fun onComplete(result: ArrayList<Entity>) {
                            sendMissingEntities(result, statement)
                        }
                    })
                } else {
                    callClientMethod(statementResponse)
                }
            }

            override fun onError(error: NRError) {
                onStatementFailure(error, statement)
            }
        })
    }

    /**
     * Changes the given error in place. Conversation errors get the reason Conversation_not_found,
     * and others keep their old code as the reason. The code itself always becomes
     * statement_error.
     */
    private fun onStatementFailure(error: NRError, statement: StatementRequest) {
        error.apply {
            if (isConversationError())
                reason = "Conversation_not_found" else
                reason = errorCode

            errorCode = "statement_error"
        }
        onStatementError(error, statement, statement.callback)
    }

    //Sends article id to WelroLix as part of navigation.
    fun sendArticleId(articleId: String, callBack: OnStatementResponse?): Int {
        // Unlike post, a null callBack is not replaced by the listener. Responses still reach the
        // listener through callClientMethod, but errors go nowhere.
        return sendStatementRequest(StatementRequest(account.getBaseUri().build())
                .conversationId(conversationId())
                .appendQuery("articleId", articleId)
                .callback(callBack ))
    }

    /**
     * Sends a statement to WelroLix Server
     *
     * @param statement: the statement object to send
     * @param callBack: optional OnStatementResponse object to get called when response is ready.
     *  If callBack is null, the [BotChatListener.onResponse] callback will be called.
     * @return 2 if the statement was sent, -1 if there is no active conversation and sending failed.
     */
    fun post(statement: StatementRequest, callBack: OnStatementResponse? = null): Int {
        return sendStatementRequest(StatementFactory.create(statement).apply {
            baseUri (account.getBaseUri().build())
            conversationId(conversationId())
            // When callBack is null, the listener must also implement OnStatementResponse, because
            // this cast throws otherwise.
            callback (callBack ?: botChatListener() as OnStatementResponse?)
        }.encode(statementTokenizer))
    }

    private fun sendStatementRequest(statement: StatementRequest): Int {

        // Only an unset timestamp (0) is stamped, so a preset one is kept.
        if (statement.timestamp == 0L) statement.timestamp = SystemUtil.syncedCurrentTimeMillis()

        var savedStatusCode = if (hasSession) 2 else -1

        when (savedStatusCode) {
            2 -> {
                sendStatement(statement )
            }
            else -> {
                // Without a session no request is made, and the failure goes only to the
                // statement's callback.
                onStatementError (NRError("statement_error", "Conversation_not_found"), statement, statement.callback)
            }
        }
        return savedStatusCode
    }

    // Error occurred while sending the [statement] object to the server.
    private fun onStatementError(
            error: NRError,
            failedStatement: StatementRequest,
            callback: OnStatementResponse?) {

        // A conversation error starts a new session, but the failed statement is not resent. It is
        // returned in error.data so the caller can retry.
        if(error.isConversationError())
            createConversation()

        error.data = failedStatement
        callback?.onError(error)
    }

    // === Extensions of sendStatement ===


    // Resends the [statementRequest] object with the missing attributes that are required in order to
    // continue with the conversation.
    // Take from a previous StatementResponse, [missingEntities] should be assigned
    // with the related entities to be collected.
    private fun sendMissingEntities(missingEntities: List<Entity>?, statementRequest: StatementRequest) {

        // This overload sends the entities as JSON, while the NRConversationMissingEntities
        // overload sends toString().
        missingEntities ?.run {
            sendStatement(statementRequest
                    .conversationId(conversationId())
                    .entities(toJson()))
        } ?: onStatementFailure(NRError("statement_error", "missing_params_error","NRConversationMissingEntities are missing"), statementRequest)

    }

    // Resends the [statementRequest] object with the missing attributes that are required in order to
    // continue with the conversation.
    // Take from a previous StatementResponse, [missingEntities] should be assigned
    // with the related entities to be collected.
    private fun sendMissingEntities(missingEntities: NRConversationMissingEntities?, statementRequest: StatementRequest) {

        missingEntities ?.run {
            sendStatement(statementRequest
                    .conversationId(conversationId())
                    .entities(toString()))
        } ?: onStatementFailure(NRError("statement_error", "missing_params_error","NRConversationMissingEntities are missing"), statementRequest)
    }

    // Calls the registered onResponse callback for the given [statementResponse].
    // If the statementResponse object should be transmitted to the caller as well. the
    // [statementRequest] will be used to determine that.
    // In addition, in case the StatementResponse holds an SDK signature command, it will be handled
    // as well.
    private fun callClientMethod(statementResponse: StatementResponse) {

        // The signature is the text between the first "{{" and the first "}}", with "{{" stripped.
        // For example, "Hi {{getName(a,b)}}" gives "getName(a,b)".
        val responseSignature = statementResponse.text.extractSignature()

        if (responseSignature != null) {
            handleResponseSignature(responseSignature, statementResponse)
        } else {
            (statementResponse.statementRequest?.callback?.onResponse(statementResponse))
                    ?: botChatListener()?.onResponse(statementResponse)
            ?: return
        }
    }

    private fun handleResponseSignature(signature: String, statementResponse: StatementResponse) {
        val method = extractMethod(signature)
        val personalInfoRequest = PersonalInfoRequest(method, extractArguments(signature))


        if (method != null && entitiesProvider != null) {
            // A missing action becomes NRAction(method). The request's userInfo is copied onto the
            // action, and "ButtonText", when present, becomes its text; otherwise the text is "".
            entitiesProvider?.provide(personalInfoRequest, PersonalInfoRequest.Callback { info, action ->
                //inject the user info string and action into the statement response
                val act = action ?: NRAction(method)
                act.apply {
                    userInfo = personalInfoRequest.userInfo
                    if (personalInfoRequest.userInfo != null) {
                        text = if (personalInfoRequest.userInfo.containsKey("ButtonText")) personalInfoRequest.userInfo["ButtonText"] as String else ""
                    }
                }

                // Removes this placeholder, or fills it with info when given, then rescans, so
                // several placeholders in one text are resolved one at a time before the response
                // is delivered.
                statementResponse.text = statementResponse.text.replace("{{$signature}}", info ?: "")
                statementResponse.addAction(act)
                callClientMethod(statementResponse)
            })
        } else {
            (statementResponse.statementRequest?.callback?.onResponse(statementResponse))
                    ?: botChatListener()?.onResponse(statementResponse)
        }
    }

    /**
     * The result keeps the start marker and drops the end marker. Only the first occurrence of
     * each is used, so an end that comes before the start gives null: ("a{{b}}c", "{{", "}}")
     * gives "{{b".
     */
    private fun extractSubstring(str: String, start: String, end: String): String? {
        var substring: String? = null

        val startPos = str.indexOf(start)
        if (startPos >= 0) {
            val endPos = str.indexOf(end)
            if (endPos > startPos) {
                substring = str.substring(startPos, endPos)
            }
        }
        return substring
    }

    private fun String?.extractSignature(): String? {
        return this
                ?.let { str ->
                    if (str.isBlank()) null else str
                }
                ?.let { str ->
                    extractSubstring (str, "{{", "}}")
                }?.replace("{{", "")
    }

    private fun extractArguments(str: String): Array<String>? {

        // For "getName(a,b)" the substring is "(a,b". After decoding, every "(" is removed and the
        // rest is split on commas, giving ["a", "b"] with trailing empty pieces dropped.
        val extractedArgs = statementTokenizer.decode(extractSubstring(str, "(", ")"))

        return if (extractedArgs.isNotBlank()) {
            extractedArgs.replace("(", "")
                    .split(",".toRegex())
                    .dropLastWhile { it.isEmpty() }
                    .toTypedArray()
        } else {
            null
        }
    }

    /**
     * The method is the text before the first "(". A signature with no "(", or one that starts
     * with "(", gives null, and then the entities provider is never asked.
     */
    private fun extractMethod(str: String?): String? {
        if (str.isNullOrEmpty()) return null
        val braceIndex = str.indexOf("(")
        return if (braceIndex > 0) {
            str.substring(0, braceIndex)
        } else null
    }
}
