/*
 * Shows a date header for a chat element. bind formats the element's timestamp through the
 * controller's datestamp format factory into the header_text TextView, and getText reads that text
 * back. When the lookup finds no such view, bind does nothing and getText returns null.
 */
package com.welrolix.convesationui.viewholder

import android.view.View
import android.widget.TextView

import com.welrolix.convesationui.R
import com.welrolix.convesationui.viewholder.base.ChatElementViewHolder
import com.welrolix.convesationui.viewholder.controllers.UIElementController
import com.welrolix.nanoengine.chatelement.ChatElement
import com.welrolix.sdkcore.utils.findOptionalIncSelf

class DatestampHeaderViewHolder(itemView: View?,
                                controller: UIElementController
) : ChatElementViewHolder(itemView, controller) {

    override fun bind(element: ChatElement, position: Int, lastUnremovablePosition: Int) {
        itemView.findOptionalIncSelf<TextView>(R.id.header_text)?.apply {
            text = controller.datestampFormatFactory.formatDate(element.timestamp())
        }
    }

    fun getText(): CharSequence?{
        return itemView.findOptionalIncSelf<TextView>(R.id.header_text)?.text
    }
}
