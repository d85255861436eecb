/*
 * Turns branding ids into display strings, preferring a supplied map and falling back to Android
 * string resources.
 */
package com.garrilio.bold.boldchat.core

import android.content.Context
import android.util.Log

object BrandingHandler {

    /**
     * For example "api#chat#close" with no map entry becomes resource name "api_chat_close"; with
     * a null context that name itself is returned. Duplicate ids collapse into one map entry.
     */
    fun fetchBrandedValues(stringIds:List<String>, brandedStrings: Map<String, String>? = mutableMapOf(), context: Context? = null): Map<String, String> {
        return stringIds.map { id ->

            // Resolves the id as a string resource name ('#' replaced by '_'), falling back to that name
            fun fetchResourceString(id: String): String {
                val resourceName = id.replace('#', '_')
                return try {
                    context?.getString(context.resources.getIdentifier(resourceName, "string", context.packageName)) ?: resourceName
                } catch (e: Exception) {
                    Log.w("BOLD", "Missing string resource for $id")
                    "" // default content
                }
            }

            (id to (brandedStrings?.get(id) ?: fetchResourceString(id)))
        }.toMap()
    }
}
