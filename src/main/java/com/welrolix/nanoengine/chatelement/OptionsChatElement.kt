/*
 * A content element for incoming statements that carry quick and persistent options. Both option
 * lists live in one private ResponseOptionsHandler built from the constructor arguments. Every
 * getter and has-check reads from that handler, and clearQuickOptions passes null to it. The
 * secondary constructors copy another element, default the type to 2, or build from a
 * StatementResponse. The StatementResponse constructor also copies the response's feedback
 * metadata.
 */
package com.welrolix.nanoengine.chatelement

import com.welrolix.nanoengine.model.AgentType
import com.welrolix.nanoengine.model.conversation.statement.FeedbackMeta
import com.welrolix.nanoengine.model.conversation.statement.QuickOption
import com.welrolix.nanoengine.model.conversation.statement.ResponseOptionsHandler
import com.welrolix.nanoengine.model.conversation.statement.StatementResponse
import com.welrolix.sdkcore.model.StatementScope

/** @suppress
 */
open class OptionsChatElement @JvmOverloads constructor(type: Int, timestamp: Long, content: String, scope: StatementScope,
                              articleId: Long = 0, agent: AgentType = AgentType.Bot,
                              persistentOptions: List<QuickOption>? = null,
                              quickOptions: List<QuickOption>? = null,
                              status: Int = 1) :

    ContentChatElement(type, timestamp, content, scope, articleId, agent, status),
        IncomingElementModel {

    /**
     * Passes no option lists, so the copy starts without options. Status is named so that the
     * option parameters keep their null defaults.
     */
    constructor(element: ContentChatElement) : this(element.type, element.timestamp, element.content(),
        element.scope, element.articleId, element.agentType, status = element.status())


    @JvmOverloads
    constructor(timestamp: Long, content: String, scope: StatementScope,
                articleId: Long = 0, agent: AgentType = AgentType.Bot,
                persistentOptions: List<QuickOption>? = null,
                quickOptions: List<QuickOption>? = null) : this(2, timestamp, content,
                scope, articleId, agent, persistentOptions, quickOptions, 1)


    /**
     * A no-argument form with type 2, timestamp 0, empty content and NanoBotScope.
     */
    constructor() : this(2, 0L, "", StatementScope.NanoBotScope)

    /**
     * This initializer runs after the primary constructor, so it sees the option lists passed in.
     */
    private val optionsHandler = ResponseOptionsHandler().withQuickOptions(quickOptions)
            .withPersistentOptions(persistentOptions)
    
    var feedbackMeta: FeedbackMeta? = null

    override val elemPersistentOptions: List<QuickOption>? get() = persistentOptions
    /**
     * articleId is turned into text, so the default 0 yields "0", never null.
     */
    override val elemArticleId: String? get() = articleId.toString()
    override val elemFeedbackValue: String? get() = feedbackMeta?.feedbackType

    constructor(statementResponse: StatementResponse, agentType: AgentType) : this(
        statementResponse.timestamp, statementResponse.answersCaptionOf(),
        statementResponse.scope ?: StatementScope.NanoBotScope, statementResponse.articleId,
        agentType, statementResponse.persistentOptions, statementResponse.quickOptions) {
        // Set after delegation because the primary constructor has no feedbackMeta parameter.
        this.feedbackMeta = statementResponse.feedbackMeta
    }
    
    val persistentOptions get() = optionsHandler.persistentOptions
    val quickOptions get() = optionsHandler.quickOptions

    val optionsKind get() = optionsHandler.getOptionsKind()

    fun hasQuickOptions() = optionsHandler.hasQuickOptions()
    fun hasPersistentOptions() = optionsHandler.hasPersistentOptions()
    fun hasInlineOptions() = optionsHandler.hasInlineOptions()
    fun hasChannelOptions() = optionsHandler.hasChannelOptions()
    /**
     * Maps a kind name to one check. For example, "feedback" needs quick options whose first entry
     * has kind "feedback". Any unknown name falls back to whether there are options at all.
     */
    fun hasOptions(kind: String): Boolean = when (kind) {

        "channel" -> hasChannelOptions()
        "inlineChoice" -> hasInlineOptions()
        "other" -> hasPersistentOptions()
        "feedback" -> hasQuickOptions() && quickOptions!![0].kind == "feedback"

        else -> hasOptions()
    }
    fun hasOptions() = optionsHandler.hasOptions()

    fun clearQuickOptions() { optionsHandler.withQuickOptions(null) }
}

/**
 * Uses answersCaption unless it is null or empty; in that case it uses the statement text.
 */
private fun StatementResponse.answersCaptionOf() = (this.answersCaption?.ifEmpty { null }
    ?: this.text)
