/*
 * Base for bubble holders that write into an optional ElementContentAdapter. Default text and
 * timestamp styles from the controller are applied at construction and again at the start of every
 * bind, so a reused holder begins from the defaults. Subclasses override the open style setters or
 * call setBubbleText to fill in text, time and status. Every helper does nothing while bubbleText
 * is null.
 */
package com.welrolix.convesationui.viewholder.base

import android.view.View

import com.welrolix.convesationui.structure.ElementContentAdapter
import com.welrolix.convesationui.viewholder.controllers.UIElementController
import com.welrolix.nanoengine.chatelement.ChatElement
import com.welrolix.nanoengine.chatelement.ContentChatElement
import com.welrolix.nanoengine.model.configuration.StyleConfig
import com.welrolix.nanoengine.model.configuration.TimestampStyle
import com.welrolix.sdkcore.utils.getStringResource

/**
 * Bubble ChatElement holder.
 */
abstract class BubbleViewHolder(itemView: View?,
                                controller: UIElementController,
                                val bubbleText: ElementContentAdapter? = null
) : ChatElementViewHolder(itemView, controller){

    init {
        setDefaultStyles(controller.textStyleConfig, controller.timestampStyle)
    }

    override fun bind(element: ChatElement, position: Int, lastUnremovablePosition: Int){
        setDefaultStyles(controller.textStyleConfig, controller.timestampStyle)
    }

    protected open fun setDefaultStyles(styleConfig: StyleConfig, timestampStyle: TimestampStyle){
        bubbleText?.setDefaultStyle(styleConfig, timestampStyle)
    }

    protected open fun setTextStyles(styleConfig: StyleConfig, timestampStyle: TimestampStyle){
        bubbleText?.setStyle(styleConfig, timestampStyle)
    }

    protected open fun setBubbleText(text: CharSequence, chatElement: ContentChatElement) {

        bubbleText?.apply {

            // status -2: the element could not be recovered from history
            this.text = (if (chatElement.status() == -2) itemView.context.getStringResource("R.string.history_element_recovery_error") else text)

            // A timestamp of -1 leaves the time field as it was.
            if (chatElement.timestamp() != -1L)
                time = chatElement.timestamp()

            // Status is passed on for every element, including the -2 case.
            setStatus(chatElement.status())
        }
    }
}
