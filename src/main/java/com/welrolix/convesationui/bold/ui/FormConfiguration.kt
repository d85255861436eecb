/*
 * Styling values for form field views. Background, height and the available/unavailable colors
 * have defaults in the interface. FormDefaults reads text sizes and option padding from integer
 * resources, falling back to fixed numbers when the context is null.
 */
package com.welrolix.convesationui.bold.ui

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.view.WindowManager
import com.welrolix.convesationui.R
import com.welrolix.nanoengine.model.configuration.StyleConfig

interface FormConfiguration {

    val fieldMainTextStyle: StyleConfig
    val fieldSubTextStyle: StyleConfig
    val fieldBackground: Int
        get() = Color.TRANSPARENT
    val fieldHeight: Int
        get() = WindowManager.LayoutParams.WRAP_CONTENT
    val optionItemPadding: Int
    val availableColor: Int
        get() = Color.BLUE
    val notAvailableColor: Int
        get() = Color.GRAY


    /**
     * Each getter reads the resources again and builds a new StyleConfig on every access.
     */
    class FormDefaults(val context: Context?): FormConfiguration {
        override val fieldMainTextStyle: StyleConfig
            get() = StyleConfig(context?.resources?.getInteger(R.integer.form_main_text_style) ?: 12, Color.BLACK, Typeface.DEFAULT)

        override val fieldSubTextStyle: StyleConfig
            get() = StyleConfig(context?.resources?.getInteger(R.integer.form_sub_text_style) ?: 10, Color.BLACK, Typeface.DEFAULT)

        override val optionItemPadding: Int
            get() = context?.resources?.getInteger(R.integer.form_option_item_padding) ?: 6
    }
}
