package com.welrolix.nanoengine.model

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.welrolix.sdkcore.model.StatementScope
import java.lang.reflect.Type

/**
 * Writes a scope by name and reads it back; an unknown name reads as NanoBotScope.
 */
class ScopeSerializer : JsonSerializer<StatementScope>, JsonDeserializer<StatementScope> {

    override fun serialize(src: StatementScope?, typeOfSrc: Type?, context: JsonSerializationContext?): JsonElement =
            JsonPrimitive((src ?: StatementScope.UnknownScope).name)

    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): StatementScope =
            StatementScope.find(json?.takeIf { it.isJsonPrimitive }?.asString ?: "", StatementScope.NanoBotScope)
}
