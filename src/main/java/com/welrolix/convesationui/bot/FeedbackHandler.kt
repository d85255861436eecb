/*
 * Decides, for each statement response, whether feedback is offered inline or requested later by a
 * timer. onResponse first sets FeedbackMeta on the response from the instant-feedback rules and
 * the type already registered for its article. Only when the response's feedbackEnabled flag is
 * false does it try the timed path. That path keeps at most one pending job, which after the
 * timeout calls requestFeedbackResponse with a callback that passes a non-empty result to the
 * weakly held listener as a "message" event.
 */
package com.welrolix.convesationui.bot

import android.util.Log
import com.garrilio.core.MessageEvent
import com.welrolix.convesationui.structure.UiConfigurations
import com.welrolix.nanoengine.TasksExecutor
import com.welrolix.nanoengine.model.configuration.FeedbackFtr
import com.welrolix.nanoengine.model.conversation.FeedbackRequest
import com.welrolix.nanoengine.model.conversation.statement.ArticleMeta
import com.welrolix.nanoengine.model.conversation.statement.FeedbackMeta
import com.welrolix.nanoengine.model.conversation.statement.OnStatementResponse
import com.welrolix.nanoengine.model.conversation.statement.PostbackRequest
import com.welrolix.nanoengine.model.conversation.statement.StatementResponse
import com.welrolix.sdkcore.utils.EventListener
import com.welrolix.sdkcore.utils.NRError
import com.welrolix.sdkcore.utils.network.Response
import com.welrolix.sdkcore.utils.weakRef
import kotlinx.coroutines.Job
import java.lang.ref.WeakReference

internal class FeedbackHandler {

    /**
     * Held weakly, so once the listener is collected, timed feedback responses are logged and
     * dropped.
     */
    private var wListener : WeakReference<EventListener>? = null

    var listener : EventListener?
        get() = wListener?.get()
        set(value) {wListener =value?.weakRef()}

    /**
     * The owner replaces this to issue the timed request, receiving feedbackResponse as the result
     * callback; the default only logs.
     */
    var requestFeedbackResponse: (OnStatementResponse) -> Unit = { Log.i("FeedbackHandler","Dummy method for feedback response creation") }
    var feedbackConfig: FeedbackFtr? = null
    
    fun onResponse(statementResponse: StatementResponse) {

        // The instant check always runs first because it also sets feedbackMeta on the response as
        // a side effect.
        if(!canCreateInstantFeedback(statementResponse)) {
            if (canCreateTimedFeedback(statementResponse)) {
                createFeedbackJob()
            }
        }
    }

    private fun canCreateTimedFeedback(statementResponse: StatementResponse): Boolean {

        val request = statementResponse.statementRequest
        // the configured value overrides the feature default
        val timedFtrEnabled = feedbackConfig?.isTimedFeedbackEnabled ?:
                UiConfigurations.FeaturesDefaults.isEnabled("TimedFeedback")

        // Postback requests of kind "feedback" never start a timer, even with the feature enabled.
        return timedFtrEnabled && !(request is PostbackRequest && request.kind == "feedback")
    }

    /**
     * Maps article id to the last feedback type registered for it; registering again for the same
     * id replaces the earlier type.
     */
    private val postedFeedbacks: HashMap<Long, String> = hashMapOf()

    private fun canCreateInstantFeedback(statementResponse: StatementResponse): Boolean {
        this.postedFeedbacks[statementResponse.articleId].let {
            Log.v("feedback", if (it != null)
                "canCreateInstantFeedback: feedback already posted for ${statementResponse.articleId} of type $it"
            else
                "canCreateInstantFeedback: feedback was not posted for ${statementResponse.articleId}")

            statementResponse.feedbackMeta = FeedbackMeta(isFeedbackCandidate(statementResponse), it)
        }

        Log.v("feedback", "canCreateInstantFeedback: feedback enabled is ${statementResponse.feedbackEnabled}")

        return statementResponse.feedbackEnabled
    }

    /**
     * All must hold: the feature is enabled, the request is not a FeedbackRequest, the article id
     * is non-zero, and the visibility flag is set, from the article meta or else the default
     * visibility.
     */
    private fun isFeedbackCandidate(statementResponse: StatementResponse): Boolean {

        // the configured value overrides the feature default
        val instantFtrEnabled = feedbackConfig?.isInstantFeedbackEnabled ?:
                                UiConfigurations.FeaturesDefaults.isEnabled("InstantFeedback")

        // 2: feedback visibility flag, 255: visibility used when the article has no meta
        return instantFtrEnabled && statementResponse.let { response ->
                (response.statementRequest !is FeedbackRequest) &&
                        response.articleId != 0L &&
                        (response.articleMeta?.hasVisibility(2) ?:
                            ArticleMeta.ArticleVisibility.hasVisibility(ArticleMeta.ArticleVisibility.defaultValue, 2))
        }
    }

    private var feedbackJob: Job? = null

    private fun cancelFeedbackJob() {
        (feedbackJob?.run { if (isActive) this else null })?.cancel()
    }

    private fun createFeedbackJob() {
        // Cancelling first keeps at most one timer pending, so each new qualifying response
        // restarts the countdown.
        cancelFeedbackJob()

        // The timeout is in seconds; without a configured value the default must exist and be a
        // Number, since it is force-unwrapped and cast.
        val timeout = feedbackConfig?.timeout?.toLong() ?:
                (UiConfigurations.FeaturesDefaults.getDefault<Any>("TimedFeedbackTimeout")!! as Number).toLong()

        // Seconds become milliseconds here: a timeout of 10 schedules the request after 10000.
        feedbackJob = TasksExecutor.Exec.executeRunnable(Runnable { requestFeedbackResponse.invoke(feedbackResponse)}, timeout* 1000, true)
    }

    private var feedbackResponse : OnStatementResponse = object : OnStatementResponse {

        override fun onResponse(value: Response<StatementResponse>) {
            // Null or empty data falls through to onError with an empty error, so only real
            // content reaches the listener.
            value.data?.takeIf{!it.isEmpty()}?.apply {
                responseType = "feedbackResponse"

                this@FeedbackHandler.listener?.handleEvent("message", MessageEvent(this)) ?: run {
                    Log.w("FeedbackHandler", ">> listener was not provided. Timed Feedback response can't be displayed!!")
                }

            } ?: onError(NRError.emptyError())
        }

        override fun onError(error: NRError) {
            Log.e("FeedbackHandler", "Failed to create timed feedback response: \n" +
                    "errorCode = ${error.errorCode}, \nreason = ${error.reason},\ndescription = ${error.description}")
        }
    }

    fun destruct() {
        cancelFeedbackJob()
    }

    fun cancel() {
        cancelFeedbackJob()
    }

    fun registerFeedback(articleId: Long, feedbackType: String) {
        Log.d("feedback", "registerFeedback: registering feedback for $articleId of type $feedbackType")
        postedFeedbacks[articleId] = feedbackType
    }

    fun getRegisteredFeedback(articleId: Long): String? {
        return postedFeedbacks[articleId]
    }
}
