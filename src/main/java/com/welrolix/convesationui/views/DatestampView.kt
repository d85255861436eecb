/*
 * A text view for datestamps that only adds a nullable styleConfig property; nothing in this class
 * reads it.
 */
package com.welrolix.convesationui.views

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.welrolix.nanoengine.model.configuration.StyleConfig

class DatestampView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : AppCompatTextView(context, attrs, defStyleAttr){

    var styleConfig: StyleConfig? = null

}
