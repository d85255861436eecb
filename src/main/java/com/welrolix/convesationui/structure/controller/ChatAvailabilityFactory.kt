/*
 * Maps an account to its availability provider: BoldAccount gets BoldChatAvailability, BotAccount
 * gets BotChatAvailability, and any other account yields null.
 */
package com.welrolix.convesationui.structure.controller

import com.welrolix.convesationui.bold.BoldChatAvailability
import com.welrolix.convesationui.bold.model.BoldAccount
import com.welrolix.convesationui.bot.BotChatAvailability
import com.welrolix.nanoengine.AccountInfo
import com.welrolix.nanoengine.bot.BotAccount

object ChatAvailabilityFactory {

    fun create(account: AccountInfo): ChatAvailabilityProvider? {
        // BoldAccount is tested first, so it wins if an account matches both.
        return when {
            account is BoldAccount -> BoldChatAvailability()
            account is BotAccount -> BotChatAvailability()
            else -> null
        }
    }
}
