/*
 * Holds the datestamp switch, the floating datestamp switch and an optional format factory, and
 * carries them through a Parcel. Each Boolean is written as a presence flag plus a value, so null
 * is kept. The factory goes through writeValue and readValue, so it has to be a type that Parcel
 * can write.
 */
package com.welrolix.nanoengine.model.configuration

import android.os.Parcel
import android.os.Parcelable

class DatestampFtr(
    var enabled: Boolean? = null,
    var enableFloatingDatestamp: Boolean? = null,
    var datestampFormatFactory: DatestampFormatFactory? = null
) : Parcelable {
    /**
     * Reads in the order writeToParcel writes: two flag-and-value pairs, then the factory value,
     * which may come back null.
     */
    constructor(parcel: Parcel) : this(
        if (parcel.readInt() != 0)
            parcel.readInt() != 0 else null,
        if (parcel.readInt() != 0)
            parcel.readInt() != 0 else null,
        parcel.readValue(DatestampFormatFactory::class.java.classLoader) as DatestampFormatFactory?
    )

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        enabled?.let {
            parcel.writeInt(1)
            parcel.writeInt(if (it) 1 else 0)
        } ?: parcel.writeInt(0)

        enableFloatingDatestamp?.let {
            parcel.writeInt(1)
            parcel.writeInt(if (it) 1 else 0)
        } ?: parcel.writeInt(0)

        parcel.writeValue(datestampFormatFactory)
    }

    /**
     * Naming the companion CREATOR gives the static CREATOR field that Android uses to rebuild
     * instances.
     */
    companion object CREATOR : Parcelable.Creator<DatestampFtr> {
        override fun createFromParcel(parcel: Parcel): DatestampFtr {
            return DatestampFtr(parcel)
        }

        override fun newArray(size: Int): Array<DatestampFtr?> {
            return arrayOfNulls(size)
        }
    }
}
