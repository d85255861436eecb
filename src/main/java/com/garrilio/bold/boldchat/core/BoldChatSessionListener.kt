/*
 * Callback contract through which a chat session reports acceptance, lifecycle changes, messages,
 * queue position, form results and errors to one listener. Four methods (operatorChanged,
 * operatorTyping, chatSessionUnavailable, visitorInfoUpdated) have empty default bodies, so an
 * implementer must override only the rest.
 */
package com.garrilio.bold.boldchat.core

import com.garrilio.bold.boldchat.visitor.api.Chat
import com.garrilio.bold.boldchat.visitor.api.EndedReason
import com.garrilio.bold.boldchat.visitor.api.PostChat
import com.garrilio.bold.boldchat.visitor.api.PreChat
import com.garrilio.bold.boldchat.visitor.api.UnavailableForm
import com.garrilio.core.Chatter
import com.garrilio.core.FormResults
import com.garrilio.core.UnavailableReason
import java.util.Date

interface BoldChatSessionListener {

    fun chatAccepted(timestamp: Long, operator: Chatter)

    /**
     * preChat has a default but chat after it does not, so a caller who omits preChat must pass
     * chat by name.
     */
    fun chatSessionCreated(preChat: PreChat? = null, chat: Chat?)

    fun chatSessionStarted()

    fun operatorChanged(operator: Chatter) {}

    fun operatorTyping(isTyping: Boolean) {}

    fun chatSessionClosed()

    /**
     * All three parameters default, so a bare call reports EndedReason.Unknown with no forms;
     * overrides inherit these defaults and cannot redeclare them.
     */
    fun chatSessionEnded(endedReason: EndedReason = EndedReason.Unknown, postChat: PostChat? = null, chat: Chat? = null)

    fun chatSessionError(code: Int, message: String? = null, data: Any? = null)

    fun messageArrived(message: String, sender: String?, sent: Date)

    fun messageReceived(message: String, messageId: Long, sender: String?, sent: Date)

    fun queuePositionUpdate(position: Int, cancelWaitEnabled: Boolean)

    fun formSubmissionResult(submissionData: FormResults)

    fun chatSessionUnavailable(unavailableReason: UnavailableReason?, unavailableForm: UnavailableForm?, chat: Chat? = null) {}

    fun visitorInfoUpdated(chatId: Long, visitorId: Long? = null) {}
}
