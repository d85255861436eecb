package com.garrilio.bold.boldchat.visitor.api

import com.garrilio.bold.boldchat.visitor.api.json.JSONObject

/**
 * For chats whose availability status has been returned as unavailable, a Form may be provided.
 */
class UnavailableForm(json: JSONObject): Form(json)
