/*
 * Wraps a mutable map so each option is read and written as a typed property through Kotlin map
 * delegation. Every property get and set goes straight to the entry of the same name in the passed
 * map, so the caller's map and this object share one state.
 */
package com.welrolix.convesationui.views

import android.graphics.Typeface
import android.graphics.drawable.Drawable

open class OptionsProperties(map: MutableMap<String,Any?>) {

    var optionsHorizontalAlignment: Int? by map

    var optionsVerticalAlignment: Int? by map

    var optionsTextSize: Float? by map

    var optionsFont: Typeface? by map

    var optionsTextColor: Int? by map

    var optionsBackground: Drawable?  by map

    var optionsLineCount: Int? by map

    var optionsPadding: IntArray? by map

    var optionsListener: OptionActionListener? by map

    /**
     * Each key is written back even when it was absent, so after construction all nine keys exist
     * and the delegated getters cannot fail on a missing entry.
     */
    init {
        // values of an unexpected type are replaced with null
        optionsHorizontalAlignment = map["optionsHorizontalAlignment"] as? Int
        optionsVerticalAlignment = map["optionsVerticalAlignment"] as? Int
        optionsTextSize = map["optionsTextSize"] as? Float
        optionsFont = map["optionsFont"] as? Typeface
        optionsTextColor = map["optionsTextColor"] as? Int
        optionsBackground = map["optionsBackground"] as? Drawable
        optionsLineCount = map["optionsLineCount"] as? Int
        optionsPadding = map["optionsPadding"] as? IntArray
        optionsListener = map["optionsListener"] as? OptionActionListener
    }
}
