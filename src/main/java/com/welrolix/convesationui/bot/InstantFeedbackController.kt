/*
 * Runs the inline positive/negative feedback flow for bot answers, moving through the chat UI
 * reached via the ChatDelegate. handleMessage attaches a FeedbackElement to a response, and user
 * choices come back as FeedbackEvent objects through handleFeedbackAction. A positive choice posts
 * the feedback and then asks for channels; a negative one posts, asks for channels, shows the
 * configured reasons, and may prompt for free text, which submit later sends. Networking and
 * persistence are swappable function properties whose defaults only log. feedbackElement,
 * prevEventId and pendingUserFeedback carry one feedback round across these asynchronous
 * callbacks, and clear() resets them.
 */
package com.welrolix.convesationui.bot

import android.content.Context
import android.util.Log

import com.welrolix.convesationui.structure.feedback.FeedbackOption
import com.welrolix.convesationui.structure.handlers.ChatDelegate
import com.welrolix.nanoengine.FeedbackConfiguration
import com.welrolix.nanoengine.bot.BotAccount
import com.welrolix.nanoengine.chatelement.FeedbackElement
import com.welrolix.nanoengine.model.ApprovalResponse
import com.welrolix.nanoengine.model.ChannelsList
import com.welrolix.nanoengine.model.conversation.ChannelingRequest
import com.welrolix.nanoengine.model.conversation.FeedbackRequest
import com.welrolix.nanoengine.model.conversation.statement.IncomingStatement
import com.welrolix.nanoengine.model.conversation.statement.OutgoingStatement
import com.welrolix.nanoengine.model.conversation.statement.QuickOption
import com.welrolix.nanoengine.model.conversation.statement.StatementOption
import com.welrolix.nanoengine.model.conversation.statement.StatementRequest
import com.welrolix.nanoengine.model.conversation.statement.StatementResponse
import com.welrolix.sdkcore.model.ChatStatement
import com.welrolix.sdkcore.model.StatementScope
import com.welrolix.sdkcore.utils.NRError
import com.welrolix.sdkcore.utils.network.OnDataResponse
import com.welrolix.sdkcore.utils.network.Response

import java.lang.reflect.Type

/**
 * feedbackConfiguration supplies every user-visible text and the negative reasons; botAccount is
 * sent with channel requests and supplies the knowledge base for feedback requests.
 */
class InstantFeedbackController(var feedbackConfiguration: FeedbackConfiguration, private val botAccount: BotAccount) {

    /**
     * Keys stored in FeedbackEvent.type and matched in handleFeedbackAction; Submit's value is
     * "userFeedback", not "submit".
     */
    object Data {
        const val Type = "type"
        const val BadOption = "badOption"
        const val AlertPending = "alertPending"
        const val Submit = "userFeedback"
    }

    /**
     * The default only logs and never calls completion, so no OnFeedbackResponse or channel
     * callback fires until a real poster is assigned.
     */
    var postRequest : (request: StatementRequest, completion: OnDataResponse<*>) -> Unit = { request, _ ->
        if (request is FeedbackRequest)
            Log.i("feedback", "Dummy posting feedback request of type ${request.type} on article ${request.articleId}")
    }

    /**
     * Called from onFeedbackResponse only when the server returns a new event id, with the
     * request's article and type.
     */
    var registerFeedback : (article: Long, feedback: String) -> Unit = { article, feedback ->
        Log.i("feedback", "Dummy feedback registration method. registering [article:$article, feedbackType:$feedback]")
    }

    /**
     * Consulted by getFeedbackElement when the statement's feedbackMeta has no type; returning
     * null leaves the element unselected.
     */
    var getRegisteredFeedback : (article: Long) -> String? = { null }

    /**
     * Receives null after the first accepted feedback of a round and a rewritten error after a
     * failed first one; later steps do not call it.
     */
    var onFeedbackResult: (error: NRError?) -> Unit = { error->
        Log.i("feedback", ">> feedback post ${error?.let { "failed $it" } ?: "success"}")
    }

    /**
     * Holds the timestamp returned when options are injected, or null when there is no delegate.
     */
    private var lastOptions : Long? = null

