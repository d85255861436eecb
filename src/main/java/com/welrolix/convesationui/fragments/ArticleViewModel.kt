/*
 * Holds the state an article screen needs: the article response, the feedback element and its
 * configuration, the bot account and a factory for feedback views. UI events and outgoing
 * statement requests go through SingleLiveData streams. Callers push with onEventCall or
 * onPostRequestCall, and observers of onEvent or onPostRequest get each value once.
 */
package com.welrolix.convesationui.fragments

import android.content.Context
import androidx.lifecycle.ViewModel
import com.welrolix.convesationui.structure.SingleLiveData
import com.welrolix.convesationui.structure.feedback.FeedbackUIAdapter
import com.welrolix.convesationui.structure.providers.QuickOptionUIProvider
import com.welrolix.nanoengine.FeedbackConfiguration
import com.welrolix.nanoengine.bot.BotAccount
import com.welrolix.nanoengine.chatelement.FeedbackElement
import com.welrolix.nanoengine.model.conversation.statement.StatementRequest
import com.welrolix.nanoengine.model.conversation.statement.StatementResponse
import com.welrolix.sdkcore.utils.Event
import com.welrolix.sdkcore.utils.network.OnDataResponse
import kotlin.Pair

class ArticleViewModel : ViewModel() {

    var articleResponse: StatementResponse? = null
    var feedbackElement: FeedbackElement? = null
    var feedbackConfig: FeedbackConfiguration? = null
    /**
     * This must be assigned before it is first read, or the read throws
     * UninitializedPropertyAccessException.
     */
    lateinit var optionsUIProvider: QuickOptionUIProvider
    /**
     * Builds a FeedbackUIAdapter from a Context and an Int, and stays null until it is set.
     */
    var generateFeedbackView : ((Context, Int)->FeedbackUIAdapter)? = null
    var botAccount: BotAccount? = null

    // setup feedback custom views
    fun setFeedbackData(feedbackElement: FeedbackElement?, configurations: FeedbackConfiguration?) {
        this.feedbackElement = feedbackElement
        this.feedbackConfig = configurations
    }

    private val event = SingleLiveData<Event>()
    val onEvent: SingleLiveData<Event>
        get() = event

    fun onEventCall(eventCall: Event) {
        this.event.value = eventCall
    }

    private val postRequest = SingleLiveData<Pair<StatementRequest, OnDataResponse<*>>>()
    val onPostRequest: SingleLiveData<Pair<StatementRequest, OnDataResponse<*>>>
        get() = postRequest

    fun onPostRequestCall(request: StatementRequest, callback: OnDataResponse<*>) {
        // The value is set directly, so this call must run on the main thread. The request and its
        // callback travel as one Pair, so the observer can answer the right caller.
        this.postRequest.value = request to callback
    }
}
