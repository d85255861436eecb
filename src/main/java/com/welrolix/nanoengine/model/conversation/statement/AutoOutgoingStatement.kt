/*
 * An `OutgoingStatement` kind with no added state, passing text, timestamp and scope straight
 * through.
 */
package com.welrolix.nanoengine.model.conversation.statement

import com.welrolix.sdkcore.model.StatementScope

class AutoOutgoingStatement(text: String, timestamp: Long, scope: StatementScope? = null) : OutgoingStatement(text, timestamp, scope)