    private var feedbackElement: FeedbackElement? = null
    /**
     * Event id of the last accepted post in this round; null marks the next response as the first
     * feedback, and follow-up negative requests send it to link to the earlier event.
     */
    private var prevEventId: String? = null

    /**
     * Set by alertPending with "statement" and "reason" keys; while non-null, isPending is true
     * and submit sends the user's text as the third negative step.
     */
    private var pendingUserFeedback: Map<String, Any?>? = null

    /**
     * Resolved on every access, so a missing provider makes each UI call below a silent no-op.
     */
    private val chatDelegate: ChatDelegate?
        get() = getChatDelegate?.invoke()

    var getChatDelegate: (() -> ChatDelegate?)? = null

    /**
     * Replaces the current element: getFeedbackElement reuses it for the same timestamp, builds a
     * new one otherwise, and returns null when feedback is disabled, in which case nothing is
     * injected.
     */
    fun handleMessage(statement: StatementResponse, context: Context?) {
        feedbackElement = getFeedbackElement(statement, context = context)
        Log.v("feedback", "feedback created for statement ${statement.articleId}, with timestamp: ${feedbackElement?.timestamp()}, text: ${statement.getTextStart()}")

        statement.feedbackMeta?.feedbackElement = feedbackElement

        feedbackElement?.also {
            chatDelegate?.injectFeedback(it)
        }
    }

    /**
     * An extension so the body can read the request's articleId, requestText and type; clientState
     * is "positiveFeedback" or "negativeFeedback", and result is called only with a non-empty
     * list.
     */
    private fun FeedbackRequest.postChanneling(clientState: String, result: (channels: ArrayList<QuickOption>) -> Unit) {
        postRequest(ChannelingRequest(botAccount, articleId).also {
            it.requestText = this.requestText
            it.clientState = clientState
        }, object: OnDataResponse<ChannelsList> {
            override fun onResponse(response: Response<ChannelsList>) {
                // Any missing link (an error, no data, or no or empty channels) makes the chain
                // null and falls through to onError, using the response error or "Empty response".
                response.takeIf { it.error == null }?.data?.channels?.takeIf { it.isNotEmpty() }?.map { QuickOption(it, "postback") }?.apply {
                    result(ArrayList(this))
                } ?: onError(response.error ?: NRError("Empty response"))
            }

            override fun onError(error: NRError) {

                Log.e("feedback", "failed to request channels on bad feedback")
                // On failure only negative requests still get their reason options, with an empty
                // channel list; a positive request shows nothing more.
                this@InstantFeedbackController.takeIf { this@postChanneling.type == "negative" }?.prepareBadFeedbackOption(this@postChanneling, arrayListOf())
            }

            override fun <T> getType(): Type = ChannelsList::class.java
        })
    }

    /**
     * Shows the submission text with the negative reasons followed by the channels, and also
     * injects that same list as options on the original answer.
     */
    private fun prepareBadFeedbackOption(feedbackRequest: FeedbackRequest, options: ArrayList<QuickOption>) {

        StatementResponse(feedbackConfiguration.feedbackSubmissionText, feedbackRequest)
                .also { response ->
                    feedbackConfiguration.negativeOptions
                            .map { action ->
                                StatementOption(action.text,
                                        "feedback_state",
                                        "other",
                                        feedbackRequest.statementResponse,
                                        FeedbackEvent(Data.BadOption, action)
                                )
                            }.toTypedArray().apply {
                                // Inserting at index 0 puts reasons first; two reasons and three
                                // channels give five options with the reasons at positions 0 and
                                // 1, and the passed list itself is changed.
                                options.addAll(0, asList())
                                response.optionsHandler.withQuickOptions(options)
                            }

                    chatDelegate?.injectIncoming(response)

                }.also {
                    // Runs after the first block, so the already merged list is injected.
                    lastOptions = injectOptions(options, feedbackRequest.statementResponse)
                }
    }

    /**
     * Only builds the request and does not post it; kb becomes "MISSING" when the account has no
     * knowledge base.
     */
    private fun sendFeedback(statement: StatementResponse, feedbackType: String, reason: String? = null, userText: String? = null): FeedbackRequest {
        Log.i("feedback", "createFeedbackRequest: for statement ${statement.articleId}: ${statement.getTextStart()}")
        return FeedbackRequest(statement.articleId, feedbackType, statement).apply {
            kb = botAccount.knowledgeBase ?: "MISSING"
            requestText = statement.statementRequest?.text
            this.reason = reason
            this.userText = userText
        }
    }

