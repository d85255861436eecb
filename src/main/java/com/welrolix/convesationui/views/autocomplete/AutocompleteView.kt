/*
 * Wraps a CustomedAutocompleteTextView inside an inflated input layout and changes the drawable of
 * a separate image behind it to match the dropdown's state. The text view is looked up by id on
 * every call, so properties such as text, autocompleteEnabled and listener just forward to it.
 * setAutocomplete installs a provider together with a dropdown listener. That listener's open,
 * dismiss and selection events drive the background image and reach the outer
 * AutocompleteListener. Style changes go through uiConfig, whose setter reapplies padding, margins
 * and backgrounds through updateUI.
 */
package com.welrolix.convesationui.views.autocomplete

import android.content.Context
import android.text.Spannable
import android.util.AttributeSet
import android.util.Log
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.core.view.ViewCompat

import com.welrolix.convesationui.R
import com.welrolix.convesationui.structure.providers.AutocompleteProvider
import com.welrolix.sdkcore.utils.findOptionalIncSelf

open class AutocompleteView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * The initial value is stored without running the setter, so updateUI runs only when a config
     * is assigned later.
     */
    open var uiConfig = AutocompleteViewUIConfig(context)
        set(value) {
            field = value
            findViewById<CustomedAutocompleteTextView>(R.id.b_autocomplete).uiConfig = uiConfig

            updateUI()
        }

    val isPopupShowing: Boolean get() = findViewById<CustomedAutocompleteTextView>(R.id.b_autocomplete).isPopupShowing

    private var imageBack: ImageView? = null

    init {
        inflate(context, R.layout.chat_autocomplete_input, this)

        // LinearLayout params are MarginLayoutParams, so the cast in updateUI holds when no other
        // params were set.
        if(layoutParams == null){
            layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }

        // The back image gets a generated id, and the dropdown anchors to that id. Without the
        // image, the anchor stays the layout's back_image id.
        this.imageBack = findOptionalIncSelf<ImageView>(R.id.back_image)?.apply { id = ViewCompat.generateViewId() }

        findViewById<CustomedAutocompleteTextView>(R.id.b_autocomplete).setDropDownAnchor(imageBack?.id ?: R.id.back_image)
    }

    var text: CharSequence
        get() = findViewById<CustomedAutocompleteTextView>(R.id.b_autocomplete).text
        set(value) {

            findViewById<CustomedAutocompleteTextView>(R.id.b_autocomplete).apply {
                setText(value)
                // The cursor moves to the end of the new text after a 10 ms delay, not right away.
                postDelayed({ setSelection(value.length)}, 10)
            }
        }

    var autocompleteEnabled: Boolean
        get() = findViewById<CustomedAutocompleteTextView>(R.id.b_autocomplete).autocompleteEnabled
        set(value) {

            findViewById<CustomedAutocompleteTextView>(R.id.b_autocomplete).apply {
                autocompleteEnabled = value
            }
        }

    open var listener: AutocompleteListener? = null
        set(value) {
            field = value
            findViewById<CustomedAutocompleteTextView>(R.id.b_autocomplete).errorListener = listener
        }

    internal fun getFocused() {
        findViewById<CustomedAutocompleteTextView>(R.id.b_autocomplete).requestFocus()
    }

    internal fun dismissDropdown() {
        findViewById<CustomedAutocompleteTextView>(R.id.b_autocomplete).dismissDropDown()
    }

    override fun onDetachedFromWindow() {
        updateCloseBack()
        super.onDetachedFromWindow()
    }

    fun setTextOnly(text: CharSequence) {
        findViewById<CustomedAutocompleteTextView>(R.id.b_autocomplete).setTextOnly(text)
    }

    fun removeAutocomplete() {
        findViewById<CustomedAutocompleteTextView>(R.id.b_autocomplete).clear()
    }

    fun setAutocomplete(autocompleteProvider: AutocompleteProvider?) {

        findViewById<CustomedAutocompleteTextView>(R.id.b_autocomplete).apply {

            aProvider = autocompleteProvider

            // Inside apply, this listener is the text view's dropdown listener, and a null
            // provider removes it. Selections are passed on to this view's own listener.
            listener = (if (autocompleteProvider == null) null else object : CustomedAutocompleteTextView.DropdownListener {
                override fun onOpen(upperDropdown: Boolean?) {
                    Log.v("autocomplete", "got onOpen event upperDropdown = $upperDropdown")
                    updateOpenBack(upperDropdown)
                }

                override fun onDismiss() {
                    Log.v("autocomplete", "got dropdown dismiss event")
                    updateCloseBack()
                }

                override fun onSelection(selected: Spannable) {
                    Log.v("autocomplete", "got selection event $selected")
                    this@AutocompleteView.listener?.apply { onSelection(selected) }
                }
            })
        }
    }

    private fun updateOpenBack(upperDropdown: Boolean?) {

        // When upperDropdown is true, belowPopupBackground is shown; when it is false or null,
        // abovePopupBackground is shown.
        imageBack?.setImageDrawable(if (upperDropdown == true)
            uiConfig.belowPopupBackground
        else uiConfig.abovePopupBackground)
    }

    private fun updateCloseBack() {
        imageBack?.setImageDrawable(uiConfig.noPopupBackground)
    }

    open fun clear() {
        findViewById<CustomedAutocompleteTextView>(R.id.b_autocomplete).clear()
    }

    protected open fun updateUI() {

        updateCloseBack()

        uiConfig.apply {
            // Padding and margins are applied only when exactly four values are present, in the
            // order left, top, right, bottom.
            if (padding.size == 4) findViewById<LinearLayout>(R.id.input_views).setPadding(padding[0], padding[1], padding[2], padding[3])

            if (margin.size == 4) (layoutParams as MarginLayoutParams).setMargins(margin[0], margin[1], margin[2], margin[3])
        }

        findViewById<CustomedAutocompleteTextView>(R.id.b_autocomplete).uiConfig = uiConfig
    }
}
