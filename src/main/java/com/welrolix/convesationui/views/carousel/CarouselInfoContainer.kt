/*
 * Contract for the view that shows a carousel item's icon, text and timestamp. Most setters have
 * empty default bodies, so implementers may ignore them. setMargins, setTimestampStyle,
 * setTextStyle and setDefaultStyle have no body and must be implemented.
 */
package com.welrolix.convesationui.views.carousel

import android.graphics.drawable.Drawable
import android.text.Spanned
import android.view.Gravity

import androidx.annotation.IntDef

import com.welrolix.convesationui.structure.ViewContainer
import com.welrolix.nanoengine.model.configuration.StyleConfig
import com.welrolix.nanoengine.model.configuration.TimestampStyle

interface CarouselInfoContainer : ViewContainer {

    /**
     * SOURCE retention limits alignment to Gravity.TOP or BOTTOM through lint checks only.
     */
    @IntDef(Gravity.TOP, Gravity.BOTTOM)
    @Retention(AnnotationRetention.SOURCE)
    annotation class IconAlignment

    fun setIconAlignment(@IconAlignment alignment: Int){

    }

    fun setTextBackground(background: Drawable?) {

    }

    fun setIconTextGap(pixelsGap: Int) {

    }

    fun setMargins(left: Int, top: Int, right: Int, bottom: Int)

    fun setText(text: Spanned){

    }

    fun setIcon(icon: Drawable?){

    }

    fun setTime(time: Long) {

    }

    fun enableTimestamp(state: Boolean){

    }

    fun setTimestampStyle(timestampStyle: TimestampStyle)

    fun setTextStyle(styleConfig: StyleConfig)

    fun setDefaultStyle(styleConfig: StyleConfig, timestampStyle: TimestampStyle)
}
