/*
 * Connects the BoldChat SDK's availability and department queries to the ChatAvailabilityProvider
 * interface, creating a new SDK ChatAvailability object for each request and keeping no state
 * between calls. checkAvailability seeds one AvailabilityResult with the account's api key and
 * department id, and reads those values back from it for the query. Whichever listener callback
 * fires fills in isAvailable, reason and error before the result goes to the caller.
 * availableDepartments wraps either the department list or the error in a DepartmentsResult, and
 * the caller's callback is always invoked inside runMain.
 */
package com.welrolix.convesationui.bold

import com.garrilio.bold.boldchat.visitor.api.ChatAvailabilityListener
import com.garrilio.bold.boldchat.visitor.api.DepartmentsResponse
import com.garrilio.core.Department
import com.garrilio.core.UnavailableReason
import com.welrolix.convesationui.parseErrorCode
import com.welrolix.convesationui.structure.controller.ChatAvailability
import com.welrolix.convesationui.structure.controller.ChatAvailabilityProvider
import com.welrolix.nanoengine.AccountInfo
import com.welrolix.nanoengine.model.conversation.visitorId
import com.welrolix.sdkcore.utils.NRError
import com.welrolix.sdkcore.utils.runMain

class BoldChatAvailability : ChatAvailabilityProvider {

    override fun checkAvailability(account: AccountInfo, departmentId: Long,
                                   callback: ChatAvailability.Callback){

        // All three listener branches deliver through this wrapper, so each outcome reaches the
        // caller's callback inside runMain in the same way.
        val callbackOnMain: (ChatAvailability.AvailabilityResult)-> Unit =
            { result -> runMain { callback.onComplete(result) } }

        // This single result object is changed in place by whichever listener branch runs. Each
        // branch sets every field that outcome needs before passing it on.
        val result = ChatAvailability.AvailabilityResult(apiKey = account.apiKey, departmentId = departmentId)
        val boldAvailability = com.garrilio.bold.BoldChat.ChatAvailability()

        boldAvailability.checkAvailability(result.apiKey,
                visitorId = account.info.visitorId, departmentId = result.departmentId,
                object : ChatAvailabilityListener {

                    override fun onChatAvailable() {
                        result.isAvailable = true
                        callbackOnMain(result)
                    }

                    // The reason object comes straight from the SDK and is copied into the result
                    // unchanged.
                    override fun onChatUnavailable(unavailableReason: UnavailableReason) {
                        result.isAvailable = false
                        result.reason = unavailableReason
                        callbackOnMain(result)
                    }

                    // A failed query is reported as unavailable with reason Error, plus an NRError
                    // built from failType. "Unknown" is the fallback argument given to
                    // parseErrorCode, and the SDK's message is passed through as is.
                    override fun onChatAvailabilityFailed(failType: Int, message: String?) {
                        result.isAvailable = false
                        result.reason = UnavailableReason.Error
                        result.error = NRError(parseErrorCode(failType, "Unknown"), message)
                        callbackOnMain(result)
                    }
                })
    }

    override fun availableDepartments(account: AccountInfo, callback: ChatAvailability.DepartmentsCallback) {

        com.garrilio.bold.BoldChat.ChatAvailability().availableDepartments(account.apiKey,

            object : DepartmentsResponse {
                // Each DepartmentsResult built here carries only one of data or error, never both.
                override fun onResponse(response: List<Department>) {
                    runMain {
                        callback.onComplete(ChatAvailability.DepartmentsResult(data = response))
                    }

                }

                override fun onError(error: NRError) {
                    runMain {
                        callback.onComplete(ChatAvailability.DepartmentsResult(error = error))
                    }
                }
            })
    }

}
