/*
 * Wraps a nullable Boolean flag so that it can pass through an Android Parcel, keeping null apart
 * from false.
 */
package com.welrolix.nanoengine.model.configuration

import android.os.Parcel
import android.os.Parcelable

class VoiceRecognitionFtr(var enabled: Boolean? = null) : Parcelable {

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<VoiceRecognitionFtr> {
        /**
         * Reads the presence int first, and reads a second int only when it is nonzero. So 1,0
         * gives false, 1,1 gives true and 0 gives null.
         */
        override fun createFromParcel(input: Parcel): VoiceRecognitionFtr = VoiceRecognitionFtr(
                if (input.readInt() != 0) input.readInt() != 0 else null)

        override fun newArray(size: Int) = arrayOfNulls<VoiceRecognitionFtr>(size)
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.run{
            // a presence flag precedes the value; a null value writes only the flag
            if (enabled != null) {
                writeInt(1)
                writeInt(if (enabled == true ) 1 else 0)
            } else {
                writeInt(0)
            }
        }
    }
}
