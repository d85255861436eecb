/*
 * User event that also holds a chat statement besides its action and data.
 */
package com.garrilio.core

import com.welrolix.sdkcore.model.ChatStatement

class IncomingElementEvent @JvmOverloads constructor(val statement: ChatStatement, action: String, data: Any? = null, postEvent: (() -> Unit)? = null) : UserEvent(action, data, postEvent)
