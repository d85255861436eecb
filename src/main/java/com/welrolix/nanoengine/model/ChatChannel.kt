/*
 * Channel subclass with provider fields; it reports type Chat and name "Chat", whatever the raw
 * channel field holds.
 */
package com.welrolix.nanoengine.model

class ChatChannel : NRChannel() {

    var chatProvider: String? = null
    var providerName: String? = null
    var apiKey: String? = null
        private set
    var providerConfig: String? = null

    override fun getChannelType(): Int {
        return Channels.Chat
    }

    override fun getChannelTypeName(): String {
        return "Chat"
    }
}
