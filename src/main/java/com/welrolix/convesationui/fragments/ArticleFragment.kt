/*
 * Shows an article from an activity-scoped ArticleViewModel: the title goes in a text view, the
 * body HTML in a WebView, optional channel buttons in a horizontal list, and an optional feedback
 * view below. onViewCreated sets up the WebView and the recycler, then calls fetchChanneling.
 * fetchChanneling either requests channels for the bot account or goes straight to
 * updateArticleDisplay with an empty ChannelsList. Link clicks, channel choices and feedback all
 * become events for articleViewModel.onEventCall or the feedback controller. Following a linked
 * article, choosing a ChatChannel and giving feedback also pop this fragment off the back stack.
 */
package com.welrolix.convesationui.fragments

import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.ProgressBar

import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.garrilio.core.IncomingElementEvent
import com.garrilio.core.MessageEvent
import com.garrilio.core.UserEvent
import com.welrolix.convesationui.R
import com.welrolix.convesationui.adapter.ChannelListener
import com.welrolix.convesationui.adapter.ChannelsAdapter
import com.welrolix.convesationui.bot.InstantFeedbackController
import com.welrolix.convesationui.structure.UiConfigurations
import com.welrolix.convesationui.structure.feedback.FeedbackOption
import com.welrolix.convesationui.structure.feedback.FeedbackUIAdapter
import com.welrolix.convesationui.structure.feedback.FeedbackViewHolder
import com.welrolix.nanoengine.LinkedArticleHandler
import com.welrolix.nanoengine.chatelement.FeedbackElement
import com.welrolix.nanoengine.model.ChannelsList
import com.welrolix.nanoengine.model.ChatChannel
import com.welrolix.nanoengine.model.NRChannel
import com.welrolix.nanoengine.model.conversation.ChannelingRequest
import com.welrolix.nanoengine.model.conversation.statement.IncomingStatement
import com.welrolix.sdkcore.utils.Event
import com.welrolix.sdkcore.utils.EventListener
import com.welrolix.sdkcore.utils.NRError
import com.welrolix.sdkcore.utils.SystemUtil
import com.welrolix.sdkcore.utils.network.OnDataResponse
import com.welrolix.sdkcore.utils.network.Response

import java.lang.reflect.Type

class ArticleFragment : Fragment() {

    companion object {

        @JvmStatic
        fun create(): ArticleFragment {
            return ArticleFragment()
        }

        const val STYLE_TO_HANDLE_TABLES = "<style>table{table-layout: fixed;max-width: none;width: auto;min-width: 100%;border: solid thin;}td {border: solid thin}tbody {border: solid thin;}</style>"
    }

    /**
     * Resolved on first access, so a replacement viewModelProvider only takes effect if it is set
     * before anything reads articleViewModel. Because the default provider is scoped to the
     * activity, other screens of that activity share the same instance.
     */
    internal val articleViewModel: ArticleViewModel by lazy {
        viewModelProvider().get(ArticleViewModel::class.java)
    }

    /**
     * Uses activity!!, so reading the view model before the fragment is attached throws.
     */
    var viewModelProvider: () -> ViewModelProvider = {
        ViewModelProviders.of(activity!!)
    }

    private var channelingAdapter: ChannelsAdapter? = null

    var listener: EventListener? = null

    private var feedbackHolder: FeedbackViewHolder? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = inflater.inflate(R.layout.article_fragment, container, false)

    /**
     * The WebView client and the recycler's layout manager must exist before fetchChanneling runs,
     * because with no bot account it calls updateArticleDisplay synchronously, which loads HTML
     * and sets the adapter.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initWebView()
        initChannelsRecycler()

        fetchChanneling()
    }

    /**
     * A horizontal strip with no item animations, so channel buttons appear without transitions.
     */
    private fun initChannelsRecycler() = requireView().findViewById<RecyclerView>(R.id.article_channeling).apply {
        itemAnimator = null
        setHasFixedSize(true)
        layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
    }

