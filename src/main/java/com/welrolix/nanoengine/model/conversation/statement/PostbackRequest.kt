/*
 * A `StatementRequest` that carries a postback value and a kind, configured by chainable setters
 * that return the same instance.
 */
package com.welrolix.nanoengine.model.conversation.statement

import android.net.Uri

import com.welrolix.nanoengine.StatementTokenizer

class PostbackRequest : StatementRequest {

    constructor() : super()

    constructor(base: Uri) : super(base=base)

    var kind: String = "none"
         private set

    var postback: String = ""

    fun kind(kind: String) = apply{ this.kind = kind }
    fun postback(postbackText: String) = apply{ this.postback = postbackText }

    /**
     * Returns itself unchanged, so the tokenizer never alters a postback.
     */
    override fun encode(statementTokenizer: StatementTokenizer): StatementRequest = this

    override fun getPostKey(): String  = "postback"
}
