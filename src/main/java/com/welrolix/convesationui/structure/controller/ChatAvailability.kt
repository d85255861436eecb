/*
 * Routes chat availability and department queries to a provider chosen by the account's type, and
 * delivers the results through completion callbacks. Each static entry point asks
 * ChatAvailabilityFactory for a provider and forwards the call to it. When no provider matches,
 * the call returns without ever invoking the callback.
 */
package com.welrolix.convesationui.structure.controller

import com.garrilio.core.Department
import com.garrilio.core.UnavailableReason
import com.welrolix.nanoengine.AccountInfo
import com.welrolix.sdkcore.utils.Completion
import com.welrolix.sdkcore.utils.DataStructure
import com.welrolix.sdkcore.utils.NRError

/**
 * Utility class to check chat availability by kind of ChatService
 */
class ChatAvailability {

    interface DepartmentsCallback : Completion<DepartmentsResult>
    interface Callback : Completion<AvailabilityResult>

    /**
     * Holds one availability answer: departmentId defaults to 0, isAvailable to false, and reason
     * and error stay null until set.
     */
    class AvailabilityResult(val apiKey: String, var departmentId: Long = 0L, var isAvailable: Boolean = false) {
        var reason: UnavailableReason? = null
        var error: NRError? = null

        override fun toString(): String = "[isAvailable]=$isAvailable, [reason]=$reason, [error]=$error"
    }

    class DepartmentsResult(data: List<Department> = listOf(), error: NRError? = null) : DataStructure<List<Department>>(data, error)

    companion object {

        @JvmStatic
        fun checkAvailability(info: AccountInfo, callback: Callback) {
            // Department id 0 is passed when the caller names no department.
            checkAvailability(info, 0L, callback)
        }

        @JvmStatic
        fun checkAvailability(account: AccountInfo, departmentId: Long, callback: Callback) {
            ChatAvailabilityFactory.create(account)?.checkAvailability(account, departmentId, callback)
        }

        @JvmStatic
        fun availableDepartments(account: AccountInfo, callback: DepartmentsCallback) {
            ChatAvailabilityFactory.create(account)?.availableDepartments(account, callback)
        }
    }
}
