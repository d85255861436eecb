/*
 * Builds a StatementRequest whose parameters all live in the queries map, with each property
 * reading and writing one key there. Init fills referrer, account, kb and articleId from a
 * BotAccount and sets the path api/channeling/v1/get. The companion holds string constants and a
 * runtime-retained ClientState annotation.
 */
package com.welrolix.nanoengine.model.conversation

import com.welrolix.nanoengine.bot.BotAccount
import com.welrolix.nanoengine.model.conversation.statement.StatementRequest

class ChannelingRequest(botAccount: BotAccount, articleId: Long): StatementRequest() {

    /**
     * Reads "MISSING" when the key is absent or queries is null. The setter does nothing if
     * queries is null.
     */
    var kb: String
        get() = queries?.get("kb") ?: "MISSING"
        set(value) { queries?.put("kb", value) }

    var referrer: String
        get() = queries?.get("referrer") ?: "MISSING"
        set(value) { queries?.put("referrer", value) }

    var account: String
        get() = queries?.get("account") ?: "MISSING"
        set(value) { queries?.put("account", value) }

    /**
     * Stored as text, so the getter parses it back, and a non-numeric value throws
     * NumberFormatException. Setting null returns early and keeps any earlier value.
     */
    var articleId: Long?
        get() = queries?.get("articleId")?.toLong()
        set(value) { queries?.put("articleId", value?.toString() ?: return) }

    var clientState: String?
        get() = queries?.get("clientState")
        set(value) { queries?.put("clientState", value ?: return) }

    var requestText: String?
        get() = queries?.get("text")
        set(value) { queries?.put("text", value ?: return) }

    init {
        // Must run before the setters below, since each one writes through queries?. and would
        // otherwise drop its value.
        queries = HashMap()
        // A null account field is stored as the literal "MISSING".
        referrer = botAccount.referrer ?: "MISSING"
        account = botAccount.account ?: "MISSING"
        kb = botAccount.knowledgeBase ?: "MISSING"
        this.articleId = articleId
        encodedPath = "api/channeling/v1/get"
    }

    companion object {
        const val None = "none"
        const val ChatAvailable = "chatAvailable"
        const val ChatUnavailable = "chatUnavailable"
        const val PositiveFeedback = "positiveFeedback"
        const val NegativeFeedback = "negativeFeedback"

        @Retention(AnnotationRetention.RUNTIME)
        annotation class ClientState
    }
}
