/*
 * Wraps a Message with its application and sender; id reads the payload's id and toString gives
 * Gson JSON.
 */
package com.garrilio.async.core

import com.google.gson.Gson

data class AsyncMessage(
    val application: String?,
    val payload: Message,
    val sender: String = ""
) {
    val id: String get() = payload.id
    override fun toString(): String = Gson().toJson(this)
}
