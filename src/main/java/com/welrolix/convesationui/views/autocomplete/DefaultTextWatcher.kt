package com.welrolix.convesationui.views.autocomplete

import android.text.Editable
import android.text.TextWatcher

/**
 * A text watcher that does nothing; override what is needed.
 */
open class DefaultTextWatcher : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(editable: Editable?) {}
}
