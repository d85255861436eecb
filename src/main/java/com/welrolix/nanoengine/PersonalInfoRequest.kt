package com.welrolix.nanoengine

/**
 * A request of the bot for user info: the client method the answer named, with its arguments.
 * [userInfo] may be filled by the provider before it answers.
 */
class PersonalInfoRequest(val method: String?, val arguments: Array<String>?) {

    val userInfo: MutableMap<String, Any> = HashMap()

    /** Answers the request with the info text (null: none) and the action to add (null: default). */
    fun interface Callback {
        fun onInfoReady(info: String?, action: NRAction?)
    }
}
