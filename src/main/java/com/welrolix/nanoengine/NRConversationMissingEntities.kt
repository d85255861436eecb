package com.welrolix.nanoengine

import com.welrolix.sdkcore.utils.toJson

/**
 * The entities provided for a statement; written as the JSON list the bot expects.
 */
class NRConversationMissingEntities(val entities: List<Entity> = ArrayList()) {
    override fun toString(): String = entities.toJson()
}
