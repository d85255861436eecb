/*
 * Base for a scroll-to-end control: subclasses handle scroll offsets and visibility, and a click
 * by default scrolls to the end.
 */
package com.welrolix.convesationui.abstractViewsAndListeners

import android.view.View

abstract class AutoScrollAdapter(val scrollable: ScrollableView) {
    protected var clickableView: View? = null
    protected var delta = 3

    abstract fun onScrolled(scrollableView: View, x: Int, y: Int)
    abstract fun setVisibility(state: Int)
    open fun onButtonClicked() {
        scrollable.scrollToEnd()
    }
}
