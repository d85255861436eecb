/*
 * Wraps the autocomplete text field so that typed text goes to an AutocompleteProvider and its
 * results fill an AutocompleteAdapter shown in a dropdown. A shared discardText flag makes
 * onTextChanged skip exactly one change, so that text set by selection, setTextOnly or state
 * restore does not start a new query. The dropdown's open direction is tracked in
 * isPopupAboveAnchor and reported to the DropdownListener, and a dismiss resets it. Styling flows
 * from uiConfig into the field, the adapter and a state-based popup background.
 */
package com.welrolix.convesationui.views.autocomplete

import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.StateListDrawable
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.text.Spannable
import android.util.AttributeSet
import android.util.Log
import android.view.ViewGroup
import android.widget.AdapterView
import androidx.appcompat.widget.AppCompatAutoCompleteTextView
import com.welrolix.convesationui.R
import com.welrolix.convesationui.structure.providers.AutocompleteProvider
import com.welrolix.convesationui.structure.setStyleConfig
import com.welrolix.nanoengine.ErrorListener
import com.welrolix.sdkcore.utils.isPortraitMode
import com.welrolix.sdkcore.utils.runMain
import kotlin.properties.Delegates

class CustomedAutocompleteTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : AppCompatAutoCompleteTextView(context, attrs, defStyleAttr) {

    var listener: DropdownListener? = null
    /**
     * Set just before a programmatic text change and cleared by the first onTextChanged that
     * follows, so only one change is swallowed.
     */
    private var discardText = false

    var errorListener: ErrorListener? = null

    var useSelectedTextOnSelection = false

    var aProvider: AutocompleteProvider? = null
        set(value) {
            // clear() assigns null back to this property, and the equality check stops that from
            // recursing.
            if (value != field) {
                field = value
                if (value == null)
                    clear()
            }
        }

    private val autoAdapter: AutocompleteAdapter?
        get() = adapter as? AutocompleteAdapter

   var uiConfig = CustomedAutocompleteUIConfig(context)
        set(value) {
            field = value
            updateUI()
        }

    interface DropdownListener {
        fun onOpen(upperDropdown: Boolean?)
        fun onSelection(selected: Spannable)
        fun onDismiss()
    }

    init {
        animation = null
        dropDownHeight = ViewGroup.LayoutParams.WRAP_CONTENT
        dropDownHorizontalOffset = left
        dropDownVerticalOffset = 0

        // A single typed character is enough for the base class to try to show the dropdown.
        threshold = 1

        setAutocompleteAdapter(context)
        setListeners()
        setDropDownBackgroundDrawable(getDropdownDrawable(context, uiConfig.popupBackground))

        setStyleConfig(uiConfig.inputStyleConfig)
    }

    private fun updateUI() {
        uiConfig.let { config ->
            setStyleConfig(config.inputStyleConfig)
            autoAdapter?.uiConfig = config.suggestionUIConfig
            setDropDownBackgroundDrawable(getDropdownDrawable(context, config.popupBackground))
            setHintTextColor(config.hintColor)
        }
    }

    /*  dynamic search control    */
    override fun onTextChanged(text: CharSequence?, start: Int, lengthBefore: Int, lengthAfter: Int) {

        if (discardText) {
            discardText = false
            return
        }

        if (text.isNullOrBlank()) {
            // Only a deletion clears the list. Typing a space into an empty field gives
            // lengthAfter 1, so the current suggestions stay.
            if (lengthAfter == 0)
                autoAdapter?.clear()

        } else {
            // Errors go to errorListener and empty the list. Successful data is applied through
            // runMain.
            aProvider?.produce(text.toString()) { result ->

                result.error?.apply {
                    errorListener?.onError(this)
                    clearSuggestions()

                } ?: this@CustomedAutocompleteTextView.runMain {

                    // Drops stale answers. If "ab" was queried and the field now reads "abc", the
                    // result for "ab" is ignored.
                    if (result.data != null && this@CustomedAutocompleteTextView.text.toString() == result.query)
                        setSuggestions(result.data)
                }
            }
        }
    }

    private var enabledFlag = true

    /**
     * Reads false whenever no provider is set, even if the flag is on.
     */
    var autocompleteEnabled: Boolean
        get() = enabledFlag && aProvider != null
        set(value) {
            // Returning on an unchanged value avoids replacing an adapter that already exists.
            if (enabledFlag == value) {
                return
            } else {
                enabledFlag = value
            }

            if (!value) {
                clearSuggestions()
                setAdapter(null as AutocompleteAdapter?)
            } else if (adapter == null) {
                setAutocompleteAdapter(context)
            }
        }

