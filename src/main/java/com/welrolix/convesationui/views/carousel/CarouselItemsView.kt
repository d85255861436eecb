/*
 * Shows carousel items in a horizontal RecyclerView that snaps page by page, and hands both
 * content and styling to a CarouselItemsViewAdapter. Every styling setter forwards straight to
 * that adapter, so the adapter holds the style state and this view holds only layout behavior.
 * setData arranges a one-time scroll back to the first item once the adapter reports a full
 * change. onMeasure can grow a non-fixed height, so that an item with options is not clipped.
 */
package com.welrolix.convesationui.views.carousel

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.widget.LinearLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView

import com.welrolix.convesationui.R
import com.welrolix.convesationui.views.OptionActionListener
import com.welrolix.nanoengine.model.MultiAnswerItem
import com.welrolix.nanoengine.model.configuration.StyleConfig
import com.welrolix.sdkcore.utils.children
import com.welrolix.sdkcore.utils.weakRef

open class CarouselItemsView(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr), CarouselItemsAdapter {

    init {

        // Falls back to the carousel default only when no layout params are set yet at
        // construction.
        if (layoutParams == null) {
            layoutParams = CarouselView.ViewsLayoutParams.itemsDefaultLayoutParams
        }
        layoutManager = LinearLayoutManager(context, HORIZONTAL, false)
        // Lets children draw beyond this view's bounds instead of being clipped at its edges.
        clipChildren = false

        adapter = CarouselItemsViewAdapter(context.weakRef())
        // The snap helper settles each fling or drag so that one item is centered, giving
        // page-by-page swiping.
        PagerSnapHelper().attachToRecyclerView(this)
    }

    /**
     * The cast throws if the adapter is ever replaced by another type, so every forwarding method
     * relies on the one set in init.
     */
    private val itemsAdapter get() = adapter as CarouselItemsViewAdapter

    /**
     * Drops the current child views and empties the adapter; requestLayout makes the list
     * remeasure once its children are gone.
     */
    override fun clear() {
        removeAllViews()
        requestLayout()
        itemsAdapter.clear()
    }

    /**
     * Array input is converted and handled by the list overload.
     */
    override fun setItems(dataItems: Array<MultiAnswerItem>?) { setItems(dataItems?.toList()) }

    override fun setItems(dataItems: List<MultiAnswerItem>?) {
        // Null becomes an empty list, and the article id is always 0 here; setData is the path
        // that carries a real id.
        itemsAdapter.setData(dataItems ?: arrayListOf(), 0L)
    }

    override fun setData(dataItems: List<MultiAnswerItem>?, articleId: Long) {

        with(itemsAdapter) {

            // One-shot observer: on the first full-change notification it unregisters itself and
            // jumps back to item 0, so new data does not open at an old scroll offset. It is
            // registered before setData so it can catch a change that call reports; if none comes,
            // it waits for the next one.
            registerAdapterDataObserver(object : AdapterDataObserver(){
                override fun onChanged() {
                    unregisterAdapterDataObserver(this)
                    this@CarouselItemsView.scrollToPosition(0)
                }
            })

            setData(dataItems ?: arrayListOf(), articleId )
        }
    }

    override fun setOptionsHorizontalAlignment(gravity: Int) {
        itemsAdapter.setOptionsHorizontalAlignment(gravity)
    }

    override fun setOptionsVerticalAlignment(gravity: Int) {
        itemsAdapter.setOptionsVerticalAlignment(gravity)
    }

    override fun setOptionsTextStyle(styleConfig: StyleConfig) {
        itemsAdapter.setOptionsTextStyle(styleConfig)
    }

    override fun setOptionsBackground(background: Drawable?) {
        itemsAdapter.setOptionsBackground(background)
    }

    override fun setOptionsLineCount(count: Int) {
        itemsAdapter.setOptionsLineCount(count)
    }

    override fun overrideOptionsLayoutResource(optionLayoutRes: Int?) {
        itemsAdapter.overrideOptionsLayoutResource(optionLayoutRes)
    }

    override fun setOptionsPadding(left: Int, top: Int, right: Int, bottom: Int) {
        itemsAdapter.setOptionsPadding(left, top, right, bottom)
    }

    override fun setInfoTextAlignment(alignment: Int) {
        itemsAdapter.setInfoTextAlignment(alignment)
    }

    override fun setInfoTextBackground(background: Drawable?) {
        itemsAdapter.setInfoTextBackground(background)
    }

    override fun setInfoTextStyle(styleConfig: StyleConfig) {
        itemsAdapter.setInfoTextStyle(styleConfig)
    }

    override fun setInfoTitleTextStyle(styleConfig: StyleConfig) {
        itemsAdapter.setInfoTitleTextStyle(styleConfig)
    }

    override fun setInfoSubTitleMinLines(lines: Int) {
        itemsAdapter.setInfoSubTitleMinLines(lines)
    }

    override fun setInfoTitleMinLines(lines: Int) {
        itemsAdapter.setInfoTitleMinLines(lines)
    }

    override fun setItemBackground(background: Drawable?) {
        itemsAdapter.setItemBackground(background)
    }

    override fun setCardStyle(radius: Float, elevation: Float) {
        itemsAdapter.setCardStyle(radius, elevation)
    }

    /**
     * Rebinds every item, which styling changes forwarded above may need in order to appear on
     * items that are already bound.
     */
    override fun notifyChanges() {
        adapter?.notifyDataSetChanged()
    }

    override fun setOptionActionListener(listener: OptionActionListener?) {
        itemsAdapter.setOptionActionListener(listener)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {

        // when height isn't fixed, grow it to fit the first item that has options
        val measuredSpec = when(MeasureSpec.getMode(heightMeasureSpec)) {
            MeasureSpec.UNSPECIFIED, MeasureSpec.AT_MOST -> {

                // The first pass with the caller's spec gives the plain height to compare against.
                super.onMeasure(widthMeasureSpec, heightMeasureSpec)
                var maxHeight = measuredHeight

                childCount.takeIf { it > 0 }?.run {
                    // An item counts as having options when its options container carries a
                    // non-null tag; that container is cast to LinearLayout and looked up in each
                    // child checked.
                    children()?.firstNotNullOfOrNull {
                        it.takeIf { (it.findViewById(R.id.c_item_options_container) as LinearLayout).tag != null }
                    }?.run {

                        // Measures that child with unlimited height, so it reports its full
                        // natural height rather than one capped by the parent spec.
                        measureChildWithMargins(this, widthMeasureSpec, measuredWidth, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), maxHeight)
                        maxHeight = measuredHeightAndState.coerceAtLeast(maxHeight)
                    }
                }

                // Example: the parent gives AT_MOST 900 and the first pass yields 300; a tagged
                // child needing 420 makes the list remeasure at EXACTLY 420, while one needing 250
                // leaves it at 300. The result is not capped by the AT_MOST limit.
                MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.EXACTLY)
            }

            else -> heightMeasureSpec
        }

        // The second pass applies the final height; with an EXACTLY parent spec the given height
        // is used and no child is inspected.
        super.onMeasure(widthMeasureSpec, measuredSpec)

    }
}
