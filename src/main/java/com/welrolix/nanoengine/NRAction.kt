package com.welrolix.nanoengine

/**
 * An action the bot's answer asks the client to offer, e.g. a button calling [method].
 */
class NRAction(val method: String) {
    var text: String = ""
    var userInfo: Map<String, Any>? = null
}
