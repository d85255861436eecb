/*
 * Holds one reply to a statement: its text, response type, answers, options, tokens, actions and
 * meta, plus a link to the request that produced it. Every assignment to text goes through the
 * custom setter, including the one inside decode, so markup text is always passed through
 * LinkedArticleHandler. decode runs the tokenizer over the text, the statement, the action texts,
 * the quick option texts and the tokens. isEmpty then reports whether any of the showable parts it
 * checks holds content.
 */
package com.welrolix.nanoengine.model.conversation.statement

import com.google.gson.annotations.SerializedName
import com.welrolix.nanoengine.LinkedArticleHandler
import com.welrolix.nanoengine.NRAction
import com.welrolix.nanoengine.StatementTokenizer
import com.welrolix.nanoengine.model.MultiAnswerItem
import com.welrolix.nanoengine.model.NRToken
import com.welrolix.sdkcore.model.StatementScope
import com.welrolix.sdkcore.utils.NRError
import com.welrolix.sdkcore.utils.SystemUtil

class StatementResponse @JvmOverloads constructor(text: String = "",
                        timestamp: Long = SystemUtil.syncedCurrentTimeMillis(),
                        scope: StatementScope = StatementScope.NanoBotScope) : IncomingStatement(text, timestamp, scope) {

    constructor(text: String, statementRequest: StatementRequest) :
            this(text, SystemUtil.syncedCurrentTimeMillis(), statementRequest.scope ?: StatementScope.NanoBotScope) {
        this.statementRequest = statementRequest
    }

    companion object {
        const val Normal = "normal"
        const val Live = "live"
        const val Error = "error"
        const val Carousel = "carousel"
        const val MultiChoice = "multichoice"
        const val ContextDialog = "contextDialog"
        const val MissingEntities = "missingClientEntities"
        const val FeedbackResponse = "feedbackResponse"

        // Marks values that hold one of the response type constants above
        @Retention(AnnotationRetention.RUNTIME)
        annotation class ResponseType
    }

    constructor(text: String, scope: StatementScope) : this(text, SystemUtil.syncedCurrentTimeMillis(), scope)

    var statement: String? = null

    override var text: String
        get() = super.text
        set(value) {
            // Blank input is stored as "". Input whose first non-whitespace character is "<", such
            // as "  <p>a</p>", is replaced by updateLinkedArticles' result; any other text is
            // stored unchanged.
            super.text = value.takeIf { it.isNotBlank() }?.let {
                if (it.trimStart().startsWith("<")) {
                    LinkedArticleHandler.updateLinkedArticles(it)
                } else it
            } ?: ""
        }

    var statementRequest: StatementRequest? = null
        private set

    fun statementRequest(sRequest: StatementRequest): StatementResponse {
        this.statementRequest = sRequest
        return this
    }

    var responseType: String? = null
    var answersCaption: String? = null
    /**
     * Stays 0 when no article id is set.
     */
    var articleId: Long = 0
     var multiAnswers = ArrayList<MultiAnswerItem>()
    var missingEntities = ArrayList<String>()
     var tokens: Array<NRToken> = arrayOf()

    /**
     * Filled from the JSON key "title" rather than the field name.
     */
    @SerializedName("title")
    var carouselTitle: String? = null
    val actions = ArrayList<NRAction>()
     var error: NRError? = null
    var articleMeta: ArticleMeta? = null
    var optionsHandler : ResponseOptionsHandler = ResponseOptionsHandler()

    /**
     * Both read through to optionsHandler, so assigning a new handler changes what they return.
     */
    val persistentOptions get(): List<QuickOption>? = optionsHandler.persistentOptions
    val quickOptions get(): List<QuickOption>? = optionsHandler.quickOptions

    /**
     * False when no feedback meta is present.
     */
    val feedbackEnabled get(): Boolean = feedbackMeta?.isEnabled ?: false
    var feedbackMeta: FeedbackMeta? = null

    fun setPersistentOptions(options: List<QuickOption>) {
        optionsHandler.persistentOptions = options
    }

    /** The start of the text, for logs. */
    fun getTextStart(): String = text.take(30)

    fun addAction(action: NRAction) {
        actions.add(action)
    }

    fun decode(statementTokenizer: StatementTokenizer) {
        text = statementTokenizer.decode(text)
        statement = statementTokenizer.decode(statement)

        actions.forEach { it.text = statementTokenizer.decode(it.text) }
        // Only quick options are decoded; persistent options keep their text.
        optionsHandler.quickOptions?.forEach { it.text = statementTokenizer.decode(it.text)  }

        tokens.forEach { it.token =  statementTokenizer.decode(it.token) }

    }

     /**
      * True only when all five checks hold; tokens, actions, error and articleId are not looked
      * at. answersCaption counts as empty when blank, but statement only when null or "", so a
      * statement of spaces makes the reply non-empty.
      */
     fun isEmpty(): Boolean {
         return text.isBlank() &&
                 !optionsHandler.hasOptions() &&
                 multiAnswers.isEmpty() &&
                 answersCaption.isNullOrBlank() &&
                 statement.isNullOrEmpty()
    }
}
