/*
 * Holds the styling defaults for an autocomplete input and its suggestion popup, read from app
 * resources when it is built with a Context. The nested suggestion config pairs a row style with a
 * factory. The factory's create inflates the row layout, and its update fills that row's text
 * view. The factory is a var, so callers can swap in their own row views.
 */
package com.welrolix.convesationui.views.autocomplete

import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.text.Spannable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.welrolix.convesationui.R
import com.welrolix.convesationui.structure.setStyleConfig
import com.welrolix.convesationui.structure.providers.ViewInfo
import com.welrolix.nanoengine.model.configuration.StyleConfig
import com.welrolix.sdkcore.utils.findOptionalIncSelf

open class CustomedAutocompleteUIConfig(context: Context) {

    var suggestionUIConfig: SuggestionUIConfig = SuggestionUIConfig(context)


    var inputStyleConfig =
        StyleConfig(16, ContextCompat.getColor(context,R.color.autocomplete_input), Typeface.DEFAULT)

    /**
     * Top and bottom drawables for the popup, in that order; either side may be null.
     */
    var popupBackground: Pair<Drawable?, Drawable?> =
        ContextCompat.getDrawable(context,R.drawable.autocomplete_rounded_top) to
        ContextCompat.getDrawable(context,R.drawable.autocomplete_rounded_bottom)

    var hintColor = context.resources.getColor(R.color.form_field_hint)

    class SuggestionUIConfig(context: Context) {

        var rowStyleConfig: StyleConfig = StyleConfig(14, context.resources.getColor(R.color.autocomplete_input), Typeface.DEFAULT)

        // create builds an empty row, and update fills an existing row each time it is shown with
        // new text.
        interface SuggestionFactory {
            fun create(context: Context, parent: ViewGroup): View
            fun update(view: View, text: Spannable, style: StyleConfig?)
        }

        var overrideFactory: SuggestionFactory = object : SuggestionFactory {

            override fun create(context: Context, parent: ViewGroup): View =
                LayoutInflater.from(context).inflate(internal_info().layoutRes, parent, false)

            override fun update(view: View, text: Spannable, style: StyleConfig?) {

                (view.findOptionalIncSelf(internal_info().innerActiveViewId) as? TextView)?.let {
                    it.text = text

                    style?.let { config -> it.setStyleConfig(config) }
                }
            }
        }

        companion object {
            /**
             * Default factory uses this layout and id pair for both inflating and updating a row.
             */
            private val suggestionView = ViewInfo(R.layout.autocomplete_row, R.id.auto_row)
            fun internal_info(): ViewInfo = suggestionView
        }
    }
}
