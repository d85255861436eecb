/*
 * Renders either the entity list or the entity map as one comma-joined string, chosen by a type
 * key.
 */
package com.welrolix.nanoengine.bot

class AccountEntities(var missingEntities: Array<String>? = null, var initializationEntities: Map<String, String>? = null) {

    fun joinToString(entitiesType: String): String? {
        // Any key other than MissingEntities selects the map, so {a=1, b=2} gives "a:1,b:2"; a
        // null field gives null.
        return when (entitiesType) {
            BotAccount.MissingEntities -> joinMissingEntities()
            else -> getEntities()
        }
    }

    private fun getEntities(): String? {
        return initializationEntities?.map { it -> "${it.key}:${it.value}" }?.joinToString(",")
    }

    private fun joinMissingEntities(): String? {
        return missingEntities?.joinToString(",")
    }
}
