/*
 * Builds the outgoing request for a statement. Fluent setters collect the text, conversation id,
 * entities, extra queries and a callback, and buildUri turns them into a request URI. encode
 * rewrites the text in place and buildUri reads it, so encode must run before buildUri for the
 * encoded text to be sent. Subclasses can override encodedPath and getPostKey to change the path
 * and the query key for the text.
 */
package com.welrolix.nanoengine.model.conversation.statement

import android.net.Uri
import android.util.Log
import com.welrolix.nanoengine.StatementTokenizer
import com.welrolix.sdkcore.model.StatementScope
import com.welrolix.sdkcore.utils.SystemUtil

open class StatementRequest : OutgoingStatement {


    var conversationId: String? = null
        private set

    var entities: String? = null
        private set
    /**
     * Stays null until the first appendQuery call creates it.
     */
    var queries : HashMap<String, String>? = null
        protected set
    open var encodedPath = "api/conversation/v1/statement"
    /**
     * Transient, so serializers that honour the modifier, such as Gson by default, skip the
     * callback and baseUri.
     */
    @Transient
    var callback: OnStatementResponse? = null
        private set
    @Transient
    protected var baseUri: Uri? = null

    constructor(outgoingStatement: OutgoingStatement): super(outgoingStatement.text,
        outgoingStatement.timestamp,
        outgoingStatement.scope,
        outgoingStatement.source) {
        // The source is forwarded as the "src" query only when it is non-empty; a source of spaces
        // still counts.
        source?.takeIf { it.isNotEmpty() }?.let {
            appendQuery("src", it)
        }
    }

    @JvmOverloads
    constructor(text: String,
                timestamp: Long = SystemUtil.syncedCurrentTimeMillis(),
                scope: StatementScope = StatementScope.NanoBotScope) : super(text, timestamp, scope)

    @JvmOverloads
    constructor(base: Uri? = null) : super("", SystemUtil.syncedCurrentTimeMillis()) {
        baseUri = base
    }

    /**
     * Copies only the text, timestamp, scope, callback and base URI; conversationId, entities and
     * queries start empty.
     */
    constructor(statementRequest: StatementRequest) : super(statementRequest.text, statementRequest.timestamp, statementRequest.scope) {
        callback = statementRequest.callback
        baseUri = statementRequest.baseUri
    }

    fun baseUri(uri: Uri?): StatementRequest {
        baseUri = uri
        return this
    }

    fun getStatement(): String {
        return text
    }
    fun statement(statement: String): StatementRequest {
        text = statement
        return this
    }
    fun appendQuery(key: String, value: String): StatementRequest {
        if (queries == null) {
            queries = HashMap()
        }
        // A repeated key overwrites the earlier value.
        queries!!.put(key, value)
        return this
    }

    fun conversationId(conversationId: String): StatementRequest {
        this.conversationId = conversationId
        return this
    }

    fun entities(entities: String?): StatementRequest {
        this.entities = entities
        return this
    }

    fun callback(callback: OnStatementResponse?): StatementRequest {
        this.callback = callback
        return this
    }

    protected open fun getPostKey(): String { return "statement" }

    open fun buildUri(): Uri.Builder {

        val uriBuilder = baseUri?.buildUpon()?.clearQuery() ?: Uri.Builder()
        uriBuilder.appendEncodedPath(encodedPath)
        // Blank text adds no text parameter at all.
        text.takeIf { it.isNotBlank() }?.let {
            uriBuilder.appendQueryParameter(getPostKey(), it)
        }
        if (queries != null) {
            for ((k, v) in queries!!.entries) {
                uriBuilder.appendQueryParameter(k, v)
            }
        }
        // Appended on every build, even when no conversation id was set.
        uriBuilder.appendQueryParameter("id", conversationId)
        if (entities != null) {
            uriBuilder.appendQueryParameter("entities", entities)
        }
        return uriBuilder
    }

    open fun encode(statementTokenizer: StatementTokenizer): StatementRequest {
        // Each call encodes the current text again, so calling it twice encodes twice.
        text = statementTokenizer.encode(text)
        Log.i("Statements.kt", "encodedStatement = $text")
        return this
    }

}
