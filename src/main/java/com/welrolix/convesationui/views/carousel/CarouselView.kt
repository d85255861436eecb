/*
 * Displays a carousel chat element. When inflated with autoFill set, it drives a CarouselBuilder
 * through the bubble, the items and holder preparation, then applies each holder to the view.
 * ViewsLayoutParams stacks the bubble, items and options from top to bottom.
 */
package com.welrolix.convesationui.views.carousel

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.util.Log
import androidx.constraintlayout.widget.ConstraintLayout
import com.welrolix.convesationui.R
import com.welrolix.convesationui.views.OptionActionListener
import com.welrolix.convesationui.views.chatelement.ChatElementView
import com.welrolix.nanoengine.model.CarouselChatElement
import com.welrolix.sdkcore.utils.toPx

class CarouselView  : ChatElementView, CarouselViewHolder {

    /**
     * Null whenever the element data is absent or is not a CarouselChatElement, because of the
     * safe cast.
     */
    private val carouselChatData: CarouselChatElement? get() = super.elementData as? CarouselChatElement

    override fun newBuilder(): Builder {
        return CarouselBuilder(this)
    }

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr) {

        // Runs only when attributes are supplied, so views created in code with just a Context
        // never auto-fill.
        attrs?.also {

            val typedArray: TypedArray = context.obtainStyledAttributes(it, R.styleable.CarouselView, 0, 0)

            // Any failure while reading falls back to false, and the finally block recycles the
            // TypedArray on both paths.
            val autoFill: Boolean = try {
                typedArray.getBoolean(R.styleable.CarouselView_autoFill, false)
            } catch (e: Exception){
                Log.d(TAG_CarouselView, "attributes fetching failure: ${e.message}")
                false
            } finally {
                typedArray.recycle()
            }

            // fills the view with the default carousel components
            if (autoFill) {
                val carouselBuilder = CarouselBuilder(this)
                carouselBuilder.bubbleView()
                carouselBuilder.carouselItemsView()
                carouselBuilder.prepareHolders(context)

                // Uses the builder's view if it is a CarouselView; otherwise it reflectively
                // creates one through the single-Context constructor, which passes no attributes
                // and so does not auto-fill again.
                val view: ChatElementView = carouselBuilder.chatElementView as? CarouselView
                    ?: CarouselView::class.java.getConstructor(Context::class.java).newInstance(context)

                // Holders left null by preparation are skipped, and each of the others is applied
                // under its id.
                for (data in carouselBuilder.holders) {
                    if (data.holder != null) {
                        with(carouselBuilder) { view.applyHolder(data.holder!!, data.id, null) }
                    }
                }
                view.requestLayout()
                carouselBuilder.customizeDisplay(view)
            }

        }

    }

    /**
     * Delegates to the public constructor without attributes, so no auto-fill happens before the
     * data is applied.
     */
    private constructor(context: Context, carouselChatData: CarouselChatElement) : this(context) {
        update(carouselChatData)
    }

    /**
     * Does nothing unless the holder under the carousel items id is a CarouselItemsHolder, and
     * returns this for chaining.
     */
    override fun setCarouselItemOptionListener(listener: OptionActionListener?): CarouselView = apply {
        (this.viewHolders[R.id.carousel_items_view] as? CarouselItemsHolder)?.setItemsOptionActionListener(listener)
    }

    /**
     * Each getter builds a fresh LayoutParams on every access, so callers can change it safely; a
     * constraint target of 0 is the parent.
     */
    object ViewsLayoutParams {

        /**
         * The bubble spans the width at the top; the other components are placed below it.
         */
        val bubbleDefaultLayoutParams: ConstraintLayout.LayoutParams get() = ConstraintLayout.LayoutParams(-1, -2).apply {
            topToTop = 0
            startToStart = 0
            endToEnd = 0
        }

        /**
         * If the bubble is gone, goneTopMargin keeps the same 8dp gap above the items.
         */
        val itemsDefaultLayoutParams: ConstraintLayout.LayoutParams get() = ConstraintLayout.LayoutParams(-1, -2).apply {
            topToBottom = R.id.chat_element_bubble_view
            bottomToTop = R.id.chat_element_options_view
            startToStart = 0
            topMargin = toPx(8)
            goneTopMargin = toPx(8)
            goneBottomMargin = 0
        }


        val optionsDefaultLayoutParams: ConstraintLayout.LayoutParams get() = ConstraintLayout.LayoutParams(-2, -2).apply {
            topToBottom = R.id.carousel_items_view
            startToStart = 0
            endToEnd = 0
            bottomToBottom = 0

            bottomMargin = toPx(10)
            topMargin = toPx(3)

            goneTopMargin = 0
            goneBottomMargin = 0
        }

        val infoDefaultLayoutParams: ConstraintLayout.LayoutParams get() = ConstraintLayout.LayoutParams(-2, -2).apply {
            topToTop = 0
            startToStart = 0
            leftMargin = toPx(4)
        }

    }

    companion object {
        const val TAG_CarouselView = "CarouselView"
    }

}
