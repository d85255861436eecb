/*
 * Carries the texts and type codes for the feedback UI, filled from JSON by Gson through the
 * SerializedName keys, with gaps filled from a dictionary map. Assigning dictionary through its
 * setter runs fillDefaults, which fills three texts only while they are empty and always resets
 * the clarify and thanks prompts. applyOther merges another configuration by reflection,
 * logFeedbackConfigurations prints the FeedbackUse fields, and the Parcelable writer and reader
 * must keep the same field order.
 */
package com.welrolix.nanoengine

import android.os.Parcel
import android.os.Parcelable
import android.util.Log
import com.google.gson.annotations.SerializedName
import com.welrolix.sdkcore.utils.readSafeString

class FeedbackConfiguration() : Parcelable {

    /**
     * The companion serves as the Parcelable CREATOR and holds the constants: 0 and 1 for type, -1
     * to 2 for badFeedbackType.
     */
    companion object CREATOR : Parcelable.Creator<FeedbackConfiguration> {

        const val  IconicFeedback = 0
        const val  TextualFeedback = 1

        const val  DIALOG_TYPE_UNKNOWN = -1
        const val  DIALOG_TYPE_TEXT_AND_MULTIPLE = 0
        const val  DIALOG_TYPE_MULTIPLE_CHOICE = 1
        const val  DIALOG_TYPE_OPEN_TEXT = 2

        @Retention(AnnotationRetention.SOURCE)
        annotation class FeedbackDialogType

        const val NotAllowed = "Feedback is not allowed"

        override fun createFromParcel(parcel: Parcel): FeedbackConfiguration {
            return FeedbackConfiguration(parcel)
        }

        override fun newArray(size: Int): Array<FeedbackConfiguration?> {
            return arrayOfNulls(size)
        }

    }

    /**
     * Gson and the reflective writes in applyOther set fields directly, and readMap or putAll fill
     * the map in place, so none of them run this setter; only assigning a new map does.
     */
    @field:FeedbackUse(description = "some default texts are taken from this property")
    var dictionary : MutableMap<String, String> = LinkedHashMap()
        set(value) {
            field = value
            fillDefaults(value)
        }

    @field:FeedbackUse(description = "Defines the feedback UI display type. can be icons or texts")
    @SerializedName("feedbackType") var type: Int = TextualFeedback

    @field:FeedbackUse(description = "In textual typed feedback, the label content before buttons")
    @SerializedName( "feedbackCustomiseText") var customiseText: String = ""
        internal set

    @field:FeedbackUse(description = "In textual typed feedback, the positive feedback text")
    @SerializedName("feedbackPositiveButtonText") var positiveButtonText: String = ""
        internal set
    @field:FeedbackUse(description = "In textual typed feedback, the negative feedback text")
    @SerializedName("feedbackNegativeButtonText") var negativeButtonText: String = ""
        internal set

    @field:FeedbackUse(description = "Displayed as bubbled text once bad feedback is selected.")
    @SerializedName("feedbackSubmissionText") var feedbackSubmissionText: String = ""
        internal set
    @field:FeedbackUse(description = "Multiple choice search problem")
    @SerializedName("feedbackSearchProblemText") var searchProblemText: String = ""
        internal set
    @field:FeedbackUse(description = "Multiple choice problem with answer. will lead to the open text feedback.")
    @SerializedName("feedbackProblemWithAnswerText") var problemWithAnswerText: String = ""
        internal set

    /**
     * Has no SerializedName; fillDefaults overwrites it and thanksForFeedbackText on every
     * dictionary assignment, with an empty string when the key is missing.
     */
    @field:FeedbackUse(description = "will be displayed in an incoming bubble after user selected to give open text")
    var clarifyBadAnswerPrompt: String = ""
    @field:FeedbackUse(description = "will be displayed in an incoming bubble after user sent a feedback")
    var thanksForFeedbackText: String = ""

    @SerializedName("feedbackDisclaimerText") var disclaimerText: String = ""
        internal set
    @SerializedName("feedbackBoxText") var feedbackBoxTextHint: String = ""
        internal set
    @SerializedName("feedbackBottomText") var submitNegativeButtonText: String = ""
        internal set

    @field:FeedbackUse(description = "Defines the type of the bad feedback. Currently there is only one type support")
    @SerializedName("feedbackDialogType")
    var badFeedbackType: Int = DIALOG_TYPE_TEXT_AND_MULTIPLE

    class NegativeOptionAction(var text:String, var reason:String, var actionPrompt:String? = null, var actionOption:String? = null)

