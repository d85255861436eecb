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
        get() = params["KBLanguage"]
        set(value) {params["KBLanguage"] = value}

    /**
     * Define the number of contexts.
     */
    var contextsNumber : String?
        get() = params["contextsNumber"]
        set(value) {params["contextsNumber"] = value}

    var from : String?
        get() = params["from"]
        set(value) {
            // A null is ignored, so an existing "from" value cannot be cleared.
            if (value != null) {
                params["from"] = value }
        }

    var to : String?
        get() = params["to"]
        set(value) {
            // Unlike from, null is written through as the "to" value.
            params["to"] = value
        }
}
