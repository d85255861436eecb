/*
 * Holds the feedback switches, the timeout, the prompt text and a nested FeedbackConfiguration,
 * derives whether timed feedback is on, and carries all of it through a Parcel.
 * ConversationSettings owns one instance and reads it through isEnabled and its feedback getters.
 * The Parcel layout is presence flags with values for the two Booleans and the timeout, then the
 * string, then the nested parcelable, and the constructor reads them back in that order.
 */
package com.welrolix.nanoengine.model.configuration

import android.os.Parcel
import android.os.Parcelable
import android.util.Log
import com.welrolix.nanoengine.FeedbackConfiguration

class FeedbackFtr(var enabled: Boolean? = null,
                  var instantFeedback: Boolean? = null,
                  var timeout: Int? = null,
                  var feedbackText: String? = null,
                  var feedbackConfig: FeedbackConfiguration = FeedbackConfiguration()
) : Parcelable {
    /**
     * Reads in writeToParcel's order; feedbackText comes back null when null was written.
     */
    constructor(parcel: Parcel) : this(
            if (parcel.readInt() != 0)
                parcel.readInt() != 0 else null,
            if (parcel.readInt() != 0)
                parcel.readInt() != 0 else null,
            if (parcel.readInt() != 0) {
                parcel.readInt()
            } else null,
            parcel.readString(), parcel.readParcelable(FeedbackFtr::class.java.classLoader))

    /**
     * Null while enabled is unset. Otherwise it is true only when enabled is true and
     * instantFeedback is exactly false, so enabled true with instantFeedback null gives false.
     */
    val isTimedFeedbackEnabled get() = if (enabled != null) enabled!! and (instantFeedback == false) else null

    val isInstantFeedbackEnabled get() = instantFeedback

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        enabled?.let {
            parcel.writeInt(1)
            parcel.writeInt(if (it) 1 else 0)
        } ?: parcel.writeInt(0)

        instantFeedback?.let {
            parcel.writeInt(1)
            parcel.writeInt(if (it) 1 else 0)
        } ?: parcel.writeInt(0)

        timeout?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: parcel.writeInt(0)

        parcel.writeString(feedbackText)
        parcel.writeParcelable(feedbackConfig, flags)
    }

    @Throws(IllegalAccessException::class)
    fun logFeatureConfigurations() {
        // Lists every declared field of this class and its value by reflection, then asks the
        // nested configuration to log its own values.
        StringBuilder().append("\n############################################\n")
                .append("\n>>> Feedback feature configurations: <<<\n\n")
                .append(FeedbackFtr::class.java.declaredFields.map { "${it.name} = ${it[this]}" }.joinToString("\n"))
                .append("\n\n############################################\n")
                .run {
                    Log.i("feedback", toString())
                }

        feedbackConfig.logFeedbackConfigurations()
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<FeedbackFtr> {
        override fun createFromParcel(parcel: Parcel): FeedbackFtr = FeedbackFtr(parcel)

        override fun newArray(size: Int): Array<FeedbackFtr?> {
            return arrayOfNulls(size)
        }
    }
}
