/*
 * Holds the nullable offline multi-request switch that ConversationSettings reads, merges and
 * parcels.
 */
package com.welrolix.nanoengine.model.configuration

internal class OfflineSettings (
    var enableMultiRequest: Boolean? = null
)
