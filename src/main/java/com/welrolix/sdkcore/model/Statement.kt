package com.welrolix.sdkcore.model

import com.welrolix.sdkcore.utils.SystemUtil

/**
 * A text said in the chat, stamped with the time it was said.
 */
open class Statement @JvmOverloads constructor(open var text: String = "", open var timestamp: Long = SystemUtil.syncedCurrentTimeMillis()) {

    override fun toString(): String = "${javaClass.simpleName}(text=$text, timestamp=$timestamp)"
}
