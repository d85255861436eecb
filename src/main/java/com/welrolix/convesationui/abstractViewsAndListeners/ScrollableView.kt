package com.welrolix.convesationui.abstractViewsAndListeners

/**
 * A view that can be scrolled to its start or its end.
 */
interface ScrollableView {
    fun scrollToStart()
    fun scrollToEnd()
}