    private fun initWebView() = requireView().findViewById<WebView>(R.id.article_webview).apply {

        webViewClient = object : WebViewClient() {

            // The base WebViewClient implementation of this overload forwards the request URL to
            // the String overload, so both entry points end in the handler below.
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest) =
                    super.shouldOverrideUrlLoading(view, request)

            @Suppress("DEPRECATION")
            override fun shouldOverrideUrlLoading(view: WebView, url: String?): Boolean {
                // linked article urls end with the numeric id of the target article
                if (url?.startsWith("nanoreplinkid") == true) {
                    val articleId = url.substring(url.lastIndexOf('/') + 1, url.length)
                    if (TextUtils.isDigitsOnly(articleId)) {
                        // Pops first, so the linked article is requested after this screen is
                        // gone. An id that is not all digits is dropped with no event.
                        popBack()
                        articleViewModel.onEventCall(UserEvent("linked_article", articleId.toLong()))
                    }
                } else {
                    // Any other link, including a null url, is reported unchanged as a
                    // "link_clicked" event.
                    articleViewModel.onEventCall(UserEvent("link_clicked", url))
                }

              // Returning true stops the WebView from navigating on its own, so every link is
              // handled only through the events above.
              return true
            }

            // The progress bar stays up until the first page load finishes, and only then is the
            // article body shown.
            override fun onPageFinished(view: WebView, url: String) {
                Log.d("readmore", "onPageFinished: ")
                requireView().findViewById<ProgressBar>(R.id.article_progressbar).visibility = View.GONE
                requireView().findViewById<ConstraintLayout>(R.id.article_body).visibility = View.VISIBLE

            }
        }

    }

    private fun updateArticleDisplay(article: Article) {

        // Can be reached from the asynchronous channel response after the fragment has left its
        // activity, when requireView would throw.
        if (!isAdded) {
            return
        }

        // A null title leaves the view's existing text in place.
        article.title?.apply {
            requireView().findViewById<AppCompatTextView>(R.id.article_title).text = this
        }

        article.body?.apply {
            // Wraps the body in a full document with table rules so that wide tables keep fixed
            // layout, borders and full width, then passes it through LinkedArticleHandler before
            // loading.
            val html = LinkedArticleHandler.updateLinkedArticles(
                    "<!DOCTYPE html><style>table{table-layout: fixed;max-width: none;width: auto;min-width: 100%;border: solid thin;}td {border: solid thin}tbody {border: solid thin;}</style><body>$this</body>" +
                            "</html>"
            )
            requireView().findViewById<WebView>(R.id.article_webview).apply {
                loadDataWithBaseURL(null, html, "text/html", "UTF-8", null)
            }
        }

        // The channel adapter is created only for a non-empty list, so an empty ChannelsList
        // leaves the strip without an adapter.
        article.channels?.apply {
            takeIf { it.channels.isNotEmpty() }?.let { channels ->
                val request = articleViewModel.articleResponse as IncomingStatement
                // The dismiss callback is used only when a ChatChannel is chosen.
                val handler = ChannelHandler(articleViewModel, request, {
                    popBack()
                })
                channelingAdapter = ChannelsAdapter(channels.channels, articleViewModel.optionsUIProvider, handler)
                requireView().findViewById<RecyclerView>(R.id.article_channeling).adapter = channelingAdapter
            }
        }

        // Feedback is handled whether or not channels were shown.
        handleFeedbackDisplay()

    }

    /**
     * fb_container is shown only when the view model holds a feedback element, and is hidden
     * otherwise.
     */
    private fun handleFeedbackDisplay() {
        if (articleViewModel.feedbackElement != null) {

            val feedbackElement: FeedbackElement = articleViewModel.feedbackElement!!

            // Kept in a field and passed to ArticleFeedbackListener, so feedback events reach the
            // view model's onEventCall.
            listener = object : EventListener {
                override fun handleEvent(name: String, event: Event) {
                    articleViewModel.onEventCall(event)
                }
            }

            // Falls back to the configured default "InstantFeedbackDisplayType", which must be a
            // Number or the cast throws.
            val displayType = articleViewModel.feedbackConfig?.type
                    ?: ((UiConfigurations.FeaturesDefaults.getDefault<Any>("InstantFeedbackDisplayType")) as Number).toInt()
            // May be null when there is no context, no generator, or the generator returns
            // nothing, and the holder is still built with that null view.
            val feedbackView = fetchFeedbackView(feedbackElement, displayType)
            feedbackHolder = FeedbackViewHolder(feedbackView, ArticleElementController(context!!, this))

            Log.d("feedback", "updateArticleDisplay: setting listener on element ${feedbackElement.statement.articleId}")
            feedbackHolder?.feedbackListener = (
                    ArticleFeedbackListener(
                            feedbackElement,
                            feedbackView,
                            listener,
                            { popBack() })
            )

            // Bound at position 0, since the article shows at most one feedback element.
            feedbackHolder?.bind(feedbackElement, 0, 0)
            requireView().findViewById<FrameLayout>(R.id.fb_container).apply { visibility = View.VISIBLE }

        } else {
            requireView().findViewById<FrameLayout>(R.id.fb_container).apply { visibility = View.GONE }
        }
    }

    /**
     * Gives back the generated adapter after adding its view to fb_container, or null if there is
     * no context or no generator.
     */
    private fun fetchFeedbackView(feedbackElement: FeedbackElement, feedbackDisplayType: Int): FeedbackUIAdapter? {

        return takeIf { context != null }?.let {

            articleViewModel.generateFeedbackView?.let { generator ->

                generator(context!!, feedbackDisplayType)?.apply {
                    requireView().findViewById<FrameLayout>(R.id.fb_container).addView(view)
                }
            }

        }
    }

    /**
     * Does nothing when the fragment has no fragment manager.
     */
    private fun popBack() {
        fragmentManager?.popBackStack()
    }

    /**
     * Without an article nothing is displayed. In every other case the article is displayed once,
     * with the received channels only if the request succeeds with a non-empty list.
     */
    private fun fetchChanneling() {

        articleViewModel.articleResponse ?: return

        val botAccount = articleViewModel.botAccount ?: run {
            updateArticleDisplay(ChanneledResponse(articleViewModel.articleResponse!!, ChannelsList()))
            return
        }

        val requestChannels = ChannelingRequest(botAccount, articleViewModel.articleResponse!!.articleId)
        requestChannels.requestText = articleViewModel.articleResponse!!.statementRequest?.text
        articleViewModel.onPostRequestCall(requestChannels, object : OnDataResponse<ChannelsList> {

            override fun onResponse(response: Response<ChannelsList>) {
                // An error or an empty list is routed through onError, so both show the article
                // without channels.
                if (response.error == null && response.data?.channels?.isNotEmpty() == true)
                    updateArticleDisplay(ChanneledResponse(articleViewModel.articleResponse!!, response.data))
                else
                    onError(response.error ?: NRError("Empty response"))
            }

            override fun onError(error: NRError) {
                Log.e("readmore", "failed to request channels for article")
                updateArticleDisplay(ChanneledResponse(articleViewModel.articleResponse!!, ChannelsList()))
            }

            // Reports ChannelsList as the type of the response data.
            override fun <T : Any?> getType(): Type {
                return ChannelsList::class.java
            }

        })
    }

    /**
     * Every selection is reported as an "option_selection" event tied to the article's statement,
     * and only a ChatChannel also closes the article.
     */
    private class ChannelHandler(private val articleModel: ArticleViewModel,
                                 private val incomingStatement: IncomingStatement,
                                 private val onDismiss: () -> Unit) : ChannelListener {

        override fun onChannelSelected(channel: NRChannel) {
            articleModel.onEventCall(IncomingElementEvent(incomingStatement, "option_selection", channel))
            if (channel is ChatChannel)
                onDismiss()
        }
    }

    private class ArticleFeedbackListener(feedbackElement: FeedbackElement,
                                          feedbackUIAdapter: FeedbackUIAdapter?,
                                          eventListener: EventListener?,
                                          private val dismiss: () -> Unit):
            FeedbackViewHolder.FeedbackListenerHolder(feedbackElement, feedbackUIAdapter, eventListener) {

        /**
         * A null option is logged and ignored, and the screen stays open.
         */
        override fun onFeedback(feedback: FeedbackOption?) {
            if (feedback == null) {
                Log.e("feedback", "onFeedback: feedbackOption is null")
                return
            }

            // Records the choice on the element before any event is sent.
            feedbackElement.selectedType = feedback.value

            Log.d("feedback", "onFeedback: passing feedback of type ${feedback.value} for ${feedbackElement.statement.articleId}}")
            val userEvent = UserEvent("feedback", InstantFeedbackController.feedbackSelectionEventOption(feedback, feedbackElement.statement))
            // When the statement has no feedback element in its meta, the statement is first sent
            // as a "message" with a fresh synced timestamp, and the feedback is sent as a
            // "user_action" from that message's callback, so it follows the message. Otherwise
            // only the user action is sent.
            if (feedbackElement.statement.feedbackMeta?.feedbackElement == null) {
                controller?.let {
                    val statement = feedbackElement.statement.apply { timestamp = SystemUtil.syncedCurrentTimeMillis() }

                    it.handleEvent("message", MessageEvent(statement, {
                        it.handleEvent("user_action", userEvent)
                    }))

                }

            } else {
                controller?.handleEvent("user_action", userEvent)
            }
            // Closes the article for every non-null option, even if controller is null and no
            // event was sent.
            dismiss()
        }
    }

}
