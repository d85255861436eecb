/*
 * Requests one article by id by appending the id as the `articleId` query parameter to the URI
 * that `StatementRequest` builds.
 */
package com.welrolix.nanoengine.model.conversation.statement

import android.net.Uri

class ArticleRequest(val articleId: Long) : StatementRequest("") {
    override fun buildUri(): Uri.Builder {
        return super.buildUri().appendQueryParameter("articleId", articleId.toString())
    }
}
