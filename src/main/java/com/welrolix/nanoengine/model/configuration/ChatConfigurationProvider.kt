/*
 * Combines feature-flag lookup and feedback configuration with nullable chat values such as the
 * FAQ statement response and the text input hint.
 */
package com.welrolix.nanoengine.model.configuration

import com.welrolix.nanoengine.model.conversation.statement.StatementResponse

interface ChatConfigurationProvider : ConfigurationProvider, FeedbackConfigurationProvider {
    val fAQs: StatementResponse?
    val textInputHint: String?
    val eventTrackingSamplingLevel: Float?
    val kbLanguageCode: String?
    val welcomeArticleId: String?
}