    /**
     * Data.Type and AlertPending use hard casts, which throw if the payload has another type;
     * BadOption uses a soft cast, and onBadOptionSelected ignores a null result.
     */
    fun handleFeedbackAction(statement: StatementResponse, action: FeedbackEvent) {
        when (action.type) {

            Data.Type -> onFeedbackTypeSelected(statement = statement, feedbackType = action.data as String)
            Data.BadOption -> onBadOptionSelected(statement = statement, action.data as? FeedbackConfiguration.NegativeOptionAction)
            Data.AlertPending -> alertPending(statement, action.data as FeedbackConfiguration.NegativeOptionAction)
            // The reason comes from the stored pending map and the free text from the event
            // payload, and the request is linked to the earlier negative event through
            // prevEventId.
            Data.Submit -> {

                (pendingUserFeedback?.get("reason") as? String).also { reason ->
                    Log.d("feedback","passing third negative feedback with reason $reason, prevEventId = ${prevEventId}")
                    sendFeedback(statement, "negative", reason, action.data as? String).apply {
                        prevEventId = this@InstantFeedbackController.prevEventId
                        this@InstantFeedbackController.postRequest(this, OnFeedbackResponse(this))
                    }
                }
            }
        }
    }

    /**
     * Marks the element as selected and refreshes it before posting; if this first post fails,
     * onFeedbackError clears the selection again.
     */
    private fun onFeedbackTypeSelected(statement: StatementResponse, feedbackType: String) {
        feedbackElement?.apply {
            selectedType = feedbackType
            Log.v("feedback", "onFeedbackTypeSelected: feedback type selected update element with timestamp: ${timestamp()}")
            if (this.statement.articleId != statement.articleId) Log.e("feedback","!!!!!!!! onFeedbackTypeSelected: feedbackElement holds different statement")

            chatDelegate?.updateElement(this.timestamp())
        } ?: Log.v("feedback", "onFeedbackTypeSelected: feedbackElement is null, can't update element")

        sendFeedback(statement, feedbackType)
                .apply {
                    // The block runs only after the server returns a new event id, and it replaces
                    // the default thank-you wrap-up.
                    postRequest(this, OnFeedbackResponse(this) {
                        when (type) {
                            "positive" -> {
                                // Wrapping up clears the round state first, so the channel
                                // callback below only injects options and sets lastOptions.
                                wrapUpFeedback()

                                postChanneling("positiveFeedback") { channels ->
                                    lastOptions = injectOptions(channels, statementResponse)
                                }
                            }

                            else -> {
                                onBadFeedbackSelected(this)
                            }
                        }
                    })
                }
    }

    /**
     * The first negative step: request channels, then show the reasons together with them.
     */
    private fun onBadFeedbackSelected(feedbackRequest: FeedbackRequest) =
            feedbackRequest.postChanneling("negativeFeedback") { channels ->
                prepareBadFeedbackOption(feedbackRequest, channels)
            }

    /**
     * The second negative step: echo the chosen reason as a user message with status 99, post it,
     * and continue with the action prompt if the reason has one.
     */
    private fun onBadOptionSelected(statement: StatementResponse, optionAction: FeedbackConfiguration.NegativeOptionAction?) {
        optionAction ?: return

        Log.d("feedback","passing second negative feedback with reason ${optionAction.reason}, prevEventId = ${prevEventId}")
        sendFeedback(statement, "negative", optionAction.reason).also { feedbackRequest->

            feedbackRequest.reason = optionAction.reason
            // Links this negative request to the event id of the first one.
            feedbackRequest.prevEventId = prevEventId

            chatDelegate?.apply {

                OutgoingStatement(optionAction.text).also {
                    injectOutgoing(it)
                    updateStatus(it.timestamp, 99)
                }
            }

            postRequest(feedbackRequest, OnFeedbackResponse(feedbackRequest,
                    optionAction.takeIf { it.actionPrompt != null }?.let { { onBadWithAction(it, statement) } }))
        }
    }

