package com.welrolix.nanoengine.model.deserializers

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import com.welrolix.nanoengine.model.NRChannel
import java.lang.reflect.Type

/**
 * Reads a list of channels (an array, or an array given as a JSON string), each through
 * [ChannelDeserializer]. Unreadable entries are skipped.
 */
class ChannelListDeserializer : JsonDeserializer<List<NRChannel>> {

    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): List<NRChannel> {
        val element = json?.let { if (it.isJsonPrimitive) JsonParser.parseString(it.asString) else it }
        val array = element?.takeIf { it.isJsonArray }?.asJsonArray ?: return emptyList()
        val channelDeserializer = ChannelDeserializer()
        return array.mapNotNull { channelDeserializer.deserialize(it, NRChannel::class.java, context) }
    }
}
