/*
 * A type 6 element that pairs a chat statement, whose text becomes its content, with a replaceable
 * option list. It is stamped with the synced current time.
 */
package com.welrolix.nanoengine.chatelement

import com.welrolix.nanoengine.model.conversation.statement.QuickOption
import com.welrolix.sdkcore.model.ChatStatement
import com.welrolix.sdkcore.utils.SystemUtil

class QuickOptionsElement(options: List<QuickOption>? = null, val statement: ChatStatement) :
    ChatElement(6, SystemUtil.syncedCurrentTimeMillis(), statement.text) {

    var options: List<QuickOption>? = options
}
