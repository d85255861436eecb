/*
 * Parses a colon-separated key once, at construction, and keeps its numeric account id and its
 * optional server set.
 */
package com.garrilio.bold.boldchat.visitor.api

class AccessKey protected constructor(val key: String) {

    val accountId: Long

    val serverSet: String?

    init {
        val parsedAccessKey = parseKey(key)
        accountId = parsedAccessKey.first
        serverSet = parsedAccessKey.second
    }

    companion object {

        fun parseKey(key: String): Pair<Long, String?> {
            val accessKeyComponents = key.split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            val accountId = java.lang.Long.parseLong(accessKeyComponents[0])
            // For "12:a:b:x" this gives accountId 12 and serverSet "-x". Trailing empty fields are
            // dropped first, so "12:a:b:" has three fields and gives null.
            val serverSet = if (accessKeyComponents.size >= 4) "-" + accessKeyComponents[3] else null
            return Pair(accountId, serverSet)
        }
    }
}
