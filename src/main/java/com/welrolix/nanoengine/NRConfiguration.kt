/*
 * Holds engine settings that Gson fills from JSON using the @SerializedName keys. Feedback and
 * autocomplete settings are not stored here. They are read and written through
 * conversationSettings, so assigning a new ConversationSettings also changes what both of those
 * properties return.
 */
package com.welrolix.nanoengine

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.welrolix.nanoengine.model.FaqDataResponse
import com.welrolix.nanoengine.model.configuration.ConversationSettings

class NRConfiguration {

    @SerializedName("eventTrackingSamplingLevel")
    var eventTrackingSamplingLevel: Float? = null

    @SerializedName("initialText")
    var initialText: String? = null

    /**
     * Filled from the JSON key onloadQuestionId, not from a key that matches the property name.
     */
    @SerializedName("onloadQuestionId")
    var welcomeArticleId:String? = null

    @Expose
    @SerializedName("faqData")
    var faqData: Any? = null

    var faqGroups: Array<FaqDataResponse>? = null

    @Expose
    @SerializedName("conversationSettings")
    var conversationSettings: ConversationSettings = ConversationSettings()

    var kbLanguageCode: String? = null

    var requestTimeout: Int = 10000

    var feedbackConfiguration: FeedbackConfiguration
        get() = conversationSettings.feedbackConfiguration()
        internal set(value) { conversationSettings.feedbackConfiguration(value) }

    /**
     * Writing null stores false, so a later read returns false instead of null.
     */
    internal var autocompleteEnabled: Boolean?
        get() = conversationSettings.autocompleteEnabled
        set(value) { conversationSettings.enableAutocompleteSupport(value ?: false)}

}
