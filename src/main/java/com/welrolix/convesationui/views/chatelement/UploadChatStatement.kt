/*
 * Outgoing statement with empty text that carries the file upload info alongside its timestamp and
 * scope.
 */
package com.welrolix.convesationui.views.chatelement

import com.garrilio.core.FileUploadInfo
import com.welrolix.nanoengine.model.conversation.statement.OutgoingStatement
import com.welrolix.sdkcore.model.StatementScope

class UploadChatStatement(timestamp: Long, val uploadInfo: FileUploadInfo, scope: StatementScope) : OutgoingStatement("", timestamp,scope)
