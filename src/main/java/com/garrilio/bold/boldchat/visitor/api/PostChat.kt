package com.garrilio.bold.boldchat.visitor.api

import com.garrilio.bold.boldchat.visitor.api.json.JSONObject

/**
 * For connected visitors, an Agent may post a Form for the visitor to submit when the chat concludes.
 */
class PostChat(account: Account, chat: Chat, json: JSONObject) : Form(json) {
    /**
     * Differs from PreChat's "Prechat_", keeping the two forms' tracking keys distinct.
     */
    override fun getTrackPrefix(): String = "Postchat_"
}
