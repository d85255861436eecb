/*
 * Wraps a cached value with its id and an absolute expiry time in milliseconds, where -1 means the
 * entry never expires.
 */
package com.welrolix.sdkcore.utils.data

import android.util.Log

class CacheableData @JvmOverloads constructor(val id: String, private val expiration: Long = -1, val data: Any? = null) {
    var isExpired: Boolean = false
        internal set


    fun isExpired(now: Long): Boolean {
        // Once set, the flag stays true even if a later call passes an earlier now.
        isExpired = isExpired || expiration != -1L && expiration < now

        val time = (if (expiration == -1L) "will not be expired" else "expires in: ${expiration - now}")
        Log.v("coroutines", "id:$id, isExpired = $isExpired, $time")
        return isExpired
    }
}
