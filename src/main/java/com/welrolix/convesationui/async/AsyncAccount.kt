/*
 * Turns an API key into the account's live key, application id and default user id. A key of the
 * form "async:<applicationId>:<apiKey>" is split in two: its last part becomes the live key, and
 * its middle part becomes the application id unless a non-blank applicationId is passed in. Any
 * other key is kept as it is, and the passed applicationId is stored. The companion helpers let
 * other code test a key's format and get its live key without building an account.
 */
package com.welrolix.convesationui.async

import android.util.Log
import com.welrolix.nanoengine.Account
import com.welrolix.nanoengine.model.conversation.applicationId
import com.welrolix.sdkcore.utils.SystemUtil

public class AsyncAccount(apiKey: String,  applicationId: String = "") : Account(apiKey) {

    init {
        if (isAsync(apiKey)) {
            try {
                // The split keeps at most three parts, so any further colons stay in the key:
                // "async:app1:k:x" gives ("app1", "k:x").
                val (appId, liveId) = extractDetails(apiKey)
                // A non-blank applicationId takes precedence over the id from the key.
                info().applicationId = if (applicationId.isBlank()) appId else applicationId
                this.apiKey = liveId

            } catch (e: Exception) {
                Log.e(
                    "AsyncAccount", "malformed async formatted key"
                )
            }
        } else {
            Log.w(
                "AsyncAccount",
                "provided apiKey not an async format key"
            )
            info().applicationId = applicationId
        }

        // This runs for every key format; set userId afterwards to replace it.
        info().id = generateDefaultUserId()
    }

    public var userId: String
        get() = info().id
        set(value) {
            info().id = value
        }

    private fun generateDefaultUserId(): String {
        // default user id: the current time, zero-padded to 19 digits
        return "${SystemUtil.syncedCurrentTimeMillis()}".padStart(19, '0')
    }

    companion object {

        private const val AsyncPattern = "^async:\\S+:\\S+"

        /**
         * A non-async key is returned unchanged.
         */
        internal fun getLiveApiKey(key: String) =
            if (isAsync(key)) extractDetails(key).second else key

        /**
         * matches() needs the whole key to fit the pattern, and \S also matches ':'.
         */
        internal fun isAsync(key: String) = key.matches(AsyncPattern.toRegex())

        // "async:<applicationId>:<apiKey>" -> (applicationId, apiKey)
        private fun extractDetails(apiKey: String): Pair<String, String> {

            return apiKey.split(":", limit = 3).let {
                it[1] to it[2]
            }
        }
    }
}
