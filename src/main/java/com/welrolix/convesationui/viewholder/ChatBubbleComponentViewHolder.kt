/*
 * Binds option and content chat elements into a component holder passed at construction, after the
 * base bubble bind has reset default styles. The init block hands the holder the element
 * controller before any bind can run. Option elements not at lastUnremovablePosition lose their
 * quick options and any unanswered feedback before the holder is updated. Elements of other types
 * get only the base styling.
 */
package com.welrolix.convesationui.viewholder

import android.util.Log

import com.welrolix.convesationui.viewholder.base.BubbleViewHolder
import com.welrolix.convesationui.viewholder.controllers.UIElementController
import com.welrolix.convesationui.views.chatelement.ChatElementComponentHolder
import com.welrolix.nanoengine.chatelement.ChatElement
import com.welrolix.nanoengine.chatelement.ContentChatElement
import com.welrolix.nanoengine.chatelement.OptionsChatElement

open class ChatBubbleComponentViewHolder(private val bubbleComponentHolder: ChatElementComponentHolder,
                                         uiElementController: UIElementController
) : BubbleViewHolder(bubbleComponentHolder.view, uiElementController){

    override fun bind(element: ChatElement, position: Int, lastUnremovablePosition: Int) {
        super.bind(element, position, lastUnremovablePosition)

        // OptionsChatElement is tested before ContentChatElement, so that branch takes precedence.
        if (element is OptionsChatElement){

            // For example, position 5 with lastUnremovablePosition 5 keeps its options, but
            // position 3 has them cleared.
            val showOptions = position == lastUnremovablePosition

            Log.v("Carousel", "bind carousel data at position $adapterPosition")

            if (!showOptions) {
                val optionsElement: OptionsChatElement? = element

                optionsElement?.clearQuickOptions()

                val feedbackMeta = optionsElement?.feedbackMeta
                if (feedbackMeta?.isEnabled == true) {

                    // feedback that was not answered is removed from elements that are no longer the last one
                    if (feedbackMeta.feedbackType == null || feedbackMeta.feedbackElement?.selectedType == null){
                        Log.d("feedback", "carousel viewHolder: not last element feedback element changed to null")
                        feedbackMeta.feedbackElement = null
                    }
                }
            }
            // This runs after the clearing above, so the holder renders the trimmed element.
            bubbleComponentHolder.update(element)

        } else if (element is ContentChatElement){
            bubbleComponentHolder.update(element)
        }
    }

    override fun clear() {
        super.clear()
        bubbleComponentHolder.clear()
    }

    init {
        bubbleComponentHolder.setElementController(uiElementController)
    }
}
