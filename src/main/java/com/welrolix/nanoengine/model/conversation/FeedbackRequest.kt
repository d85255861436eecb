/*
 * Builds a feedback StatementRequest whose fields all map to keys in queries. It starts from a map
 * holding src=Bot and targets api/analytics/v1/track/feedback. The request text is copied once
 * from the request inside the given StatementResponse, and that response itself is kept only as a
 * @Transient field. The companion holds named string constants for feedback types and reasons.
 */
package com.welrolix.nanoengine.model.conversation

import com.welrolix.nanoengine.model.conversation.statement.StatementRequest
import com.welrolix.nanoengine.model.conversation.statement.StatementResponse

class FeedbackRequest(articleId: Long, type: String, @Transient val statementResponse: StatementResponse
): StatementRequest() {

    /**
     * An absent key reads as 0. The value is stored as text, so a non-numeric value throws on
     * read.
     */
    var articleId: Long
        get() = queries?.get("articleId")?.toLong() ?: 0
        set(value) {queries?.put("articleId", value.toString())}

    var type: String
        get() = queries?.get("feedbackType") ?: "none"
        set(value) { queries?.put("feedbackType", value) }

    /**
     * This and the other nullable setters return early on null, so they never remove a key and an
     * earlier value stays.
     */
    var reason: String?
        get() = queries?.get("feedbackReason")
        set(value) {queries?.put("feedbackReason", value ?: return)}

    var userText: String?
        get() = queries?.get("feedbackText")
        set(value) {queries?.put("feedbackText", value ?: return)}

    var requestText: String?
        get() = queries?.get("text")
        set(value) {queries?.put("text", value ?: return)}

    var prevEventId: String?
        get() = queries?.get("prevEventId")
        set(value) {queries?.put("prevEventId", value ?: return)}

    /**
     * Not set in init, so it reads "MISSING" until a caller assigns it.
     */
    var kb: String
        get() = queries?.get("kb") ?: "MISSING"
        set(value) { queries?.put("kb", value) }

    /**
     * The properties above have no backing fields and only touch queries, so this init sets them
     * through queries.
     */
    init {
        queries = hashMapOf("src" to "Bot")
        this.articleId = articleId
        this.type = type
        // If the response has no statementRequest or its text is null, the text key is not added.
        this.requestText = statementResponse.statementRequest?.text
        encodedPath = "api/analytics/v1/track/feedback"
    }

    companion object {
        const val ReasonWrongAnswer = "wrongAnswer"
        const val ReasonWrongContent = "wrongContent"
        const val TypeNegative = "negative"
        const val TypeNone = "none"
        const val TypePositive = "positive"
    }

}
