/*
 * Holds the chat scroller switch and a delta, both nullable, and carries them through an Android
 * Parcel so that a null value survives the round trip.
 */
package com.welrolix.nanoengine.model.configuration

import android.os.Parcel
import android.os.Parcelable

class ChatScrollerFtr(
    var enabled: Boolean? = null,
    var delta: Int? = null
) : Parcelable {
    /**
     * Reads in writeToParcel's order: a presence flag for each field, then its value only when the
     * flag is non-zero. For example, the ints 1,0 give enabled false, and a lone 0 gives null.
     */
    constructor(parcel: Parcel) : this(
        if (parcel.readInt() != 0) {
            parcel.readInt() != 0
        } else null,
        if (parcel.readInt() != 0) {
            parcel.readInt()
        } else null
    )

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        enabled?.let {
            parcel.writeInt(1)
            parcel.writeInt(if(it) 1 else 0)
        } ?: parcel.writeInt(0)

        delta?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: parcel.writeInt(0)
    }

    /**
     * Naming the companion CREATOR exposes it as the static CREATOR field that Android looks up
     * when it unparcels this class.
     */
    companion object CREATOR : Parcelable.Creator<ChatScrollerFtr> {
        override fun createFromParcel(parcel: Parcel): ChatScrollerFtr {
            return ChatScrollerFtr(parcel)
        }

        override fun newArray(size: Int): Array<ChatScrollerFtr?> {
            return arrayOfNulls(size)
        }
    }
}
