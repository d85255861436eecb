/*
 * Wraps an upload statement as a local chat element using its timestamp, file name and scope.
 */
package com.welrolix.convesationui.views.chatelement

import com.welrolix.nanoengine.chatelement.LocalChatElement

class UploadChatElement(val chatStatement: UploadChatStatement) : LocalChatElement(chatStatement.timestamp, chatStatement.uploadInfo.name, scope = chatStatement.scope!!)
