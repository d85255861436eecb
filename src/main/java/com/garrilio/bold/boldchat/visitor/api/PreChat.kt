package com.garrilio.bold.boldchat.visitor.api

import com.garrilio.bold.boldchat.visitor.api.json.JSONObject

/**
 * A Form that may be displayed at the beginning of a ChatHistory request.
 */
class PreChat(json: JSONObject): Form(json) {
    /**
     * Differs from PostChat's "Postchat_", keeping the two forms' tracking keys distinct.
     */
    override fun getTrackPrefix(): String = "Prechat_"
}
