package com.welrolix.nanoengine.model

import com.google.gson.JsonParser

/**
 * An article's content: either a JSON object with "body" and "extraData", or the body itself.
 */
class NRQueryResultBody(content: String) {

    var body: String? = content
        private set
    var extraData: String? = null
        private set

    init {
        try {
            val element = JsonParser.parseString(content)
            if (element.isJsonObject) {
                val obj = element.asJsonObject
                body = obj.get("body")?.takeIf { it.isJsonPrimitive }?.asString ?: content
                extraData = obj.get("extraData")?.let { if (it.isJsonPrimitive) it.asString else it.toString() }
            }
        } catch (e: Exception) {
            // plain text or html: the content is the body
        }
    }
}
