package com.welrolix.nanoengine.model.configuration

/**
 * Provides the feedback feature's configuration, null when none.
 */
interface FeedbackConfigurationProvider {
    val feedbackConfig: FeedbackFtr?
}
