/*
 * Records chat statements in order since the last startTrace and exposes the first one's text,
 * plus an article id that startTrace does not reset.
 */
package com.welrolix.convesationui.bot

import com.welrolix.sdkcore.model.ChatStatement

internal class StatementTrace {
    private val statementsFlow = arrayListOf<ChatStatement>()

    internal var tracedArticleId: Long = 0L
    
    fun getStartingStatement() : String? = statementsFlow.getOrNull(0)?.text

    fun startTrace(){
        statementsFlow.clear()
    }

    fun traceArticleId(articleId : Long){
        this.tracedArticleId = articleId
    }

    fun addTrace(statement : ChatStatement) {
        statementsFlow.add(statement)
    }
}
