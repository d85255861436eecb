/*
 * A local element fixed at type 4, status 1 and article id 0.
 */
package com.welrolix.nanoengine.chatelement

import com.welrolix.sdkcore.model.StatementScope

open class SystemChatElement(timestamp: Long, content: String, scope: StatementScope) :

    LocalChatElement(timestamp, content, scope, 0, 1, 4)
