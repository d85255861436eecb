/*
 * Declares the callbacks that `BoldChat` forwards from its chat session, on top of those in
 * `LiveChatListener`. Each has an empty default body, so an implementer overrides only the events
 * it needs.
 */
package com.garrilio.bold

import com.garrilio.async.core.LiveChatListener
import com.garrilio.bold.boldchat.core.PostChatData
import com.garrilio.bold.boldchat.core.PreChatData
import com.garrilio.bold.boldchat.core.UnavailabilityData
import com.garrilio.core.Chatter
import com.garrilio.core.FormResults

interface BoldChatListener : LiveChatListener {

    fun chatCreated(formData: PreChatData?){}

    fun chatEnded(formData: PostChatData?){}

    fun chatAccepted(timestamp: Long, operator: Chatter){}

    fun visitorInfoUpdated(){}

    fun operatorTyping(isTyping : Boolean){}

    fun queuePositionUpdate(position: Int, cancelWaitEnabled: Boolean){}

    fun formSubmissionResult(submissionData: FormResults){}

    fun chatUnavailable(formData : UnavailabilityData?){}
}
