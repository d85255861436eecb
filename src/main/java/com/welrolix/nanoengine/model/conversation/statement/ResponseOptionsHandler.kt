/*
 * Holds a response's persistent and quick options as read by Gson and classifies them. The first
 * quick option's kind decides whether the quick list counts as inline choices or channels.
 */
package com.welrolix.nanoengine.model.conversation.statement

import com.google.gson.annotations.SerializedName
import com.welrolix.nanoengine.model.NRChannel

open class ResponseOptionsHandler {

    /**
     * Gson fills this from either the `persistentOptions` key or the `options` key.
     */
    @SerializedName(value = "persistentOptions", alternate = ["options"])
    var persistentOptions:List<QuickOption>? = null
    @SerializedName(value = "quickOptions")
    var quickOptions:List<QuickOption>? = null
        private set

    fun withQuickOptions(quickOptions:List<QuickOption>?): ResponseOptionsHandler {
        return this.apply { this.quickOptions = quickOptions }
    }

    fun withPersistentOptions(persistentOptions:List<QuickOption>?): ResponseOptionsHandler {
        return this.apply { this.persistentOptions = persistentOptions }
    }

    fun hasQuickOptions(): Boolean = quickOptions?.isNotEmpty() ?: false
    fun hasPersistentOptions(): Boolean = persistentOptions?.isNotEmpty() ?: false
    /**
     * Only the first option is checked, so a mixed list is classed by its head.
     */
    fun hasInlineOptions(): Boolean = hasQuickOptions() && quickOptions?.get(0)?.kind == "inlineChoice"
    fun hasChannelOptions(): Boolean = hasQuickOptions() && quickOptions?.get(0)?.kind == "channel"
    fun hasOptions(): Boolean = hasInlineOptions() || hasPersistentOptions() || hasQuickOptions()
    /**
     * Persistent options take precedence, so with both lists non-empty the result is "other".
     * Quick options alone whose first kind is "channel" give "channel", and both lists null or
     * empty give "none".
     */
    fun getOptionsKind(): String = when {
        hasPersistentOptions() -> "other"
        hasQuickOptions() -> when {
            hasInlineOptions() -> "inlineChoice"
            hasChannelOptions() -> "channel"
            else -> "other"
        }
        else -> "none"
    }

    /**
     * Returns the first matching channel in quick-option order, or null if the list is null or
     * nothing matches.
     */
    fun findFirstChannel(channelType: Int): NRChannel? =
            quickOptions?.find { it.nRchannel != null&& it.nRchannel?.getChannelType() == channelType }?.nRchannel
}
