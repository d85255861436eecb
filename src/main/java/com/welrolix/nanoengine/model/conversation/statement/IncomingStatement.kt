/*
 * A `ChatStatement` for received text. Constructors that take text but no timestamp stamp it with
 * `SystemUtil.syncedCurrentTimeMillis()` at creation.
 */
package com.welrolix.nanoengine.model.conversation.statement

import com.welrolix.sdkcore.model.ChatStatement
import com.welrolix.sdkcore.model.StatementScope
import com.welrolix.sdkcore.utils.SystemUtil

open class IncomingStatement : ChatStatement {

    constructor() : super()

    @JvmOverloads
    constructor(text:String, timestamp:Long = SystemUtil.syncedCurrentTimeMillis(),
                scope:StatementScope? = null) : super(text, timestamp, sScope=scope)

    /**
     * Lets callers give a non-null scope without a timestamp by delegating with the current synced
     * time.
     */
    constructor(text:String, scope: StatementScope) :
            this(text, SystemUtil.syncedCurrentTimeMillis(),scope)
}
