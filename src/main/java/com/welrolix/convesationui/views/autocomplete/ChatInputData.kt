/*
 * Carries the settings ChatAutocompleteView.update applies in one pass: input, voice and upload
 * enablement, the hint, send callbacks, typing monitoring and autocomplete. By default, input is
 * enabled and every other flag is off.
 */
package com.welrolix.convesationui.views.autocomplete

import com.welrolix.convesationui.structure.providers.AutocompleteProvider
import com.welrolix.nanoengine.model.conversation.statement.UserInput

import kotlin.ReplaceWith

class ChatInputData {
    var inputEnabled  = true
    var voiceEnabled = false
    var uploadEnabled = false
    var textInputHint : String? = null
    @Deprecated(
        message = "This method is deprecated",
        replaceWith = ReplaceWith("ChatInputViewProvider.onSendInput((userInput: UserInput) -> Unit)")
    )
    var onSend: ((CharSequence) -> Unit)? = null
    var onSendInput: ((UserInput) -> Unit)? = null
    var typingMonitoringEnabled = false
    var autocompleteEnabled = false

    var autocompleteProvider: AutocompleteProvider? = null
}