    private fun onBadWithAction(optionAction: FeedbackConfiguration.NegativeOptionAction, statement: StatementResponse) {
        emptyList<StatementOption>()
        // A single option whose event uses the literal "alertPending", which equals
        // Data.AlertPending, so choosing it reaches alertPending.
        val options = listOf(StatementOption(optionAction.actionOption ?: "",
                "feedback_state",
                "other",
                statement,
                FeedbackEvent("alertPending", optionAction)))
        // actionPrompt is non-null here only because onBadOptionSelected creates this continuation
        // after checking it.
        StatementResponse(optionAction.actionPrompt!!, StatementScope.NanoBotScope).also {
            it.optionsHandler.withQuickOptions(options)
        }.also { response ->
            Log.v("feedback", "onBadWithAction: removing options, injecting incoming and injecting options")
            // Removable elements are cleared before the prompt and its option are shown.
            clearRemovables()
            chatDelegate?.injectIncoming(response)
            lastOptions = injectOptions(options, statement)
        }
    }

    private fun alertPending(statement: StatementResponse, optionAction: FeedbackConfiguration.NegativeOptionAction) {
        // Stores the answer and reason for submit; the user's next text is expected to come
        // through submit while isPending is true.
        pendingUserFeedback = mapOf("statement" to statement, "reason" to optionAction.reason)
        clearRemovables()
        OutgoingStatement(optionAction.actionOption ?: "", StatementScope.NanoBotScope).also {
            chatDelegate?.apply {
                injectOutgoing(it)
                updateStatus(it.timestamp, 99)
                // Echoes the chosen action as a user message, then asks the user to describe the
                // problem.
                injectIncoming(IncomingStatement(feedbackConfiguration.clarifyBadAnswerPrompt, StatementScope.NanoBotScope))
            }
        }
    }

    fun isPending() = pendingUserFeedback != null

    /**
     * Marks the given user statement with status 99; when nothing is pending that is all it does,
     * and a null statement sends null text.
     */
    fun submit(statement: ChatStatement? = null) {

        statement?.also {
            chatDelegate?.updateStatus(it.timestamp, 99)
        }

        pendingUserFeedback?.also {
            handleFeedbackAction(statement = it["statement"] as StatementResponse, FeedbackEvent(Data.Submit, statement?.text))
        }
    }

    inner class OnFeedbackResponse(private val feedbackRequest: FeedbackRequest,
                                   private val continuationBlock: (() -> Unit)? = null): OnDataResponse<ApprovalResponse> {

        override fun onResponse(response: Response<ApprovalResponse>) {
            // Success needs both no error and result == true; otherwise the error becomes
            // "client_error" when data exists but was rejected, or "Empty response" when no data
            // exists.
            if (response.error == null && response.data?.result == true) {
                // A success without newEventId is still handled as a failure by
                // onFeedbackResponse.
                onFeedbackResponse(feedbackRequest, continuationBlock, response.data?.newEventId, response.error)
            } else onError(response.error ?: NRError(response.data?.let { "client_error" } ?: "Empty response"))
        }

        override fun onError(error: NRError) {
            Log.e("feedback", "\n\n>>>>>>>>>>>>>>>>>>>>>>\n Failed to post feedback request!: [${error.errorCode}]:${error.reason ?: error.description}\n>>>>>>>>>>>>>>>>>>>>\n")
            onFeedbackResponse(feedbackRequest, continuationBlock, null, error)
        }

        override fun <T> getType(): Type = ApprovalResponse::class.java
    }

