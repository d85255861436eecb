package com.welrolix.convesationui.structure.feedback

/**
 * Told of the feedback the user gave.
 */
interface FeedbackListener {
    fun onFeedback(feedback: FeedbackOption?)
}
