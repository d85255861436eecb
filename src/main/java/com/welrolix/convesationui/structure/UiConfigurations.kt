/*
 * Collects UI constants for alignment gravities, feedback action codes and feature defaults, and
 * gives typed lookups into a fixed defaults table. Callers read defaults by key through getDefault
 * or isEnabled, and ask getPermissionRequest whether a feature needs an Android runtime
 * permission.
 */
package com.welrolix.convesationui.structure

import android.view.Gravity
import com.welrolix.nanoengine.model.configuration.readmoreThresholdRange
import com.welrolix.sdkcore.model.StatementScope

class UiConfigurations {

    object Alignment {

        const val AlignCenter = Gravity.CENTER
        const val AlignCenterVertical = Gravity.CENTER_VERTICAL
        const val AlignCenterHorizontal = Gravity.CENTER_HORIZONTAL

        const val AlignTop = Gravity.TOP
        /**
         * Each RTL variant adds END and each LTR variant adds START to the vertical gravity.
         */
        const val AlignTopRTL = Gravity.TOP or Gravity.END
        const val AlignTopLTR = Gravity.TOP or Gravity.START

        const val AlignBottom = Gravity.BOTTOM
        const val AlignBottomRTL = Gravity.BOTTOM or Gravity.END
        const val AlignBottomLTR = Gravity.BOTTOM or Gravity.START

        const val AlignStart = Gravity.START
        const val AlignEnd = Gravity.END

    }

    /**
     * Statusbar alignment offers only the two horizontal ends, start and end.
     */
    object StatusbarAlignment {

        const val AlignLTR = Gravity.START
        const val AlignRTL = Gravity.END

    }

    /**
     * Codes are strings, not numbers, and the default negative action resolves to "2".
     */
    object FeedbackAction {
        const val POSITIVE_FEEDBACK_ACTION = "1"
        const val NEGATIVE_FEEDBACK_ACTION_INCORRECT_ANSWER = "2"
        const val NEGATIVE_FEEDBACK_ACTION_IRRELEVENT_ANSWER = "8"
        const val NEGATIVE_FEEDBACK_ACTION_INCORRECT_INFORMATION = "4"
        const val DEFAULT_NEGATIVE_FEEDBACK_ACTION = NEGATIVE_FEEDBACK_ACTION_INCORRECT_ANSWER
    }

    object FeaturesDefaults {

        /**
         * The values are of mixed types: Booleans, Ints and one nested map keyed by
         * StatementScope, so callers must request the matching type.
         */
        private val defaults: Map<String, Any> = mapOf(Pair("enableMultiRequestsOnLiveAgent", false),
                Pair("enableOfflineMultiRequests", true),
                Pair("SpeechRecognition", true),
                Pair("TimedFeedback", false),
                Pair("TimedFeedbackTimeout", 10),
                Pair("InstantFeedback", false),
                Pair("InstantFeedbackDisplayType", 1),
                Pair("TimestampDisplay", true),
                Pair("DatestampDisplay", true),
                Pair("FloatingDatestamp", false),
                Pair("askAgent", true),
                Pair("typingIndication", true),
                Pair("chatbar", true),
                Pair("endLiveChatSupport", true),
                Pair("ChatScroller", true),
                Pair("HistoryPreLoad", 14),
                Pair("ReadmoreThreshold", readmoreThresholdRange.first),
                Pair("file_upload_ftr", true),
                Pair("file_upload_trigger", true),
                Pair("Autocomplete", true),
                Pair("FetchChatLogRequest", mapOf(StatementScope.BoldScope to true)))

        const val DefaultDatePattern = "HH:mm"

        @JvmStatic
        fun <T> getDefault(key: String): T?{
            // T is erased at run time, so this cast does not check the type here; a missing key
            // gives null.
            return defaults[key] as? T
        }

        @JvmStatic
        fun isEnabled(key: String): Boolean {
            // A missing key counts as disabled.
            return getDefault<Boolean>(key) ?: false
        }

        @JvmStatic
        fun getPermissionRequest(key: String): FeaturePermission? {

            // Only SpeechRecognition maps to a permission, RECORD_AUDIO; every other key returns
            // null.
            return when (key) {
                "SpeechRecognition" -> FeaturePermission("SpeechRecognition", android.Manifest.permission.RECORD_AUDIO, 309)
                else -> null
            }
        }
    }
}
