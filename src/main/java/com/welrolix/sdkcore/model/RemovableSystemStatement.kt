/*
 * System statement that also carries removal notification strings; construction is internal, the
 * scope defaults to UnknownScope and the timestamp to the synced clock.
 */
package com.welrolix.sdkcore.model

import com.welrolix.sdkcore.utils.SystemUtil

class RemovableSystemStatement @JvmOverloads internal constructor(val removalNotifications: ArrayList<String>,
                                                         text: String,
                                                         sScope: StatementScope = StatementScope.UnknownScope,
                                                         timestamp: Long = SystemUtil.syncedCurrentTimeMillis()) :
        SystemStatement(text, sScope, timestamp)
