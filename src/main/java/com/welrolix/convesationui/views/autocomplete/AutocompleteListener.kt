/*
 * Receives picked suggestions; handling a selection is optional and does nothing by default.
 */
package com.welrolix.convesationui.views.autocomplete

import android.text.Spannable

import com.welrolix.nanoengine.ErrorListener

interface AutocompleteListener : ErrorListener{
    fun onSelection(selected: Spannable) {}
}
