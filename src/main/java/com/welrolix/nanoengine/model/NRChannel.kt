/*
 * Channel model whose type is parsed from the string channel field. That type drives the display
 * name, the enabled check against per-type rules and the fallback text. ChatChannel overrides the
 * type methods, and extra data is held as a map and rendered to a brace-delimited string on
 * request.
 */
package com.welrolix.nanoengine.model

import android.text.TextUtils
import com.welrolix.nanoengine.model.coremodel.ChannelsBase
import com.welrolix.sdkcore.utils.getValueOrDefault

open class NRChannel : ChannelsBase() {

    var actionEsc: String? = null
        private set

    var channel: String? = null
        private set

    var contactForms: String? = null
        private set

    var description: String? = null
        private set

    private var extraData: Map<String, String>? = null

    var icon: String? = null

    var linkUrl: String? = null

    var name: String? = null
        private set

    var scriptContent: String? = null
        private set

    var showInArticle: String? = null
        private set

    var thankYouMessage: String? = null
        private set

    val buttonText: String = ""

    /**
     * Parses the raw channel value; only Ticket, Chat and PhoneNumber are recognized,
     * anything else (including unparsable values) is None.
     */
    open fun getChannelType(): Int {
        try {
            // Integer.valueOf throws NumberFormatException on null or non-numeric input, which the
            // empty catch absorbs; URL (4) parses but is not listed, so it also yields None.
            val type = Integer.valueOf(channel)
            when (type) {
                Channels.Ticket, Channels.Chat, Channels.PhoneNumber -> return type
            }
        } catch (e: NumberFormatException) {
        }
        return Channels.None
    }

    open fun getChannelTypeName(): String {
        try {
            if (getChannelType() == Channels.Ticket) {
                return "Ticket"
            }
        } catch (e: NumberFormatException) {
        }
        return ""
    }

    override fun isEnabled(channelRules: Map<Int, Boolean>): Boolean {
        // A type without an entry in the rules counts as enabled.
        return channelRules.getValueOrDefault(getChannelType(), true)
    }

    fun setExtraData(extraData: Map<String, String>) {
        this.extraData = extraData
    }

    /**
     * Returns the extra data entries as a JSON-like object string, or an empty string if none were set.
     */
    fun getExtraData(): String {
        if (extraData == null) {
            return ""
        }
        // Example: a map a=1, b=2 builds {"a": "1", "b": "2",}, then the trailing comma is
        // removed; an empty map gives {}.
        val sb = StringBuilder("{")
        for ((key, value) in extraData!!) {
            sb.append(String.format("\"%s\": \"%s\",", key, value))
        }
        // drop the trailing comma
        if (extraData!!.isNotEmpty()) {
            sb.deleteCharAt(sb.length - 1)
        }
        return sb.append("}").toString()
    }

    override fun getText(): String {
        // Falls back to the type name when buttonText is empty, for example "Ticket" when the
        // channel field is "1".
        return if (TextUtils.isEmpty(buttonText)) getChannelTypeName() else buttonText
    }
}
