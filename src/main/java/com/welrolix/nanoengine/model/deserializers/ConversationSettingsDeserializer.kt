package com.welrolix.nanoengine.model.deserializers

import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.welrolix.nanoengine.model.configuration.ConversationSettings
import java.lang.reflect.Type

/**
 * Reads the conversation settings the configuration holds into a fresh ConversationSettings
 * (its defaults stay for what the configuration leaves out).
 */
class ConversationSettingsDeserializer : JsonDeserializer<ConversationSettings> {

    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): ConversationSettings =
            json?.takeIf { it.isJsonObject }?.let { Gson().fromJson(it, ConversationSettings::class.java) } ?: ConversationSettings()
}
