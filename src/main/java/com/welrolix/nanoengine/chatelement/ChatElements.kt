/*
 * Maps statement scopes to agent types and back. The round trip is not exact: AgentType.None and
 * AgentType.Bot both map to NanoBotScope, and any scope not listed maps to None.
 */
@file:JvmName("ChatElements")

package com.welrolix.nanoengine.chatelement

import com.welrolix.nanoengine.model.AgentType
import com.welrolix.sdkcore.model.StatementScope

fun StatementScope.agentType(): AgentType {
    return when(this) {
        StatementScope.NanoBotScope -> AgentType.Bot
        StatementScope.HandoverScope -> AgentType.Live
        StatementScope.BoldScope -> AgentType.Bold
        else -> AgentType.None
    }
}

fun AgentType.statementScope(): StatementScope {
    return when(this) {
        AgentType.Live -> StatementScope.HandoverScope
        AgentType.Bold -> StatementScope.BoldScope
        else -> StatementScope.NanoBotScope
    }
}
