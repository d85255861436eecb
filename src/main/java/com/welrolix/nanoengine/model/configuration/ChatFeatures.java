/*
 * Collects the string keys that name chat features and their settings, such as typing indication,
 * file upload, feedback timing and date or time stamp display. Source retention means the
 * annotation leaves no trace after compiling; only the constant values are used.
 */
package com.welrolix.nanoengine.model.configuration;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface ChatFeatures {
    String Chatbar = "chatbar";
    String Autocomplete = "Autocomplete";

    /**
     * Several values differ from their constant names, e.g. LiveAgent is "askAgent" and FileUpload
     * is "file_upload_ftr", so compare against the constant's value, not its name.
     */
    String LiveAgent = "askAgent";
    String TypingIndication ="typingIndication";

    String FileUpload = "file_upload_ftr";
    String FileUploadTrigger = "file_upload_trigger";

    String ChatScroller = "ChatScroller";
    String EnableMultiRequestsOnLiveAgent = "enableMultiRequestsOnLiveAgent";
    String EnableOfflineMultiRequests = "enableOfflineMultiRequests";
    String EndLiveChatSupport = "endLiveChatSupport";
    String ReadmoreThreshold = "ReadmoreThreshold";
    String SpeechRecognition ="SpeechRecognition";

    String TimedFeedback = "TimedFeedback";
    String TimedFeedbackTimeout = "TimedFeedbackTimeout";
    String HistoryPreLoad="HistoryPreLoad";
    String InstantFeedback = "InstantFeedback";
    String InstantFeedbackDisplayType = "InstantFeedbackDisplayType";
    String ChatLogRequest = "FetchChatLogRequest";

    String DatestampDisplay = "DatestampDisplay";
    String FloatingDatestamp = "FloatingDatestamp";
    String TimestampDisplay = "TimestampDisplay";
}
