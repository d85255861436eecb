package com.welrolix.nanoengine.bot

import com.welrolix.sdkcore.model.EventParams

/**
 * <p>Use to define and get event params that are used for BotChat events track
 * </p>
 * 1. from : String? <br>
 * 2. to : String? <br>
 * 3. kbLanguage : String? <br>
 * 4. contextsNumber : String?
 */
class BotEventParams(trackKey : String) : EventParams(trackKey) {
    /**
     * Define the KB language.
     */
    var kbLanguage : String?
        get() = getParams()["KBLanguage"] as String?
        set(value) {getParams()["KBLanguage"] = value}

    /**
     * Define the number of contexts.
     */
    var contextsNumber : String?
        get() = getParams()["contextsNumber"] as String?
        set(value) {getParams()["contextsNumber"] = value}

    var from : String?
        get() = getParams()["from"] as String?
        set(value) {
            // A null is ignored, so an existing "from" value cannot be cleared.
            if (value != null) {
                getParams()["from"] = value }
        }

    var to : String?
        get() = getParams()["to"] as String?
        set(value) {
            // Unlike from, null is written through as the "to" value.
            getParams()["to"] = value
        }
}
