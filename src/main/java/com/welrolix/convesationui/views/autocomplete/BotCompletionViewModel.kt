/*
 * Holds the bot chat, saved input state and UI config for the autocomplete fragment at activity
 * scope, and passes selections, errors and conversation ids out as single-delivery LiveData
 * events.
 */
package com.welrolix.convesationui.views.autocomplete

import android.os.Bundle
import androidx.lifecycle.ViewModel
import com.welrolix.convesationui.structure.SingleLiveData
import com.welrolix.nanoengine.bot.BotAccount
import com.welrolix.nanoengine.bot.BotChat
import com.welrolix.sdkcore.utils.NRError

class BotCompletionViewModel : ViewModel() {

    /**
     * May be replaced by callers; the fragment reads it on each access rather than caching it.
     */
    var botChat: BotChat = BotChat(BotAccount(""))

    val onError = SingleLiveData<NRError>()
    val onSelection = SingleLiveData<Selection>()

    var openingQuery: CharSequence = ""
    internal fun dispatchConversationId(conversationId: String) {
        onConversationIdUpdate.value = conversationId
    }

    val onConversationIdUpdate = SingleLiveData<String>()

    /**
     * Stays null until the fragment first saves, which onConversationReady uses to tell a first
     * showing from a return.
     */
    internal var savedState : Bundle? = null

    internal val autocompleteUIConfig = SingleLiveData<AutocompleteViewUIConfig>()

    internal fun dispatchError(error: NRError) {
        onError.value = error
    }

    internal fun dispatchSelection(selection: Selection) {
        onSelection.value = selection
    }

    fun getUiConfig(): AutocompleteViewUIConfig? {
        return autocompleteUIConfig.value
    }

    fun setUiConfig(config: AutocompleteViewUIConfig?) {
        autocompleteUIConfig.setValue(config)
    }
}
