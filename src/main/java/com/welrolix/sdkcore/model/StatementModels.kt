/*
 * Holds a chainable scope setter for chat statements and the integer post status codes.
 */
@file:JvmName("StatementModels")

package com.welrolix.sdkcore.model

inline fun <reified T : ChatStatement> T.setScope(scope: StatementScope) = apply {
    this.scope = scope
}

const val StatusPending = -1
const val StatusBroken = -2
const val StatusOk = 1
const val StatusSame = 0
const val StatusSent = 2
const val StatusNone = 99
