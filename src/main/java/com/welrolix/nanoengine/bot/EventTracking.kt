/*
 * Builds the bot's tracking parameters by copying a BotAccount's base URI, HTTP headers, knowledge
 * base and account name into a new BotBaseTrackParams.
 */
package com.welrolix.nanoengine.bot

import com.welrolix.sdkcore.model.BaseTrackParams
import com.welrolix.sdkcore.model.BotBaseTrackParams

fun BotAccount.getBaseTrackParams(): BaseTrackParams = BotBaseTrackParams().apply {

    baseUri = this@getBaseTrackParams.getBaseUri()
    headers = httpHeaders as MutableMap<String, String>
    kbName = knowledgeBase
    accountName = account
}
