/*
 * Options chat element that also holds a list of MultiAnswerItem carousel entries. Every secondary
 * constructor chains into the primary one, which passes all values except the items to
 * OptionsChatElement. getElemCarouselItems returns the stored list to CarouselElementModel
 * callers.
 */
package com.welrolix.nanoengine.model

import com.welrolix.nanoengine.chatelement.CarouselElementModel
import com.welrolix.nanoengine.chatelement.ContentChatElement
import com.welrolix.nanoengine.chatelement.OptionsChatElement
import com.welrolix.nanoengine.model.conversation.statement.QuickOption
import com.welrolix.nanoengine.model.conversation.statement.StatementResponse
import com.welrolix.sdkcore.model.StatementScope

open class CarouselChatElement(timeStamp: Long,
                               content: String,
                               scope: StatementScope = StatementScope.NanoBotScope,
                               articleId: Long = 0,
                               agent: AgentType = AgentType.Bot,
                               options: List<QuickOption>? = null,
                               val items:List<MultiAnswerItem> = ArrayList(),
                               status: Int = 1) :




    OptionsChatElement(3,timeStamp,content,scope,articleId,agent,null,options,status), CarouselElementModel{


    /**
     * A null carouselTitle becomes an empty string and a null scope falls back to NanoBotScope;
     * status keeps its default of 1.
     */
    constructor(statementResponse: StatementResponse, agentType: AgentType) : this(statementResponse.timestamp,
            statementResponse.carouselTitle?:"",
            statementResponse.scope ?: StatementScope.NanoBotScope,
            statementResponse.articleId,
            agentType,
            statementResponse.quickOptions,
            statementResponse.multiAnswers)


    /**
     * The chained overloads fill missing trailing arguments with NanoBotScope, article id 0, Bot,
     * no options and an empty item list.
     */
    constructor(timeStamp: Long, content: String) : this(timeStamp,content, StatementScope.NanoBotScope, 0, AgentType.Bot)
    constructor(timeStamp: Long, content: String, scope: StatementScope) : this(timeStamp,content,scope, 0, AgentType.Bot)
    constructor(timeStamp: Long, content: String, scope: StatementScope, articleId: Long) : this(timeStamp,content,scope,articleId,AgentType.Bot)
    constructor(timeStamp: Long, content: String, scope: StatementScope, articleId: Long, agent: AgentType) : this(timeStamp,content,scope,articleId,agent,null)
    constructor(timeStamp: Long, content: String, scope: StatementScope, articleId: Long, agent: AgentType, options: List<QuickOption>?) : this(timeStamp,content,scope,articleId,agent,options,ArrayList())

    /**
     * Copies timestamp, content, scope, article id, agent and status; options stay null and items
     * empty.
     */
    constructor(element: ContentChatElement) : this(timeStamp = element.timestamp, content = element.content(),scope = element.scope,articleId = element.articleId,agent = element.agentType, status = element.status())

    override fun getElemCarouselItems(): List<MultiAnswerItem> {
        return items
    }
}
