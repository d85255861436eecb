package com.welrolix.sdkcore.utils

/**
 * Receives the chat's events by name, e.g. "state", "error", "user_action".
 */
interface EventListener {
    fun handleEvent(name: String, event: Event) {}
}
