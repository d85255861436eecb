/*
 * Builds chat element views by resource id and wraps each one in its matching holder type. Every
 * known branch follows the same steps: create the view, apply the caller's layout params or a
 * carousel default, copy the requested id onto the view, and return the holder.
 */
package com.welrolix.convesationui.views.chatelement

import com.welrolix.convesationui.views.carousel.CarouselView.ViewsLayoutParams
import android.content.Context

import androidx.constraintlayout.widget.ConstraintLayout

import com.welrolix.convesationui.R
import com.welrolix.convesationui.views.carousel.CarouselItemsHolder
import com.welrolix.convesationui.views.carousel.CarouselItemsView
import com.welrolix.sdkcore.utils.ViewHolder

object Factory {

    /**
     * Returns null for any id not listed. For example, chat_element_extended_bubble_view creates
     * the extended bubble with bottomStatusBar false, while chat_element_bubble_view uses the base
     * view's default constructor. Each branch is an immediately invoked lambda, which lets it hold
     * several local steps inside the when expression.
     */
    fun createComponent(id: Int, context: Context, layoutParams: ConstraintLayout.LayoutParams?): ViewHolder? =
        when (id) {
            R.id.chat_element_extended_bubble_view -> ({
                val elementView = ExtendedBubbleContentView(context, false)
                elementView.layoutParams = layoutParams
                    ?: ViewsLayoutParams.bubbleDefaultLayoutParams
                elementView.id = id
                ExtendedBubbleContentHolder(elementView)
            })()
            R.id.chat_element_bubble_view -> ({
                val elementView = BubbleContentView(context)
                elementView.layoutParams = layoutParams
                    ?: ViewsLayoutParams.bubbleDefaultLayoutParams
                elementView.id = id
                BubbleContentHolder(elementView)
            })()
            R.id.carousel_items_view -> ({
                val elementView =
                    CarouselItemsView(context)
                elementView.layoutParams = layoutParams
                    ?: ViewsLayoutParams.itemsDefaultLayoutParams
                elementView.id = id
                CarouselItemsHolder(elementView)
            })()
            R.id.chat_element_options_view -> ({
                val elementView = ChatElementOptionsView(context)
                elementView.layoutParams = layoutParams
                    ?: ViewsLayoutParams.optionsDefaultLayoutParams
                elementView.id = id
                ElementOptionsViewHolder(elementView)
            })()
            else -> null
        }
}
