/*
 * Typed message envelope whose content falls back to an empty Content when the JSON omits it.
 */
package com.garrilio.async.core

import com.google.gson.annotations.SerializedName

data class Message(
    val type: MessageType,
    val id: String = "0",
    @SerializedName("content") private val _content: Content?
) {
    /**
     * When absent, each read builds a new Content, so its timestamp is the time of that read.
     */
    val content: Content
        get() = _content ?: Content()

    var responseTo: String? = null
    var finisher: String? = null
}
