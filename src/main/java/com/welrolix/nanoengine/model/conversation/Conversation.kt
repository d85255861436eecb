/*
 * A deprecated SessionInfo subtype that only adds a constructor taking an id and a text-only flag,
 * which defaults to false.
 */
package com.welrolix.nanoengine.model.conversation

/**
 * A conversation, holding a conversation id and its configurations.
 */
@Deprecated(message = "Not in use",
        replaceWith = ReplaceWith(
                "Please replace with SessionInfo",
                "package com.welrolix.nanoengine.model.conversation"),
        level = DeprecationLevel.WARNING)
class Conversation @JvmOverloads constructor(id: String = "", isTextOnly: Boolean = TextOnlyConversationDefault): SessionInfo(id) {

        companion object {
            const val TextOnlyConversationDefault = false
        }
        
        init {
                // Goes through the isTextOnly extension, so the flag lands in the inherited
                // configurations map under "isTextOnly".
                this.isTextOnly = isTextOnly
        }
}
