/*
 * Holds optional text size, color and typeface for chat text and carries them through a Parcel.
 * Only the typeface's style number is parceled, so a restored font is the default typeface with
 * that style, not the original family.
 */
package com.welrolix.nanoengine.model.configuration

import android.graphics.Typeface
import android.os.Parcel
import android.os.Parcelable

open class  StyleConfig @JvmOverloads constructor(var size: Int? = null,
                        var color: Int? = null,
                        var font: Typeface? = null): Parcelable{

    /**
     * Reads the three values in write order; a non-null style number is turned back into a
     * Typeface.
     */
    constructor(source: Parcel) : this(
            source.readValue(Int::class.java.classLoader) as Int?,
            source.readValue(Int::class.java.classLoader) as Int?,
            (source.readValue(Int::class.java.classLoader) as Int?)?.let { Typeface.defaultFromStyle(it) }
    )

    companion object {

        @JvmField final val CREATOR = object : Parcelable.Creator<StyleConfig> {
            override fun createFromParcel(source: Parcel): StyleConfig {
                return StyleConfig(source)
            }
            override fun newArray(size: Int): Array<StyleConfig?> = arrayOfNulls(size)

        }

        @JvmStatic
        fun empty(): StyleConfig {
            return StyleConfig()
        }
    }

    /**
     * Parses as ((size ?: color) ?: font) == null, so it is true only when all three are null.
     */
    open fun isEmpty(): Boolean = (size?: color)?: font == null

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest){
        writeValue(size)
        writeValue(color)
        writeValue(font?.style)
    }

    override fun describeContents(): Int = 0
}
