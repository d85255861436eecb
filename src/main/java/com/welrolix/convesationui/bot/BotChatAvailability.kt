/*
 * Reports bot chat as always available: the availability check answers true at once for the
 * account's API key and the requested department, and the department query answers at once with a
 * default-constructed DepartmentsResult.
 */
package com.welrolix.convesationui.bot

import com.welrolix.convesationui.structure.controller.ChatAvailability
import com.welrolix.convesationui.structure.controller.ChatAvailabilityProvider
import com.welrolix.nanoengine.AccountInfo

class BotChatAvailability : ChatAvailabilityProvider {
    override fun checkAvailability(account: AccountInfo, departmentId: Long, callback: ChatAvailability.Callback) {
        callback.onComplete(ChatAvailability.AvailabilityResult(account.apiKey, departmentId, true))
    }

    override fun availableDepartments(account: AccountInfo, callback: ChatAvailability.DepartmentsCallback) {
        callback.onComplete(ChatAvailability.DepartmentsResult())
    }
}
