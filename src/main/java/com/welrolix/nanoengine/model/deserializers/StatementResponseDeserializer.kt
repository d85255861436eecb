package com.welrolix.nanoengine.model.deserializers

import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.welrolix.nanoengine.model.conversation.statement.ResponseOptionsHandler
import com.welrolix.nanoengine.model.conversation.statement.StatementResponse
import java.lang.reflect.Type

/**
 * Reads the bot's answer. The options ("quickOptions", "persistentOptions"/"options") stand at
 * the answer's top level and are read into its options handler.
 */
class StatementResponseDeserializer : JsonDeserializer<StatementResponse> {

    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): StatementResponse? {
        val obj = json?.takeIf { it.isJsonObject }?.asJsonObject ?: return null
        val gson = Gson()
        return gson.fromJson(obj, StatementResponse::class.java).apply {
            optionsHandler = gson.fromJson(obj, ResponseOptionsHandler::class.java) ?: ResponseOptionsHandler()
        }
    }
}
