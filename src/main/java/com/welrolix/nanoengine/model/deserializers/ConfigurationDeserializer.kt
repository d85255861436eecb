/*
 * Builds an NRConfiguration from one JSON object by reading that same object into several types:
 * the whole configuration, its feedback settings and its custom texts. It then patches single
 * fields by key. A Gson built here with a ConversationSettings adapter does the typed reads, so
 * nested conversation settings go through that adapter. The language dictionary accepts either a
 * JSON object or a string form, and is merged from its feedback and thumbs sections.
 */
package com.welrolix.nanoengine.model.deserializers

import android.util.Log
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import com.welrolix.nanoengine.CustomTextsConfig
import com.welrolix.nanoengine.FeedbackConfiguration
import com.welrolix.nanoengine.NRConfiguration
import com.welrolix.nanoengine.model.FaqDataResponse
import com.welrolix.nanoengine.model.configuration.ConversationSettings
import java.lang.reflect.Type

class ConfigurationDeserializer : JsonDeserializer<NRConfiguration> {

    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type?, context: JsonDeserializationContext?
    ): NRConfiguration {

        val gson = GsonBuilder()
            .registerTypeAdapter(ConversationSettings::class.java, ConversationSettingsDeserializer())
            .create()
        val config = gson.fromJson(json, NRConfiguration::class.java)

        // Feedback fields sit at the top level of the same JSON, so the whole object is read again
        // as FeedbackConfiguration.
        config.feedbackConfiguration = gson.fromJson(json, FeedbackConfiguration::class.java)
        val dictionatyElement = json?.asJsonObject?.get("languageDictionary")

        // Overwrites the dictionary from the typed read; the result is an empty map when
        // languageDictionary is missing.
        config.feedbackConfiguration.dictionary = getDictionary(dictionatyElement, gson);

        config.conversationSettings.apply {
            customTextsConfig = gson.fromJson(json, CustomTextsConfig::class.java)
            // speechEnable is called only when voiceEnabled is present.
            json?.asJsonObject?.get("voiceEnabled")?.let { speechEnable(it.asBoolean) }
        }

        val faDataElement = json?.asJsonObject?.get("faqData")
        // faqData is replaced only when it is a JSON array; any other shape keeps the value from
        // the typed read.
        if (faDataElement?.isJsonArray == true) {
            config.faqData = gson.fromJson(faDataElement, Array<FaqDataResponse>::class.java)
        }

        config.welcomeArticleId = json?.asJsonObject?.get("onloadQuestionId")?.let {
            val idString = it.asString;
            // "-1" means no welcome article: "-1" gives null, while "42" stays "42".
            if ("-1" == idString)
                null
            else
                idString
        }

        // A missing autocompleteEnabled gives false.
        config.autocompleteEnabled = (json?.asJsonObject?.get("autocompleteEnabled")?.asBoolean ?:false)

        return config
    }

    /**
     * Merges the feedback and thumbs maps; thumbs keys overwrite equal feedback keys because they
     * are put second. A JsonSyntaxException is logged, and the entries merged before it are
     * returned.
     */
    private fun getDictionary(dictionatyElement: JsonElement?, gson: Gson): MutableMap<String, String> {

        var dictionary = mutableMapOf<String, String>()

        if (dictionatyElement == null)
            return dictionary

        try {
            //new format
            if (dictionatyElement.isJsonObject) {
                val dictionaryObj = dictionatyElement.asJsonObject

                val feedbackJson = dictionaryObj.get("feedback");
                // A missing feedback section yields an empty map here.
                dictionary = gson.fromJson<MutableMap<String, String>>(feedbackJson, object : TypeToken<MutableMap<String, String>>() {}.type) ?: mutableMapOf()

                val thumbsJson = dictionaryObj.get("thumbs");
                dictionary.putAll(gson.fromJson<MutableMap<String, String>>(thumbsJson, object : TypeToken<MutableMap<String, String>>() {}.type) ?: mutableMapOf())

            }
            //old format
            else {
                val languageDictionaryString = dictionatyElement.asString
                val equalsIndex = languageDictionaryString?.indexOf("={") ?: -1

                if (equalsIndex > -1) {
                    // Parsing starts at the brace after "={" and stops before the string's final
                    // character, so that last character is never parsed.
                    val jsonObject = languageDictionaryString.substring(equalsIndex + 1, languageDictionaryString.length - 1)

                    val json = JsonParser().parse("$jsonObject");
                    val jsonObj = json?.asJsonObject
                    val feedbackJson = jsonObj?.get("feedback")
                    if(feedbackJson != null) {
                        dictionary.putAll(gson.fromJson<MutableMap<String, String>>(feedbackJson, object : TypeToken<MutableMap<String, String>>() {}.type) ?: mutableMapOf())
                    }

                    val thumbsJson = json?.asJsonObject?.get("thumbs");

                    if(thumbsJson != null) {
                        dictionary.putAll(gson.fromJson<MutableMap<String, String>>(thumbsJson, object : TypeToken<MutableMap<String, String>>() {}.type) ?: mutableMapOf())
                    }
                }
            }
        } catch (error: JsonSyntaxException) {
            Log.e("ConfigDeserializer", "failed to parse languageDictionary")
        }

        return dictionary
    }
}
