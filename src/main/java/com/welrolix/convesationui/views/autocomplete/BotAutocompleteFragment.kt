/*
 * Hosts an autocomplete input driven by a bot conversation kept in an activity-scoped view model,
 * so the chat, the saved text and the dropdown state outlive each fragment instance. When the
 * activity is created, it either starts a conversation and waits for the listener callback or uses
 * the existing session at once. Both paths end in onConversationReady, which attaches the bot
 * provider. Text and dropdown state are written to the view model's bundle on pause and reapplied
 * on resume and view restore, while selections and errors go to the view model as events.
 */
package com.welrolix.convesationui.views.autocomplete

import android.content.res.Configuration
import android.os.Bundle
import android.text.Spannable
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.welrolix.convesationui.R
import com.welrolix.convesationui.structure.providers.AutocompleteBot
import com.welrolix.convesationui.structure.providers.AutocompleteProvider
import com.welrolix.convesationui.structure.providers.SpannedArticle
import com.welrolix.nanoengine.bot.BotAccount
import com.welrolix.nanoengine.bot.BotChat
import com.welrolix.nanoengine.bot.BotChatListener
import com.welrolix.nanoengine.model.ArticleFetchResult
import com.welrolix.nanoengine.model.ArticleResponse
import com.welrolix.nanoengine.model.conversation.SessionInfo
import com.welrolix.sdkcore.utils.NRError
import com.welrolix.sdkcore.utils.isPortraitMode
import com.welrolix.sdkcore.utils.network.OnDataResponse
import com.welrolix.sdkcore.utils.network.Response
import com.welrolix.sdkcore.utils.runMain

/**
 * @suppress
 */
class BotAutocompleteFragment : Fragment() {

    /**
     * Scoped to the activity, so every fragment instance in that activity shares one chat and one
     * saved bundle; throws if first read before the fragment is attached.
     */
    private val botViewModel: BotCompletionViewModel by lazy {
        ViewModelProviders.of(this.activity!!).get(BotCompletionViewModel::class.java)
    }
    /**
     * Refreshed on each restore pass and read when saving: the dropdown state is recorded only
     * while this is true.
     */
    private var isPortraitMode = true

    private val internalListener: BotChatListener by lazy {
        object : BotChatListener{
            /**
             * Stores the new session on the account, then switches to the main thread; the view
             * check keeps a callback that arrives after the view is destroyed from touching it.
             */
            override fun conversationIdUpdated(conversationId: String) {
                botChat.account.info = SessionInfo(conversationId)
                Log.d("BotAutocompleteFragment", "conversationIdUpdated: new conversation was created $conversationId")
                runMain {
                    if (view != null) onConversationReady(botChat.account)
                }
            }

            override fun onError(error: NRError) {
                Log.e("BotAutocompleteFragment", "createConversation: Failed to create conversation, $error")
               botViewModel.dispatchError(error)
            }
        }
    }

    /**
     * Registered with the fragment as lifecycle owner in onViewCreated and removed in onDestroy;
     * null configs are ignored.
     */
    private val configObserver: Observer<AutocompleteViewUIConfig> =
        Observer<AutocompleteViewUIConfig> {config ->
            config?.let { nnConfig ->
                requireView().findViewById<AutocompleteView>(R.id.completion_input).uiConfig = nnConfig
            }
        }

    internal val botChat: BotChat
        get() = botViewModel.botChat