    override fun showDropDown() {
        Log.v("autocomplete", "popup open: isPopupShowing = $isPopupShowing")

        if (!autocompleteEnabled) {
            return
        }

        super.showDropDown()

        // Setting this fires onOpen only when the direction is known and differs from the last
        // value.
        val dropdownOpenDirectionUp = internalPopup()?.isAboveAnchor
        isPopupAboveAnchor = dropdownOpenDirectionUp
    }

    // Squash the text replacement in suggestion selection,
    // so the next text change is not handled as typed text.
    override fun replaceText(text: CharSequence?) {
        discardText = true
        // Unless useSelectedTextOnSelection is set, choosing a suggestion empties the field, and
        // the flag above keeps that from being treated as typing.
        super.replaceText(if (!useSelectedTextOnSelection) "" else text)
    }

    /**
     * Reset to null on dismiss, so the next opening always reports its direction again.
     */
    var isPopupAboveAnchor:Boolean? by Delegates.observable(null as Boolean?) { _, prev, new ->
        if (new != null && new != prev) {
            listener?.onOpen(new)
            // A popup above the field is shifted up by 2 pixels, while one below it gets no
            // offset.
            setDropDownVerticalOffset(if (new == true) -2 else 0)
        }
    }

    // Window focus changes are intentionally ignored.
    override fun onWindowFocusChanged(hasWindowFocus: Boolean) {
    }

    // end dynamic search

    fun clear() {
        clearSuggestions()
        aProvider = null
    }

    internal fun clearSuggestions() {
        autoAdapter?.clear()

        try {
            dismissDropDown()
        } catch (e: Exception) {
        }
    }

    internal fun setSuggestions(suggestions: List<Spannable>?) {
        autoAdapter?.update(suggestions ?: emptyList())
    }

    /**
     * Clears suggestions first, then sets the text without querying the provider and moves the
     * cursor to the end.
     */
    fun setTextOnly(text: CharSequence) {
        clearSuggestions()
        discardText = true
        setText(text)
        setSelection(text.length)
    }

    private fun setAutocompleteAdapter(context: Context) {
        setAdapter(AutocompleteAdapter(context, R.layout.autocomplete_row))
    }

    private fun setListeners() {

        val onDismiss = {
            Log.d("autocomplete","popup dismiss")
            isPopupAboveAnchor = null
            listener?.onDismiss()
        }

        // Above API 16 the view's own dismiss listener is used. Otherwise the listener is attached
        // through internalPopup().
        if (Build.VERSION.SDK_INT > 16) {
            setOnDismissListener { onDismiss.invoke() }
        } else {
            internalPopup()?.apply {
                setOnDismissListener {onDismiss.invoke() }
            }
        }

        onItemClickListener = AdapterView.OnItemClickListener { _, _, index, _ ->
            val selected = adapter.getItem(index) as?  Spannable
            listener?.apply {
                selected?.apply { onSelection(this)}
            }
            // After a selection the list is emptied and the popup closed, whether or not a
            // listener is set.
            clearSuggestions()
        }
    }

    override fun onSaveInstanceState(): Parcelable = Bundle().apply {
        putParcelable(InstanceState, super.onSaveInstanceState())
        putString(TextState, this@CustomedAutocompleteTextView.text.toString())
        // The dropdown state is saved only in portrait, so a landscape save never carries
        // DropdownState.
        if (context.isPortraitMode()) {
            putBoolean(DropdownState, isPopupShowing)
        }
    }

    override fun onRestoreInstanceState(state: Parcelable?) {

        when (state) {

            is Bundle -> {
                super.onRestoreInstanceState(null)
                // Suppresses the query from the restored text only when the popup is known to have
                // been closed. Otherwise setText queries again and may reopen the list.
                discardText = state.run {
                    containsKey(DropdownState) && !getBoolean(DropdownState)
                }
                this.setText(state.getString(TextState))
            }

            else -> super.onRestoreInstanceState(state)
        }
    }

    companion object {

        const val InstanceState = "instanceState"
        const val DropdownState = "dropdownState"
        const val TextState = "textState"

        fun getDropdownDrawable(context: Context, drawables: Pair<Drawable?, Drawable?>): StateListDrawable {

            return StateListDrawable().apply {

                val (abovePopup, belowPopup) = drawables
                // StateListDrawable uses the first matching state, so the above-anchor entry must
                // come before the empty fallback set.
                addState(intArrayOf(android.R.attr.state_above_anchor), abovePopup)
                addState(intArrayOf(), belowPopup)
            }
        }
    }
}
