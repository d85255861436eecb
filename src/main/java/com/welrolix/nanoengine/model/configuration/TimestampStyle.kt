/*
 * Holds a timestamp style: an optional time pattern plus the size, color and font handled by
 * StyleConfig, and passes it through an Android Parcel. CREATOR rebuilds an instance with the
 * Parcel constructor. That constructor reads the pattern first, as writeToParcel writes it, and
 * then reads three nullable Ints for size, color and font style.
 */
package com.welrolix.nanoengine.model.configuration

import android.graphics.Typeface
import android.os.Parcel
import android.os.Parcelable

class TimestampStyle(var timePattern: String? = null, size: Int? = null, color: Int? = null,
                      font: Typeface? = null): StyleConfig(size, color, font), Parcelable {

    /**
     * Empty only when the base style is empty and no pattern was set.
     */
    override fun isEmpty() = super.isEmpty() && timePattern == null

    companion object {
        @JvmStatic
        fun empty() = TimestampStyle()

        @JvmField
        val CREATOR: Parcelable.Creator<TimestampStyle> = object : Parcelable.Creator<TimestampStyle> {
            override fun createFromParcel(source: Parcel): TimestampStyle = TimestampStyle(source)
            override fun newArray(size: Int): Array<TimestampStyle?> = arrayOfNulls(size)
        }

    }

    constructor(source: Parcel) : this(
            source.readString(),
            source.readValue(Int::class.java.classLoader) as Int?,
            source.readValue(Int::class.java.classLoader) as Int?,
            (source.readValue(Int::class.java.classLoader) as Int?)?.let { Typeface.defaultFromStyle(it) }
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(timePattern)
        super.writeToParcel(dest, flags)
    }

    override fun describeContents(): Int {
        return 0
    }
}