    /**
     * Writes into the view model's bundle, not outState, so the values are there whatever happens
     * to the framework bundle; onPause also calls this with a throwaway bundle.
     */
    override fun onSaveInstanceState(outState: Bundle) {

        if (botViewModel.savedState == null) {
            botViewModel.savedState = Bundle()
        }

        // Skipped while isStateSaved is true, leaving the bundle's earlier values in place.
        botViewModel.savedState
                ?.takeIf { !isStateSaved }
                ?.also { state ->

                    Log.d("autocomplete", "frag onSaveInstanceState: saving state: popup showing? ${requireView().findViewById<AutocompleteView>(R.id.completion_input).isPopupShowing}, isPortraitMode = $isPortraitMode")
                    state.putCharSequence("textState", requireView().findViewById<AutocompleteView>(R.id.completion_input).text.toString())
                    // In landscape the key is left untouched, so a value saved earlier in portrait
                    // stays; if none was ever saved, restore treats the dropdown as showing.
                    if (isPortraitMode)
                        state.putBoolean("dropdownState", requireView().findViewById<AutocompleteView>(R.id.completion_input).isPopupShowing)
                }

        super.onSaveInstanceState(outState)
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {

        // Runs on every restore pass, including the one onResume triggers, so saving sees the
        // current orientation.
        isPortraitMode = context.isPortraitMode()
        Log.d("autocomplete", "frag onViewStateRestored: isPortraitMode = $isPortraitMode")

        super.onViewStateRestored(savedInstanceState)

        val enableAutocomplete = context.isPortraitMode()

        requireView().findViewById<AutocompleteView>(R.id.completion_input).autocompleteEnabled = enableAutocomplete

        // Reads the view model's bundle and ignores the savedInstanceState argument, which is why
        // onResume can pass null.
        botViewModel.savedState?.let {

            // A missing key counts as true: text saved only in landscape and then restored in
            // portrait takes the focus-and-assign branch below.
            val showDropdown = (if (it.containsKey("dropdownState")) {
                it.getBoolean("dropdownState")
            }
            else {
                true
            })
            Log.v("autocomplete", "frag onViewStateRestored: showDropdown = $showDropdown")

            val prevText = it.getCharSequence("textState") ?: ""

            if (enableAutocomplete && showDropdown) {
                // Focus comes before the assignment; in landscape, or when the dropdown was
                // closed, the text is put back with setTextOnly instead.
                requireView().findViewById<AutocompleteView>(R.id.completion_input).getFocused()

                requireView().findViewById<AutocompleteView>(R.id.completion_input).text = prevText

            }
            else {
                //restore previous text without autocomplete
                requireView().findViewById<AutocompleteView>(R.id.completion_input).setTextOnly(prevText)
            }
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        Log.d("autocomplete", "frag onConfigurationChanged")
        super.onConfigurationChanged(newConfig)
    }

    override fun onPause() {
        Log.v("autocomplete", "frag onPause: ")
        // State is captured before the dropdown is dismissed, so isPopupShowing still reflects
        // what the user saw.
        onSaveInstanceState(Bundle())
        super.onPause()
        requireView().findViewById<AutocompleteView>(R.id.completion_input).dismissDropdown()
    }

    override fun onResume() {
        super.onResume()
        // Reapplies orientation and saved text each time the fragment comes back to the
        // foreground.
        onViewStateRestored(null)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {

        return inflater.inflate(R.layout.bot_complete_view,container,false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Log.v("BotAutocompleteFragment", "onViewCreated:")

        activity?.window?.setSoftInputMode(SOFT_INPUT_ADJUST_RESIZE)

        requireView().findViewById<AutocompleteView>(R.id.completion_input)?.apply {

            listener = (object : AutocompleteListener {

                override fun onSelection(selected: Spannable) {
                    (selected as? SpannedArticle)?.let {
                        // Only SpannedArticle selections are forwarded; the Selection carries a
                        // reference to getArticle so the receiver can fetch the article later.
                        botViewModel.dispatchSelection(Selection(it.articleId, it, ::getArticle))
                    }
                }

                override fun onError(error: NRError) {
                    botViewModel.dispatchError(error)
                }
            })

            // The view's own state saving is off, so the text comes back only through the view
            // model bundle.
            setSaveEnabled(false)
            autocompleteEnabled = context.isPortraitMode()

            botViewModel.autocompleteUIConfig.observe(this@BotAutocompleteFragment, configObserver)

        }

        // On recreation the restore pass runs here as well as in the framework callback and in
        // onResume.
        savedInstanceState?.let {
            onViewStateRestored(savedInstanceState)
        }
    }

    override fun onDestroy() {
        botViewModel.autocompleteUIConfig.removeObserver(configObserver)
        super.onDestroy()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // createConversation returns Unit, so the elvis branch runs only when the chat already has
        // a session.
        botChat.takeIf { !it.hasSession }?.run {
            Log.i("BotAutocompleteFragment", "onActivityCreated: need to create conversation")
            createConversation(this)
        }
            ?: run {
                Log.i("BotAutocompleteFragment", "onActivityCreated: conversation already ready")
                onConversationReady(botChat.account)
            }
    }

    /**
     * Attaches a provider bound to the account; only on a first showing, with no saved bundle yet,
     * does it focus and insert the opening query, otherwise the restore pass supplies the text.
     */
    internal fun onConversationReady(account: BotAccount) {

        Thread.currentThread().run {
            Log.v("BotAutocompleteFragment", "onConversationReady: $name")
        }

        requireView().findViewById<AutocompleteView>(R.id.completion_input).setAutocomplete(AutocompleteProvider(source = AutocompleteBot(account)))

        if (botViewModel.savedState == null) {
            requireView().findViewById<AutocompleteView>(R.id.completion_input).getFocused()
            requireView().findViewById<AutocompleteView>(R.id.completion_input).text = botViewModel.openingQuery
        }
    }

    override fun onDestroyView() {

        // The activity-scoped chat must not keep calling into this fragment once its view is gone.
        val chat = botChat
        // The replacement still records session ids on the account, so a late update is kept
        // without reaching this fragment.
        chat.setBotChatListener(object : BotChatListener {
            override fun conversationIdUpdated(conversationId: String) {
                chat.account.info = SessionInfo(conversationId)
            }

            override fun onError(error: NRError) {}
        })

        requireView().findViewById<AutocompleteView>(R.id.completion_input).clear()

        super.onDestroyView()
    }

    /**
     * Completes through onReady with either the data or an error; when onReady is null the fetch
     * still runs but nothing is reported.
     */
    fun getArticle(articleId: String, onReady: ((ArticleFetchResult) -> Unit)? = null) {

        // An id that is not a number is sent as 0.
        botChat.getArticle(articleId.toLongOrNull() ?: 0L, object : OnDataResponse.Defaults<ArticleResponse>() {

            override fun onError(error: NRError) {
                onReady?.invoke(ArticleFetchResult(null, error))
            }

            override fun onResponse(response: Response<ArticleResponse>) {
                // A response without data is reported as an error; with data the error slot is
                // null.
                onReady?.invoke(ArticleFetchResult(response.data, response.takeIf { it.data == null }
                                                ?.let { NRError("Empty response", "failed fetching article: $articleId") }))
            }
        })
    }

    private fun createConversation(botChat: BotChat) {
        with(botChat) {
            // The listener is set first so callbacks raised by initConversation reach it.
            setBotChatListener(internalListener)
            initConversation()
        }
    }
}
