package com.welrolix.sdkcore.model

import com.welrolix.sdkcore.utils.SystemUtil

/**
 * A message of the chat system itself (not of a user or an agent), e.g. "chat ended".
 */
open class SystemStatement @JvmOverloads constructor(text: String, sScope: StatementScope? = StatementScope.UnknownScope,
                                                     timestamp: Long = SystemUtil.syncedCurrentTimeMillis()) :
        ChatStatement(text, timestamp, sScope)
