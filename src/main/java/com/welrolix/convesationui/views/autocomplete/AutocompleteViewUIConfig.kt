/*
 * Adds three backgrounds that AutocompleteView shows behind its input to the text view's config,
 * plus padding and margin arrays in the order left, top, right, bottom.
 */
package com.welrolix.convesationui.views.autocomplete

import android.content.Context
import android.graphics.drawable.Drawable

import androidx.core.content.ContextCompat

import com.welrolix.convesationui.R
import com.welrolix.sdkcore.utils.toPx

open class AutocompleteViewUIConfig(context: Context) : CustomedAutocompleteUIConfig(context) {
    /**
     * Each getDrawable result is asserted non-null, so a missing drawable throws while the config
     * is being built.
     */
    var belowPopupBackground: Drawable = ContextCompat.getDrawable(context, R.drawable.autocomplete_rounded_bottom)!!

    var abovePopupBackground: Drawable = ContextCompat.getDrawable(context, R.drawable.autocomplete_rounded_top)!!

    var noPopupBackground: Drawable = ContextCompat.getDrawable(context, R.drawable.user_input_background)!!

    var padding: IntArray = intArrayOf(0, 0, 8.toPx(),0)
        set(value) {
            // Stores a four-entry copy. For an input such as [1, 2, 3, 4], the fill runs from
            // index 3 to 3 and changes nothing, so the stored copy equals the input.
            field = value.sliceArray(0..3).apply { fill(0, value.size - 1, 3) }
        }

    var margin: IntArray = intArrayOf(5.toPx(), 5.toPx(), 5.toPx(), 0)
        set(value) {
            field = value.sliceArray(0..3).apply { fill(0, value.size - 1, 3) }
        }
}
