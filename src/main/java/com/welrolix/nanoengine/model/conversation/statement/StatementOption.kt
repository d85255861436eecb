/*
 * A quick option that can also carry a chat statement and any value, both null unless given.
 */
package com.welrolix.nanoengine.model.conversation.statement

import com.welrolix.sdkcore.model.ChatStatement

class StatementOption @JvmOverloads constructor(text: String, type: String, kind: String,
                               var statement: ChatStatement? = null, var value:Any? = null): QuickOption(text, type, kind)
