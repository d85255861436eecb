/*
 * Sends form submission data as a "data" event, tagged with a submission type that is mapped from
 * the form's type name.
 */
package com.garrilio.core

import com.welrolix.sdkcore.utils.Event

class SubmissionResultsEvent(val submissionType:String, submissionData:Any?) : Event(EventType, submissionData) {
    companion object {
        private const val EventType: String = "data"
    }

    object SubmissionType{
        /**
         * For example, "PostChatForm" maps to "prechatSubmission", while any unrecognised form
         * type maps to an empty string rather than null.
         */
        fun fromFormType(formType:String): String{
            return when(formType){
                "PostChatForm"->PostChatFormSubmission
                "UnavailabilityForm"->UnavailabilityFormSubmission
                else->""
            }
        }

        const val PostChatFormSubmission = "prechatSubmission"
        const val UnavailabilityFormSubmission = "unavailabilitySubmission"
    }
}
