/*
 * Defines the contract between ChatInputComponent and an input view: the component sets
 * inputListener, listener and requestPermissions and forwards update, pause and clear, while the
 * view reports typing, speech and send events back. vContext defaults to null for implementers
 * without a context.
 */
package com.welrolix.convesationui.views.autocomplete

import android.content.Context
import android.graphics.Rect

import com.welrolix.convesationui.structure.components.ChatComponent
import com.welrolix.nanoengine.model.conversation.statement.UserInput

import kotlin.ReplaceWith

interface ChatInputViewProvider: ChatComponent<ChatInputData> {

    var onSendInput: ((UserInput)->Unit)?

    @Deprecated(message = "This method is deprecated.",
        replaceWith = ReplaceWith("ChatInputViewProvider.onSendInput((userInput: UserInput) -> Unit)")
    )
    var onSend: ((text: CharSequence)->Unit)?

    var isSpeechEnabled: Boolean

    var isUploadEnabled: Boolean

    var inputListener: InputViewListener?
    var listener: AutocompleteListener?

    var visibleRect: Rect?

    var requestPermissions: ((permission: String, callback: ((granted: Boolean)->Unit)?)-> Unit)?

    var uiConfig: AutocompleteViewUIConfig

    val vContext: Context?
        get() = null
}
