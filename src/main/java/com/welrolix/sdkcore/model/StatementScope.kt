/*
 * Statement scopes, each flagged as live or not.
 */
package com.welrolix.sdkcore.model

enum class StatementScope(val isLive: Boolean) {

    NanoBotScope(false), BoldScope(true), AsyncScope(true), HandoverScope(true), UnknownScope(false);

    companion object {
        /**
         * Matches exact names only; "AsyncScope" and "UnknownScope" also fall back, e.g.
         * find("AsyncScope", X) returns X.
         */
        fun find(name: String, fallbackScope: StatementScope) = when(name) {
            "NanoBotScope" -> NanoBotScope
            "BoldScope" -> BoldScope
            "HandoverScope" -> HandoverScope
            else -> fallbackScope
        }
    }
}
