/*
 * Post-chat form wrapper that also carries why the chat ended. With a form it resolves transcript,
 * emailed, recommendation-scale, validation, intro and done strings plus each field's label,
 * option and error keys; without one nothing is resolved and every string lookup returns its key.
 */
package com.garrilio.bold.boldchat.core

import android.content.Context
import com.garrilio.bold.boldchat.visitor.api.EndedReason
import com.garrilio.bold.boldchat.visitor.api.Form
import kotlin.annotation.AnnotationRetention

class PostChatData(val endedReason: EndedReason,
                   chatForm: Form? = null,
                   brandingMap: Map<String, String> = mutableMapOf(),
                   context: Context? = null) :
    FormData(chatForm, brandingMap, context) {

    companion object {
        const val TAG_PostChatData = "PostChatData"

        const val TranscriptTitle = "api#chat#email"
        const val EmailTranscriptQuestion = "api#email#transcript"

        const val EmailedTo = "api#postchat#emailed"
        const val RecommendAfriend = "api#nps#placeholder"
        const val ExtremelyLikely = "api#nps_likely#placeholder"
        const val NotLikely = "api#nps_not_likely#placeholder"

        /**
         * These three error keys equal PreChatData's, which fetchFields assigns to fields, so both
         * sources resolve to the same map entries.
         */
        const val InvalidEmail = "api#email#error"
        const val InvalidInput  = "api#input#error"
        const val InvalidPhoneNumber  = "api#phone#error"
        const val EmailTranscript = "api#chat#email_transcript"
        const val EmailTranscriptPlaceHolder = "api#email_transcript#placeholder"
        const val IntroMessage = "api#postchat#intro"
        const val Done = "api#postchat#done"

        /**
         * SOURCE retention drops the annotation at compile time, so tagging a parameter with it
         * changes nothing at runtime.
         */
        @Retention(AnnotationRetention.SOURCE)
        annotation class PostChatString
    }

    init {
        chatForm?.also {
            // introMessage and submitButton are read while strings is still empty, so they return
            // their keys, IntroMessage and Done, each with a warning; the list therefore holds key
            // ids. This replaces the base's empty list.
            brandingKeys = arrayListOf(introMessage, submitButton ,
                PostChatData.EmailedTo ,
                PostChatData.InvalidEmail, InvalidInput,
                PostChatData.InvalidPhoneNumber, EmailTranscript,
                PostChatData.EmailTranscriptPlaceHolder,
                TranscriptTitle,
                EmailTranscriptQuestion,
                NotLikely,
                ExtremelyLikely,
                RecommendAfriend)
            fetchFields()
        }
    }
    
    /**
     * super.getString is the same base lookup that submitButton calls without super.
     */
    override val introMessage: String
        get() = super.getString(IntroMessage)


    override val submitButton: String
        get() = getString(Done)

    override val formType: String
        get() = "PostChatForm"

}