    private fun onFeedbackResponse(feedbackRequest: FeedbackRequest, continuationBlock: (() -> Unit)?, newEventId: String?, error: NRError?) {
        // firstFeedback is read before prevEventId is overwritten; for example, a first positive
        // post sees null and reports success, while a later reason post sees the stored id and
        // does not.
        var firstFeedback = true
        prevEventId.also {
            firstFeedback = prevEventId == null
        }

        newEventId?.also {
            registerFeedback(feedbackRequest.articleId, feedbackRequest.type)
            feedbackRequest.statementResponse.feedbackMeta?.feedbackType = feedbackRequest.type

            chatDelegate?.updateElement(
                feedbackRequest.statementResponse.timestamp,
                feedbackRequest.statementResponse
            )

            prevEventId = it
            Log.d("feedback", "feedback response: feedback passed successfully prevEventId = $prevEventId")
            if (firstFeedback) {
                feedbackElement?.also {
                    // Only the first accepted feedback stores the element and reports
                    // onFeedbackResult.
                    chatDelegate?.storeElement(it.timestamp())
                }

                onFeedbackResult(null)
            }
        } ?: run {
            Log.d("feedback","feedback request failed")
            onFeedbackError(firstFeedback, error)
            // The early return skips both the continuation and the wrap-up, so onFeedbackError
            // alone decides what follows a failure.
            return
        }

        // invoke returns Unit, so the wrap-up runs only when no continuation was given.
        continuationBlock?.invoke() ?: wrapUpFeedback()
    }

    /**
     * A failed first feedback undoes the selection and reports an error whose code moves into
     * reason, with code "feedback_error"; a failure at a later step just thanks the user and
     * clears state, and with no element nothing is reported.
     */
    private fun onFeedbackError(firstFeedback: Boolean, error: NRError?): Unit? =
            if (firstFeedback)
                feedbackElement?.run feedback@ {
                    feedbackElement!!.selectedType = null

                    chatDelegate?.updateElement(this.timestamp())

                    onFeedbackResult(error?.also {
                        it.reason = it.errorCode
                        it.errorCode = "feedback_error"
                    }?: NRError("feedback_error"))
                }
            else wrapUpFeedback()

    /**
     * Returns the delegate's timestamp for the injected options, or null without a delegate.
     */
    private fun <Opt : QuickOption> injectOptions(options: List<Opt>, statement: StatementResponse): Long? {
        return chatDelegate?.injectOptions(options, statement).also {
            Log.v("feedback", "options injected with timestamp: $it")
        }
    }

    /**
     * Ends a round: removes removable elements, thanks the user, and resets the state.
     */
    private fun wrapUpFeedback() {
        clearRemovables()
        chatDelegate?.injectIncoming(IncomingStatement(feedbackConfiguration.thanksForFeedbackText, StatementScope.NanoBotScope))
        clear()
    }

    /**
     * lastOptions is not reset here.
     */
    fun clear() {

        Log.d("feedback","feedback data was cleared [feedback element was ${feedbackElement?.statement?.articleId}]")

        pendingUserFeedback = null
        prevEventId = null
        feedbackElement = null
    }

    internal fun getFeedbackElement(statement: StatementResponse, context: Context? = null): FeedbackElement? {
        return when {
            // Disabled feedback returns null right away and bypasses the creation branch below.
            !statement.feedbackEnabled -> return null
            feedbackElement?.run {
                if (this.statement.timestamp == statement.timestamp) this else null
            } != null -> feedbackElement
            else -> null
        } ?: run {
            Log.i("feedback", "new feedback element was created for statement ${statement.articleId}")
            // A type from feedbackMeta takes priority over the registered store, and the result is
            // written back so later lookups on this statement skip the store.
            val type = statement.feedbackMeta?.feedbackType ?: getRegisteredFeedback(statement.articleId)
            statement.feedbackMeta?.feedbackType = type

            // "positive" and "negative" are the same values that onFeedbackTypeSelected checks
            // after posting.
            FeedbackElement(statement, "positive", "negative", type)
        }
    }

    private fun clearRemovables() {

        chatDelegate?.removeElements {
            it.isRemovable()
        }
    }

    /**
     * Acts only while a type is selected on the current element; it returns whether removables and
     * state were cleared.
     */
    fun stop(): Boolean {
        if (feedbackElement?.selectedType != null) {
            clearRemovables()
            clear()

            return true
        }

        return false
    }

    companion object {
        /**
         * feedback.value becomes the Data.Type payload, which handleFeedbackAction casts to
         * String; a missing text becomes an empty label.
         */
        fun feedbackSelectionEventOption(feedback: FeedbackOption, statement: StatementResponse) =
                StatementOption(feedback.text ?: "", "feedback_state",
                        "other", statement,
                        FeedbackEvent(Data.Type, feedback.value))
    }
}
