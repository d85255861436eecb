/*
 * Holds the timestamp switch and its TimestampStyle, and carries them through a Parcel.
 */
package com.welrolix.nanoengine.model.configuration

import android.os.Parcel
import android.os.Parcelable

class TimestampFtr(
        var enabled: Boolean? = null,
        var style: TimestampStyle = TimestampStyle.empty()
) : Parcelable {
    /**
     * Reads the presence flag, then the value when the flag is set, then the style parcelable.
     */
    constructor(parcel: Parcel) : this(
            if (parcel.readInt() != 0)
                parcel.readInt() != 0 else null,
            parcel.readParcelable(TimestampFtr::class.java.classLoader)) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The inner block writes the presence flag 1 before the outer writeInt writes the value.
        // So a set field yields 1 then 0 or 1, and null yields a single 0, which matches the
        // constructor's reads.
        parcel.writeInt(if (enabled == null) 0 else {
            parcel.writeInt(1)
            if (enabled == true) 1 else 0
        })
        parcel.writeParcelable(style, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<TimestampFtr> {
        override fun createFromParcel(parcel: Parcel): TimestampFtr {
            return TimestampFtr(parcel)
        }

        override fun newArray(size: Int): Array<TimestampFtr?> {
            return arrayOfNulls(size)
        }
    }
}
