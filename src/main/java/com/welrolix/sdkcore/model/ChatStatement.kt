/*
 * Abstract statement that adds a transient scope to Statement; text defaults to empty, the
 * timestamp to the synced clock and the scope to UnknownScope.
 */
package com.welrolix.sdkcore.model

import com.welrolix.sdkcore.utils.SystemUtil

abstract class ChatStatement @JvmOverloads constructor(text: String = "", timestamp: Long = SystemUtil.syncedCurrentTimeMillis(), sScope: StatementScope? = StatementScope.UnknownScope): com.welrolix.sdkcore.model.Statement(text, timestamp) {

    constructor(text: String, sScope: StatementScope?):
            this(text, SystemUtil.syncedCurrentTimeMillis(), sScope)

    @Transient
    var scope: StatementScope? = sScope
}
