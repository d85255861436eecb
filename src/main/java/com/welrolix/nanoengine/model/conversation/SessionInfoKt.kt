@file:JvmName("SessionInfoKt")

package com.welrolix.nanoengine.model.conversation

/**
 * Var to determine if the session is text only
 */
var SessionInfo.isTextOnly: Boolean
    get() = getConfiguration("isTextOnly") ?: false
    set(value) { addConfigurations("isTextOnly" to value) }

/**
 * var to get\set chatId
 * @return `Long`
 */
var SessionInfo.chatId: Long
    get() = getConfiguration("chatId") ?: 0
    set(value) {
        // Stored in configurations, so update and softUpdate carry it over to other sessions.
        addConfigurations("chatId" to value)
    }

/**
 * var to get\set applicationId
 * @return `String`
 */
var SessionInfo.applicationId: String
    get() = getConfiguration("applicationId") ?: ""
    set(value) { addConfigurations("applicationId" to value) }

/**
 * var to get\set visitorId
 * @return `Long`
 */
var SessionInfo.visitorId: Long
    get() = id.ifEmpty { null }?.toLong() ?: 0
    set(value) { this.id = value.toString() }

/**
 * var to get\set providerConfig
 * @return `String`
 */
var SessionInfo.providerConfig: String
    get() = getConfiguration("providerConfig") ?: ""
    set(value) { addConfigurations("providerConfig" to value) }

/**
 * A flag indicating whether the prechat should be skipped.
 */
var SessionInfo.skipPrechat: Boolean
    get() = getConfiguration("skipPrechat") ?: false
    set(value) { addConfigurations("skipPrechat" to value) }
