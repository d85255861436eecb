/*
 * Holds the server's async configuration reply as Gson maps it from JSON keys; AsyncDetails.update
 * copies its STOMP URL, outgoing topic and brandings.
 */
package com.garrilio.async.core

import com.google.gson.annotations.SerializedName

class AsyncConfigResponse {
    @SerializedName("Status")
    lateinit var status: String

    @SerializedName("Message")
    var error: String? = null

    @SerializedName("OutgoingTopicId")
    var outgoingTopicId: String? = null

    @SerializedName("StompUrl")
    var stompUrl: String? = null

    /**
     * Starts empty, so a reply without Brandings still gives a non-null map.
     */
    @SerializedName("Brandings")
    var brandings: Map<String, String> = emptyMap()
}
