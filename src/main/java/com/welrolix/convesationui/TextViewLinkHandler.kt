/*
 * Turns a finger lift on a TextView into a character offset in its layout; if a URLSpan covers
 * that offset, its url goes to onLinkClick and the event is consumed. Other actions, a missing
 * layout and touches off a link fall back to LinkMovementMethod.
 */
package com.welrolix.convesationui

import android.text.Spannable
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.view.MotionEvent
import android.widget.TextView

/**
 * Lets a text's links be clicked, handing the clicked link's url to onLinkClick instead of opening
 * it.
 */
abstract class TextViewLinkHandler : LinkMovementMethod() {

    abstract fun onLinkClick(url: String)

    override fun onTouchEvent(widget: TextView, buffer: Spannable, event: MotionEvent): Boolean {
        if (event.action != MotionEvent.ACTION_UP) return super.onTouchEvent(widget, buffer, event)

        // Touch coordinates are relative to the view, so padding is subtracted and scroll added to
        // reach layout coordinates.
        val x = event.x.toInt() - widget.totalPaddingLeft + widget.scrollX
        val y = event.y.toInt() - widget.totalPaddingTop + widget.scrollY
        val layout = widget.layout ?: return super.onTouchEvent(widget, buffer, event)
        val offset = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x.toFloat())

        val link = buffer.getSpans(offset, offset, URLSpan::class.java).firstOrNull()
        if (link != null) {
            onLinkClick(link.url)
            return true
        }
        return super.onTouchEvent(widget, buffer, event)
    }
}
