/*
 * A `ChatStatement` for sent text, optionally tagged with a source. Text constructors without a
 * timestamp use `SystemUtil.syncedCurrentTimeMillis()`.
 */
package com.welrolix.nanoengine.model.conversation.statement

import com.welrolix.sdkcore.model.ChatStatement
import com.welrolix.sdkcore.model.StatementScope
import com.welrolix.sdkcore.utils.SystemUtil

open class OutgoingStatement : ChatStatement {

    /**
     * Null unless passed to the overloaded constructor or set later.
     */
    var source:String? = null

    constructor() : super()

    @JvmOverloads
    constructor(text:String, timestamp:Long = SystemUtil.syncedCurrentTimeMillis(),
                scope: StatementScope? = null, source:String? = null) : super(text, timestamp, sScope=scope) {
        this.source = source
    }

    /**
     * Calls `super` directly, so `source` stays null here.
     */
    constructor(text:String, scope: StatementScope) :
                super(text, SystemUtil.syncedCurrentTimeMillis(), sScope=scope)
}
