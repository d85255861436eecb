/*
 * Draws a sticky date header over the top of a RecyclerView. On each frame it takes the adapter
 * position of the first visible child, asks adapterAccess for the header that covers it, then
 * inflates, binds and measures that header to the list width. It draws the header at the top, or
 * pushes it up when the next header reaches its bottom edge. The measured height goes into
 * stickyHeaderHeight, which the touch listener added in init reads to claim touches in that strip.
 * fixLayoutSize must run before getChildInContact, because it sets the header's bottom.
 */
package com.welrolix.convesationui.views

import android.graphics.Canvas
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

class DatestampItemDecoration(private val adapterAccess: AdapterAccess, private val recyclerAccess: RecyclerAccess) : RecyclerView.ItemDecoration() {

    /**
     * Height in pixels of the last measured header; stays 0 until the first onDrawOver.
     */
    var stickyHeaderHeight: Int = 0

    init {
        recyclerAccess.addOnItemTouchListener(object : RecyclerView.OnItemTouchListener{
            override fun onInterceptTouchEvent(rv: RecyclerView, event: MotionEvent): Boolean {
                // Intercepts any touch whose y falls inside the header strip, and onTouchEvent
                // does nothing with it; with a 48 px header, a touch at y=30 is taken and one at
                // y=60 reaches the rows.
                return event.y.takeIf { it <= stickyHeaderHeight }?.let { true } ?: false
            }

            override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {}

            override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {}
        })
    }

    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDrawOver(c, parent, state)

        val topChild = parent.getChildAt(0) ?: return

        val topChildPosition = parent.getChildAdapterPosition(topChild)
        // A child with no adapter position cannot be mapped to a header, so nothing is drawn this
        // frame.
        if (topChildPosition == RecyclerView.NO_POSITION) {
            return
        }

        val headerView = getHeaderViewForItem(topChildPosition, parent)
        fixLayoutSize(parent, headerView)
        val childInContact = getChildInContact(parent, headerView.bottom)

        // If no child crosses the header's bottom edge, no header is drawn this frame.
        if (childInContact != null) {
            // When the crossing child is itself a header, the current header is pushed up against
            // it instead of being drawn at the top.
            if (adapterAccess.isHeader(parent.getChildAdapterPosition(childInContact))) {
                moveHeader(c, headerView, childInContact)
                return
            }
            drawHeader(c, headerView)
        }
    }

    private fun getHeaderViewForItem(itemPosition: Int, parent: RecyclerView): View {
        val headerPosition: Int = adapterAccess.getHeaderPositionForItem(itemPosition)
        val  layoutResId: Int = adapterAccess.getHeaderLayoutId(headerPosition)
        // A fresh view is inflated and bound on every draw call.
        val header = LayoutInflater.from(parent.context).inflate(layoutResId, parent, false)
        adapterAccess.bindHeader(header, headerPosition)
        return header
    }

    private fun drawHeader(c: Canvas, header: View) {
        c.save()
        c.translate( 0f, 0f)
        header.draw(c)
        c.restore()
    }

    private fun moveHeader(c: Canvas, currentHeader: View, nextHeader: View) {
        c.save()
        // Puts the current header's bottom on the next header's top; with a height of 48 and
        // next.top at 30, it is drawn at y=-18.
        c.translate( 0f, (nextHeader.top - currentHeader.height).toFloat())
        currentHeader.draw(c)
        c.restore()
    }

    private fun getChildInContact(parent: RecyclerView, contactPoint: Int): View? {
        var childInContact: View? = null
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            // Top is inclusive and bottom exclusive, so a child whose bottom equals the contact
            // point is skipped; the first match in child order wins.
            if (child.bottom > contactPoint && child.top <= contactPoint) {
                childInContact = child
                break
            }
        }
        return childInContact
    }

    private fun fixLayoutSize(parent: ViewGroup, view: View) {

        // Specs for parent (RecyclerView)
        val widthSpec = View.MeasureSpec.makeMeasureSpec(parent.width, View.MeasureSpec.EXACTLY)
        // UNSPECIFIED height lets the header take its wanted height, while the width is fixed to
        // the list width minus padding through getChildMeasureSpec.
        val heightSpec = View.MeasureSpec.makeMeasureSpec(parent.height, View.MeasureSpec.UNSPECIFIED)

        // Specs for children (headers)
        val childWidthSpec = ViewGroup.getChildMeasureSpec(widthSpec,
                parent.paddingLeft + parent.paddingRight,
                view.layoutParams.width)
        val childHeightSpec = ViewGroup.getChildMeasureSpec(heightSpec,
                parent.paddingTop + parent.paddingBottom,
                view.layoutParams.height)

        view.measure(childWidthSpec, childHeightSpec)

        stickyHeaderHeight = view.measuredHeight
        // Laying the header out at the origin makes its bottom equal its height, which is the
        // contact point onDrawOver uses.
        view.layout(0, 0, view.measuredWidth, stickyHeaderHeight )
    }
}
