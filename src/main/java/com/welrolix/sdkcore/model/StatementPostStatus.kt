/*
 * Mutable post status that starts at -1 (StatusPending) with a synced-clock timestamp.
 */
package com.welrolix.sdkcore.model

import com.welrolix.sdkcore.utils.SystemUtil

data class StatementPostStatus @JvmOverloads constructor(var status: Int = -1, var timestamp: Long = SystemUtil.syncedCurrentTimeMillis())
