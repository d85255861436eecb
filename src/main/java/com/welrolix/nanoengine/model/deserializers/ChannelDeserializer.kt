package com.welrolix.nanoengine.model.deserializers

import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import com.welrolix.nanoengine.model.Channels
import com.welrolix.nanoengine.model.NRChannel
import java.lang.reflect.Type

/**
 * Reads a channel into the class of its "channel" type (e.g. ChatChannel, PhoneChannel). A
 * channel given as a JSON string is parsed first.
 */
class ChannelDeserializer : JsonDeserializer<NRChannel> {

    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): NRChannel? {
        val element = json?.let { if (it.isJsonPrimitive) JsonParser.parseString(it.asString) else it }
        val obj = element?.takeIf { it.isJsonObject }?.asJsonObject ?: return null
        val channelType = obj.get("channel")?.takeIf { it.isJsonPrimitive }?.asString?.toIntOrNull() ?: Channels.None
        return Gson().fromJson(obj, Channels.getClassType(channelType))
    }
}
