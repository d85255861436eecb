/*
 * An outgoing content element with AgentType.None. By default it has article id 0, status -1 and
 * type 1.
 */
package com.welrolix.nanoengine.chatelement

import com.welrolix.nanoengine.model.AgentType
import com.welrolix.sdkcore.model.StatementScope

open class LocalChatElement @JvmOverloads constructor(timestamp: Long, content: String, scope: StatementScope,
                            articleId: Long = 0, status: Int = -1,
                            elementType: Int = 1) :
    ContentChatElement(elementType, timestamp, content, scope, articleId, AgentType.None, status),
    OutgoingElementModel {

    /**
     * Copies timestamp, content, scope, article id and status. The copy takes type 1, not the
     * source element's type.
     */
    constructor(element: ContentChatElement) : this(element.timestamp, element.content(),
        element.scope, element.articleId, element.status())
}