    /**
     * Built anew on each read, so it shows the current texts; the second option takes its prompt
     * and button from the dictionary keys actionPrompt and actionButton, null when absent.
     */
    val negativeOptions : Array<NegativeOptionAction>
        get() = arrayOf(
                    NegativeOptionAction(searchProblemText, "wrongAnswer"),
                    NegativeOptionAction(problemWithAnswerText, "wrongContent",
                            actionPrompt = dictionary["actionPrompt"],
                            actionOption = dictionary["actionButton"]))

    /**
     * Example: with problemWithAnswerText empty and dictionary {missingOrIncorrectInfo=X}, it
     * becomes X; had it already been Y, Y stays.
     */
    private fun fillDefaults(dictionary: Map<String, String>) {
        if (problemWithAnswerText.isEmpty())
            problemWithAnswerText = dictionary.getOrElse("missingOrIncorrectInfo"){""}

        if (searchProblemText.isEmpty())
            searchProblemText = dictionary.getOrElse("incorrectSearchResult"){""}

        if (feedbackSubmissionText.isEmpty())
            feedbackSubmissionText = dictionary.getOrElse("dialogTitle"){""}

        clarifyBadAnswerPrompt = dictionary.getOrElse("actionClarify"){""}
        thanksForFeedbackText = dictionary.getOrElse("received"){""}
    }

    @Throws(IllegalAccessException::class)
    fun logFeedbackConfigurations() {
        // Inside run, toString() is the builder's, so the whole assembled text goes to the log in
        // one call.
        StringBuilder().run {
            append("\n############################################\n")
            append("\n>>> Feedback configurations texts: <<<\n\n")
            // Takes only declared fields carrying FeedbackUse, printing each as name = value plus
            // its description, separated by blank lines.
            append(this@FeedbackConfiguration::class.java.declaredFields.filter { it.isAnnotationPresent(FeedbackUse::class.java) }.map { field -> field.getAnnotation(FeedbackUse::class.java)?.let {field.name + " = ${field.get(this@FeedbackConfiguration)}\n\t(desc= ${it.description})"} }.joinToString("\n\n"))
            append("\n\n############################################\n")

            append("\n>>> Negative feedback options: <<<\n\n")
            append("${negativeOptions.map { "text = ${it.text}, actionPrompt = ${it.actionPrompt}, actionOption = ${it.actionOption}"}}")
            append("\n\n############################################\n")

            Log.i("feedback", toString())
        }
    }

    @Throws(IllegalAccessException::class)
    fun applyOther(feedbackConfig: FeedbackConfiguration) {
        // A fresh default instance is the baseline: every declared String or int field of
        // feedbackConfig whose value differs from the default is written onto this, so fields the
        // other left at default keep this object's value. Example: other.type 0 differs from the
        // default 1 and is copied; an empty other.customiseText equals the default and is skipped.
        FeedbackConfiguration()
                .run { arrayOf(*feedbackConfig::class.java.declaredFields)
                        .filter { it.type == String::class.java || it.type == Int::class.java }
                        .forEach {
                            val valueOther = it.get(feedbackConfig)
                            if (valueOther != it.get(this)) { // default value
                                it.set(this@FeedbackConfiguration, valueOther)
                            }
                        }
                }

        // The dictionary is a map, so the type filter above skips it; it is merged here only when
        // this one is empty, and putAll fills it in place without running fillDefaults.
        if (this.dictionary.isEmpty() && feedbackConfig.dictionary.isNotEmpty())
            dictionary.putAll(feedbackConfig.dictionary)
    }

    /**
     * Reads in exactly the order writeToParcel writes; readMap fills the existing map in place, so
     * the setter and fillDefaults don't run.
     */
    constructor(parcel: Parcel) : this() {
        type = parcel.readInt()
        badFeedbackType = parcel.readInt()
        clarifyBadAnswerPrompt = parcel.readSafeString()
        thanksForFeedbackText = parcel.readSafeString()
        problemWithAnswerText = parcel.readSafeString()
        searchProblemText = parcel.readSafeString()
        feedbackSubmissionText = parcel.readSafeString()
        negativeButtonText = parcel.readSafeString()
        positiveButtonText = parcel.readSafeString()
        customiseText = parcel.readSafeString()
        parcel.readMap(dictionary as MutableMap<Any?, Any?>, String::class.java.classLoader)
    }

    /**
     * Writes two ints, eight strings and the dictionary; any added field needs the same position
     * here and in the Parcel constructor.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.run {
            writeInt(type)
            writeInt(badFeedbackType)
            writeString(clarifyBadAnswerPrompt)
            writeString(thanksForFeedbackText)
            writeString(problemWithAnswerText)
            writeString(searchProblemText)
            writeString(feedbackSubmissionText)
            writeString(negativeButtonText)
            writeString(positiveButtonText)
            writeString(customiseText)
            writeMap(dictionary as Map<*, *>)
        }
    }

    override fun describeContents(): Int {
        return 0
    }
}
