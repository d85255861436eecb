package com.welrolix.convesationui.structure.controller

import com.welrolix.nanoengine.AccountInfo

/**
 * Checks, for a kind of account, whether a chat can start and which departments can take it.
 */
interface ChatAvailabilityProvider {
    fun checkAvailability(account: AccountInfo, departmentId: Long, callback: ChatAvailability.Callback)
    fun availableDepartments(account: AccountInfo, callback: ChatAvailability.DepartmentsCallback)
}
