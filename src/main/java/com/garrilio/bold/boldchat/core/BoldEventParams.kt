/*
 * Typed accessors over the inherited params map for three extra tracking keys. Each getter casts
 * with as String?, so a non-string value under a key throws on read; assigning null writes null
 * rather than removing the key.
 */
package com.garrilio.bold.boldchat.core

import com.welrolix.sdkcore.model.EventParams

class BoldEventParams(trackKey: String) : EventParams(trackKey = trackKey) {

    var queueLength: String?
        get() = params["queueLength"] as String?
        set(value) { params["queueLength"] = value }

    var fieldNumber: String?
        get() = params["fieldNumber"] as String?
        set(value) { params["fieldNumber"] = value }

    var selectedLanguage: String?
        get() = params["selectedLanguage"] as String?
        set(value) { params["selectedLanguage"] = value }

}
