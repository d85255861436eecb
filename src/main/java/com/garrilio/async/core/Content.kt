/*
 * Carries a message body: text, a timestamp defaulting to now, user info, and error, agent and
 * history fields set later.
 */
package com.garrilio.async.core

data class Content(
    val text: String? = null,
    val timestamp: Long = System.currentTimeMillis(),
    var userInfo : UserInfo? = null
) {
    /**
     * Declared in the body, so data-class equals, hashCode and copy ignore this and the fields
     * below.
     */
    var error: String? = null

    var agentName: String? = null
    var agentThumbnailUrl: String? = null

    var history: ArrayList<AsyncMessage>? = null

    override fun toString(): String {
        return "Content: [text:$text],[timestamp:$timestamp],[error:$error],[userInfo:$userInfo],[history:$history]"
    }
}
