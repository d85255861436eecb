/*
 * Holds per-session chat settings: credentials are fixed at construction, the rest are set later,
 * and update() refreshes them from a config reply.
 */
package com.garrilio.async.core

class AsyncDetails(
    var apiKey: String,
    var appId: String,
    var userId: String
) {
    var language: String? = null
    var ackTimeout = 0L
    var enableHeartBeat = false
    var outgoingChannel: String? = null
    var stompEndpoint: String = ""
    var brandings: Map<String, String> = emptyMap()

    fun update(config: AsyncConfigResponse) {
        // A missing STOMP URL becomes an empty string, the same as the initial value.
        stompEndpoint = config.stompUrl ?: ""
        outgoingChannel = config.outgoingTopicId
        brandings = config.brandings
    }
}
