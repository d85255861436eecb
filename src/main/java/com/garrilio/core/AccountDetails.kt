/*
 * Holds session identifiers as string properties backed by one shared map, so reads and writes go
 * through the map, and every key starts empty.
 */
package com.garrilio.core

class AccountDetails(val map: MutableMap<String, Any> = mutableMapOf(
        "clientId" to "",
        "chatId" to "",
        "accountId" to "",
        "serverSet" to "",
        "visitorId" to ""
)) {
    var chatId: String by map

    var accountId: String by map

    var clientId: String by map

    var visitorId: String by map

    var serverSet: String by map

}
