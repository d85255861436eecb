/*
 * Tracks whether feedback is on and which type was chosen, mirroring that type onto an optional
 * `FeedbackElement`.
 */
package com.welrolix.nanoengine.model.conversation.statement

import com.welrolix.nanoengine.chatelement.FeedbackElement

class FeedbackMeta(var isEnabled: Boolean,
                   var feedbackElement: FeedbackElement? = null) {

    constructor(enabled: Boolean, feedbackType: String?) : this(enabled, feedbackElement = null) {
        this.feedbackType = feedbackType
    }

    var feedbackType: String? = null
        set(value) {
            field = value
            feedbackElement?.selectedType = value
        }
        get() {
            // The element's selection wins, and the stored field is the fallback when there is no
            // element or its selection is null.
            return feedbackElement?.selectedType ?: field
        }
}
