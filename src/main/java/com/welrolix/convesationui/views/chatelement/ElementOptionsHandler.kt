/*
 * Lets a holder receive a quick options adapter; the default ignores it.
 */
package com.welrolix.convesationui.views.chatelement

import com.welrolix.convesationui.adapter.QuickOptionsAdapter

interface ElementOptionsHandler {
    fun setOptionsAdapter(adapter: QuickOptionsAdapter) {}
}
